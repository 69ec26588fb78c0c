/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which the registry does not serve. Written for
 * this project from its callers: only the members the app's code calls; the requests are made
 * with OkHttp.
 */
package com.zhy.http.okhttp.utils;

import android.util.Log;

/**
 * Log helper.
 */
public class L {

    private static final String TAG = "OkHttpUtils";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
