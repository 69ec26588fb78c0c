/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * What the map shows: its centre (target), its zoom level (3 to 21) and its window.
 */
public final class MapStatus {

    public final LatLng target;
    public final float zoom;
    public final WinRound winRound;

    MapStatus(LatLng target, float zoom, WinRound winRound) {
        this.target = target;
        this.zoom = zoom;
        this.winRound = winRound;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = -1;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * Unset parts keep the map's current ones when the status is applied.
         */
        public MapStatus build() {
            return new MapStatus(target, zoom, null);
        }
    }
}
