/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * A named point of a route (start, end, a step's entrance or exit); the title may be null.
 */
public class RouteNode {

    private final String title;
    private final LatLng location;

    private RouteNode(String title, LatLng location) {
        this.title = title;
        this.location = location;
    }

    public static RouteNode titleAndLocation(String title, LatLng location) {
        return new RouteNode(title, location);
    }

    public String getTitle() {
        return title;
    }

    public LatLng getLocation() {
        return location;
    }
}
