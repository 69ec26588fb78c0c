/*
 * Rescales the density fields of the application's and an activity's display metrics so layouts
 * see the screen width as 375 dp while keeping the user's font scale, and reads the status-bar
 * height. The first setCustomDensity call saves the original densities in static fields and
 * registers a listener that refreshes the saved font density. Every call computes new values from
 * those saved originals.
 */
package com.syterio.android.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /**
     * Original density. It stays zero until the first setCustomDensity call, so zero also marks
     * "not yet recorded".
     */
    private static float sNonCompatDensity;
    private static float sNonCompatScaledDensity;

    /**
     * Target width in dp that the screen width is mapped onto.
     */
    private static float targetDp = 375;

    public static void setCustomDensity(@NonNull Activity activity, @NonNull final Application application) {
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

        // Runs once, before the metrics are overwritten below, so later calls still divide by the
        // device's original values.
        if (sNonCompatDensity == 0) {
            sNonCompatDensity = appDisplayMetrics.density;
            sNonCompatScaledDensity = appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // On a font-size change only the saved scaled density is re-read, and the next
                    // setCustomDensity call applies it.
                    if (newConfig != null && newConfig.fontScale > 0) {
                        sNonCompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

        // Example: 1080 px wide gives density 2.88 and densityDpi 160 × 2.88 = 460 after
        // truncation. With original density 3.0 and scaled density 3.3, the scaled density becomes
        // 2.88 × 1.1 = 3.168.
        float targetDensity = appDisplayMetrics.widthPixels / targetDp;
        float targetScaledDensity = targetDensity * (sNonCompatScaledDensity / sNonCompatDensity);
        int targetDenstityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDenstityDpi;

        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDenstityDpi;

    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier yields 0 when the platform has no such dimension, and then the method
        // returns 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelOffset(resId);
        }
        return result;
    }
}
