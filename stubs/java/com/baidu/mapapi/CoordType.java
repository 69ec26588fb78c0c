/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi;

/**
 * Coordinate system of the SDK's coordinates: BD09LL (Baidu's latitude/longitude).
 */
public enum CoordType {
    BD09LL
}
