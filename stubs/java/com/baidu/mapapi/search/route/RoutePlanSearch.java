/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Route search without a server: each search answers once, from the main loop, with one route
 * between the two given nodes (see RoutePlanner), or with no route (null lines) if a node has no
 * location. Speeds: driving 30 km/h, public transport 20 km/h, cycling 15 km/h, walking 5 km/h.
 */
public class RoutePlanSearch {

    private static final double DRIVING_SPEED = 30;
    private static final double MASS_TRANSIT_SPEED = 20;
    private static final double BIKING_SPEED = 15;
    private static final double WALKING_SPEED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(final DrivingRoutePlanOption option) {
        return answer(new Runnable() {
            @Override
            public void run() {
                List<DrivingRouteLine.DrivingStep> steps = RoutePlanner.plan(option.from, option.to, DRIVING_SPEED, "驾车",
                        DrivingRouteLine.DrivingStep::new);
                listener.onGetDrivingRouteResult(new DrivingRouteResult(steps == null ? null
                        : Collections.singletonList(new DrivingRouteLine(RoutePlanner.node(option.from),
                        RoutePlanner.node(option.to), steps))));
            }
        });
    }

    public boolean masstransitSearch(final MassTransitRoutePlanOption option) {
        return answer(new Runnable() {
            @Override
            public void run() {
                List<MassTransitRouteLine.TransitStep> steps = RoutePlanner.plan(option.from, option.to, MASS_TRANSIT_SPEED, "乘车",
                        MassTransitRouteLine.TransitStep::new);
                listener.onGetMassTransitRouteResult(new MassTransitRouteResult(steps == null ? null
                        : Collections.singletonList(new MassTransitRouteLine(RoutePlanner.node(option.from),
                        RoutePlanner.node(option.to), steps))));
            }
        });
    }

    public boolean bikingSearch(final BikingRoutePlanOption option) {
        return answer(new Runnable() {
            @Override
            public void run() {
                List<BikingRouteLine.BikingStep> steps = RoutePlanner.plan(option.from, option.to, BIKING_SPEED, "骑行",
                        BikingRouteLine.BikingStep::new);
                listener.onGetBikingRouteResult(new BikingRouteResult(steps == null ? null
                        : Collections.singletonList(new BikingRouteLine(RoutePlanner.node(option.from),
                        RoutePlanner.node(option.to), steps))));
            }
        });
    }

    public boolean walkingSearch(final WalkingRoutePlanOption option) {
        return answer(new Runnable() {
            @Override
            public void run() {
                List<WalkingRouteLine.WalkingStep> steps = RoutePlanner.plan(option.from, option.to, WALKING_SPEED, "步行",
                        WalkingRouteLine.WalkingStep::new);
                listener.onGetWalkingRouteResult(new WalkingRouteResult(steps == null ? null
                        : Collections.singletonList(new WalkingRouteLine(RoutePlanner.node(option.from),
                        RoutePlanner.node(option.to), steps))));
            }
        });
    }

    /**
     * Posts the answer; false after destroy.
     */
    private boolean answer(final Runnable search) {
        if (destroyed) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    search.run();
                }
            }
        });
        return true;
    }

    /**
     * Stops all answers still to come.
     */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
