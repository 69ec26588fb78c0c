/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

/**
 * A change of the map's status, made by MapStatusUpdateFactory.
 */
public final class MapStatusUpdate {

    interface Change {
        /**
         * The new status from the current one, for a window of this size in pixels.
         */
        MapStatus apply(MapStatus current, int width, int height);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}
