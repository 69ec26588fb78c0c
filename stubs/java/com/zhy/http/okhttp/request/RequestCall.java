/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which the registry does not serve. Written for
 * this project from its callers: only the members the app's code calls; the requests are made
 * with OkHttp.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request, run either on the calling thread or in the background with a callback.
 */
public class RequestCall {

    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Runs the request on the calling thread.
     */
    public Response execute() throws IOException {
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        return call.execute();
    }

    /**
     * Runs the request in the background; the callback's parseNetworkResponse runs there, its
     * onResponse / onError on the main thread. A response other than 2xx is an error.
     */
    public <T> void execute(final Callback<T> callback) {
        final int id = 0;
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                sendError(callback, call, e, id);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(callback, call, new IOException("Canceled!"), id);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(callback, call,
                                new IOException("request failed , reponse's code is : " + response.code()), id);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(callback, call, e, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void sendError(final Callback<T> callback, final Call call, final Exception e, final int id) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    /**
     * Cancels the request if it is running.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
