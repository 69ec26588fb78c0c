/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which the registry does not serve (it
 * is native code). Written for this project from its callers: only the members the app's code
 * calls.
 */
package com.baidu.location;

/**
 * Receives the fixes of a LocationClient on the main thread.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
