/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * One leg of a route: from its entrance to its exit through its way points, with its length
 * (metres), its time (seconds) and a line of instructions.
 */
public class RouteStep {

    private final RouteNode entrance;
    private final RouteNode exit;
    private final List<LatLng> wayPoints;
    private final int distance;
    private final int duration;
    private final String instructions;

    protected RouteStep(RouteNode entrance, RouteNode exit, List<LatLng> wayPoints, int distance,
                        int duration, String instructions) {
        this.entrance = entrance;
        this.exit = exit;
        this.wayPoints = Collections.unmodifiableList(wayPoints);
        this.distance = distance;
        this.duration = duration;
        this.instructions = instructions;
    }

    public RouteNode getEntrance() {
        return entrance;
    }

    public RouteNode getExit() {
        return exit;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public String getInstructions() {
        return instructions;
    }
}
