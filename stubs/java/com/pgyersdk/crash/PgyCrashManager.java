/*
 * Stand-in for the Pgyer SDK crash reporting (com.pgyersdk.crash.PgyCrashManager), which the
 * registry does not serve. Written for this project from its callers: only the members the app's
 * code calls.
 */
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

/**
 * No upload: register installs (once) a handler that logs every uncaught exception with the app's
 * package name, then hands it to the handler that was there before.
 */
public class PgyCrashManager {

    private static final String TAG = "PgyCrashManager";
    private static boolean sRegistered;

    public static synchronized void register(Context context) {
        if (sRegistered) {
            return;
        }
        sRegistered = true;
        final String packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e(TAG, "crash in " + packageName + " on " + thread.getName(), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
