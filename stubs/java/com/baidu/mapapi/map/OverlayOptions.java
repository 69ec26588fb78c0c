/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

/**
 * Description of an overlay; BaiduMap.addOverlay makes the overlay from it.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
