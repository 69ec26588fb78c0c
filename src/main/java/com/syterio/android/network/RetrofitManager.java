/*
 * Holds a single lazily created manager with the base URL and the current HttpHeader, and builds
 * the Retrofit client that ApiWrapper caches. Calling init stores the URL and optionally a header,
 * then makes ApiWrapper rebuild at once. So init must come before any request, and the URL must
 * not be empty. HeaderInterceptor reads the header from here on every request.
 */
package com.syterio.android.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syterio.android.network.converter.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络请求总管理类
 * 初始化RetrofitManager，并返回{@link Retrofit}单例
 */

public class RetrofitManager {

    private int uid;
    private HttpHeader httpHeader;
    private Retrofit retrofit;
    private String baseUrl;

    private RetrofitManager() {

    }

    /**
     * The holder class defers creation until the first getInstance and relies on class
     * initialization for thread safety.
     */
    private static class RetrofitManagerHolder {
        final static RetrofitManager INSTANCE = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return RetrofitManagerHolder.INSTANCE;
    }

    /**
     * Keeps any previously set header.
     */
    public RetrofitManager init(String baseUrl) {
        this.baseUrl = baseUrl;
        ApiWrapper.reset();
        return this;
    }

    public RetrofitManager init(String baseUrl, HttpHeader header) {
        this.baseUrl = baseUrl;
        this.httpHeader = header;
        ApiWrapper.reset();
        return this;
    }

    public void setHttpHeader(HttpHeader httpHeader) {
        this.httpHeader = httpHeader;
    }

    public HttpHeader getHttpHeader() {
        if (httpHeader == null) {
            return null;
        }
        return httpHeader;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Throws IllegalArgumentException on a null or empty base URL.
     */
    public Retrofit initRetrofit() {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("baseUrl is null");
        }
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order added. PublicInterceptor signs first, so both
        // loggers see the signed request. HeaderInterceptor is a network interceptor and runs
        // afterwards, once per network attempt, so its headers do not appear in those logs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true)
                .readTimeout(ConstantsNet.HTTP_READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(ConstantsNet.HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(new HeaderInterceptor())
                .addInterceptor(new PublicInterceptor())
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(new LogInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

}
