/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which the registry does not serve (it
 * is native code). Written for this project from its callers: only the members the app's code
 * calls.
 */
package com.baidu.location;

/**
 * A position fix: BD09LL latitude/longitude, accuracy radius in metres, direction in degrees.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;

    BDLocation(double latitude, double longitude, float radius, float direction) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + ", radius=" + radius + "}";
    }
}
