/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView. It draws nothing but keeps its status (centre and zoom, first Beijing at
 * zoom 12), the user's location data and its overlays, and calls the marker click listener when
 * the map view is tapped on a marker (see {@link #getProjection()}).
 */
public class BaiduMap {

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private LatLng target = new LatLng(39.915119, 116.403963);
    private float zoom = 12f;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    /**
     * Kept only while the location layer is enabled.
     */
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            this.myLocationData = data;
        }
    }

    /**
     * Applies the update at once (there is nothing to animate).
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        MapStatus status = update.change.apply(getMapStatus(), mapView.getWidth(), mapView.getHeight());
        target = status.target;
        zoom = status.zoom;
    }

    public MapStatus getMapStatus() {
        WinRound winRound = new WinRound();
        winRound.right = mapView.getWidth();
        winRound.bottom = mapView.getHeight();
        return new MapStatus(target, zoom, winRound);
    }

    /**
     * Where points are on the map view for the current status.
     */
    public Projection getProjection() {
        return new Projection(getMapStatus(), mapView.getWidth(), mapView.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /**
     * A tap at (x, y) on the map view: the topmost marker whose icon (48 dp wide and high, its
     * bottom centre on the marker's point) holds the point is clicked.
     */
    boolean onTap(float x, float y) {
        if (onMarkerClickListener == null) {
            return false;
        }
        float density = mapView.getResources().getDisplayMetrics().density;
        float half = 24 * density;
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Point point = projection.toScreenLocation(marker.getPosition());
            if (x >= point.x - half && x <= point.x + half && y >= point.y - 2 * half && y <= point.y + 4 * density) {
                onMarkerClickListener.onMarkerClick(marker);
                return true;
            }
        }
        return false;
    }

    void destroy() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        onMarkerClickListener = null;
        myLocationData = null;
    }

    public interface OnMarkerClickListener {
        /**
         * true if the click is handled.
         */
        boolean onMarkerClick(Marker marker);
    }
}
