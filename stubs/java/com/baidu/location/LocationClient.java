/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which the registry does not serve (it
 * is native code). Written for this project from its callers: only the members the app's code
 * calls.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Location client without a device: each start() reports one fix, from the main loop, to the
 * registered listeners; the client then stays started until stop(). The position is read at
 * start() from the system property {@value #PROPERTY} as "latitude,longitude" (BD09LL, e.g.
 * "30.593087,114.305357", which is also the default: Wuhan, Hubei). The value "none" gives no
 * fix at all. The fix's accuracy radius is 30 m, its direction 0.
 */
public class LocationClient {

    public static final String PROPERTY = "baidu.location";
    private static final String TAG = "LocationClient";
    private static final double DEFAULT_LATITUDE = 30.593087;
    private static final double DEFAULT_LONGITUDE = 114.305357;
    private static final float RADIUS = 30f;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readLocation();
            if (!started || location == null) {
                return;
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private static BDLocation readLocation() {
        String value = System.getProperty(PROPERTY, "").trim();
        if (value.isEmpty()) {
            return new BDLocation(DEFAULT_LATITUDE, DEFAULT_LONGITUDE, RADIUS, 0f);
        }
        if ("none".equalsIgnoreCase(value)) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), RADIUS, 0f);
        } catch (RuntimeException e) {
            Log.w(TAG, PROPERTY + "=" + value + " is not \"latitude,longitude\"; using the default");
            return new BDLocation(DEFAULT_LATITUDE, DEFAULT_LONGITUDE, RADIUS, 0f);
        }
    }
}
