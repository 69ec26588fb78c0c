/*
 * Lazily builds one Retrofit instance from RetrofitManager, caches it, and rebuilds it on demand.
 */
package com.syterio.android.network;

import retrofit2.Retrofit;

/**
 * 请求Api的外签类，提供{@link Retrofit}类的唯一实例
 */

public abstract class ApiWrapper {

    public static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = RetrofitManager.getInstance().initRetrofit();
        }
        return retrofit;
    }

    /**
     * Rebuilds at once, so an empty base URL fails here.
     */
    public static void reset(){
        retrofit = null;
        getRetrofit();
    }

}
