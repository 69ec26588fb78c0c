/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Plans the one route a search answers with (package-private): from the start along its latitude
 * to the end's longitude, then along that longitude to the end, one step per leg (a leg of zero
 * length is left out, a route of zero length has one step). Each step's distance is measured on
 * the earth's surface and its duration is the distance at the mode's speed.
 */
final class RoutePlanner {

    interface StepFactory<S extends RouteStep> {
        S create(RouteNode entrance, RouteNode exit, List<LatLng> wayPoints, int distance, int duration,
                 String instructions);
    }

    private RoutePlanner() {
    }

    /**
     * null if a node has no location.
     */
    static <S extends RouteStep> List<S> plan(PlanNode from, PlanNode to, double kilometresPerHour, String verb,
                                              StepFactory<S> factory) {
        if (from == null || to == null || from.location == null || to.location == null) {
            return null;
        }
        LatLng start = from.location;
        LatLng end = to.location;
        LatLng corner = new LatLng(start.latitude, end.longitude);
        List<S> steps = new ArrayList<>();
        addStep(steps, start, corner, end.longitude >= start.longitude ? "东" : "西", kilometresPerHour, verb, factory);
        addStep(steps, corner, end, end.latitude >= start.latitude ? "北" : "南", kilometresPerHour, verb, factory);
        if (steps.isEmpty()) {
            steps.add(factory.create(RouteNode.titleAndLocation(null, start), RouteNode.titleAndLocation(null, end),
                    Arrays.asList(start, end), 0, 0, "已到达"));
        }
        return steps;
    }

    private static <S extends RouteStep> void addStep(List<S> steps, LatLng from, LatLng to, String direction,
                                                      double kilometresPerHour, String verb, StepFactory<S> factory) {
        int distance = (int) Math.round(DistanceUtil.getDistance(from, to));
        if (distance == 0) {
            return;
        }
        int duration = (int) Math.round(distance / (kilometresPerHour / 3.6));
        String length = distance < 1000 ? distance + "米"
                : String.format(Locale.ROOT, "%.1f公里", distance / 1000.0);
        steps.add(factory.create(RouteNode.titleAndLocation(null, from), RouteNode.titleAndLocation(null, to),
                Arrays.asList(from, to), distance, duration, verb + "向" + direction + length));
    }

    static RouteNode node(PlanNode node) {
        return RouteNode.titleAndLocation(node.name, node.location);
    }
}
