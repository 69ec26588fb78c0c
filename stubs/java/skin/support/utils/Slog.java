/*
 * Stand-in for skin-support (skin.support), which the registry does not serve. Written for this
 * project from its callers: only the members the app's code calls. Skins are not applied:
 * loading one reports success and every resource comes from the app.
 */
package skin.support.utils;

import android.util.Log;

/**
 * Log of the skin library, written only when DEBUG is set.
 */
public class Slog {

    public static boolean DEBUG = false;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }
}
