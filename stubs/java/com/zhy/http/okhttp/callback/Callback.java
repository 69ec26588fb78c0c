/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which the registry does not serve. Written for
 * this project from its callers: only the members the app's code calls; the requests are made
 * with OkHttp.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What a request reports: the parsed result or the error (main thread) and, for downloads, the
 * progress (main thread). id is the request's id (0).
 */
public abstract class Callback<T> {

    /**
     * progress runs from 0 to 1; total is the size in bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Turns the response into the result; runs in the background.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
