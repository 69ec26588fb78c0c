/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Screen position of points for the map's current status: Web Mercator, 256 pixels per world at
 * zoom 0, the target at the window's centre.
 */
public final class Projection {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = 256 * Math.pow(2, status.zoom);
        double x = (worldX(point) - worldX(status.target)) * scale + width / 2.0;
        double y = (worldY(point) - worldY(status.target)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Largest zoom at which the bounds fit in width x height pixels.
     */
    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double spanX = worldX(bounds.northeast) - worldX(bounds.southwest);
        double spanY = worldY(bounds.southwest) - worldY(bounds.northeast);
        double zoomX = spanX > 0 ? log2(width / (spanX * 256)) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(height / (spanY * 256)) : MAX_ZOOM;
        return clampZoom((float) Math.min(zoomX, zoomY));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /**
     * 0 to 1 from west to east.
     */
    private static double worldX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    /**
     * 0 to 1 from north to south.
     */
    private static double worldY(LatLng point) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, point.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
