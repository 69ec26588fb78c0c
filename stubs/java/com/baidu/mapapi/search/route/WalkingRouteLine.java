/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/**
 * A walking route.
 */
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    WalkingRouteLine(RouteNode starting, RouteNode terminal, List<WalkingStep> steps) {
        super(starting, terminal, steps);
    }

    public static class WalkingStep extends RouteStep {
        WalkingStep(RouteNode entrance, RouteNode exit, List<LatLng> wayPoints, int distance, int duration,
                String instructions) {
            super(entrance, exit, wayPoints, distance, duration, instructions);
        }
    }
}
