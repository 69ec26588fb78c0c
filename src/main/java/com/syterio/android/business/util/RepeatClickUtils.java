package com.syterio.android.business.util;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public class RepeatClickUtils {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * True when this tap comes less than 500 ms after the last accepted one; such a tap is not
     * counted as the new last tap.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
