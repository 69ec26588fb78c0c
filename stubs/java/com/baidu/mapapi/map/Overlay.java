/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Something added to a BaiduMap; it stays there until removed.
 */
public abstract class Overlay {

    BaiduMap map;
    Bundle extraInfo;

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /**
     * Takes the overlay off its map.
     */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
