/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which the registry does not serve. Written for
 * this project from its callers: only the members the app's code calls; the requests are made
 * with OkHttp.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point: builds requests that run on one shared OkHttpClient and report on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpClient sClient;
    private static Handler sMainHandler;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * The shared client.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    /**
     * Runs the task on the main thread.
     */
    public static synchronized void runOnMain(Runnable task) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(task);
    }
}
