/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.search.core;

import java.util.Collections;
import java.util.List;

/**
 * A route from its starting node to its terminal node through its steps; its distance (metres)
 * and duration (seconds) are the sums of the steps'.
 */
public class RouteLine<T extends RouteStep> {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<T> steps;
    private final int distance;
    private final int duration;

    protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = Collections.unmodifiableList(steps);
        int distanceSum = 0;
        int durationSum = 0;
        for (T step : steps) {
            distanceSum += step.getDistance();
            durationSum += step.getDuration();
        }
        this.distance = distanceSum;
        this.duration = durationSum;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{distance=" + distance + "m, duration=" + duration + "s, steps="
                + steps.size() + "}";
    }
}
