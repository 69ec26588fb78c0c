/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A label at a point.
 */
public final class Text extends Overlay {

    final String text;
    final int fontSize;
    final int fontColor;
    final LatLng position;

    Text(String text, int fontSize, int fontColor, LatLng position) {
        this.text = text;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.position = position;
    }
}
