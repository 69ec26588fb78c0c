/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A label to add: text and point are required.
 */
public final class TextOptions extends OverlayOptions {

    private String text;
    private int fontSize = 12;
    private int fontColor = 0xFF000000;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("text can not be null or empty");
        }
        if (position == null) {
            throw new IllegalArgumentException("position can not be null");
        }
        return new Text(text, fontSize, fontColor, position);
    }
}
