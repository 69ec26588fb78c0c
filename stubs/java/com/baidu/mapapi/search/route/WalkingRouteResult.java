/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

/**
 * Answer to a route search: the routes found, null if none.
 */
public class WalkingRouteResult {

    private final List<WalkingRouteLine> routeLines;

    WalkingRouteResult(List<WalkingRouteLine> routeLines) {
        this.routeLines = routeLines;
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }

    @Override
    public String toString() {
        return "WalkingRouteResult{routeLines=" + routeLines + "}";
    }
}
