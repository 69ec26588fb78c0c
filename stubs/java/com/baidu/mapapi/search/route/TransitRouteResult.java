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
public class TransitRouteResult {

    private final List<TransitRouteLine> routeLines;

    TransitRouteResult(List<TransitRouteLine> routeLines) {
        this.routeLines = routeLines;
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    @Override
    public String toString() {
        return "TransitRouteResult{routeLines=" + routeLines + "}";
    }
}
