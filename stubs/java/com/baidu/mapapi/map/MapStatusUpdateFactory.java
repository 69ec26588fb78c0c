/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    /**
     * Moves to the status's target and zoom (unset parts stay).
     */
    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate(new MapStatusUpdate.Change() {
            @Override
            public MapStatus apply(MapStatus current, int width, int height) {
                LatLng target = status.target != null ? status.target : current.target;
                float zoom = status.zoom >= 0 ? Projection.clampZoom(status.zoom) : current.zoom;
                return new MapStatus(target, zoom, current.winRound);
            }
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in width x height pixels
     * (with no usable size, only the centre moves).
     */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate(new MapStatusUpdate.Change() {
            @Override
            public MapStatus apply(MapStatus current, int viewWidth, int viewHeight) {
                return fit(bounds, current, width, height);
            }
        });
    }

    /**
     * As newLatLngBounds(bounds, width, height) with the map window's size.
     */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate(new MapStatusUpdate.Change() {
            @Override
            public MapStatus apply(MapStatus current, int viewWidth, int viewHeight) {
                return fit(bounds, current, viewWidth, viewHeight);
            }
        });
    }

    private static MapStatus fit(LatLngBounds bounds, MapStatus current, int width, int height) {
        if (bounds == null) {
            return current;
        }
        float zoom = current.zoom;
        if (width > 0 && height > 0) {
            zoom = Projection.zoomToFit(bounds, width, height);
        }
        return new MapStatus(bounds.getCenter(), zoom, current.winRound);
    }
}
