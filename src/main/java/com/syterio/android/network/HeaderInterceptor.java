/*
 * Adds device, platform, version, token, network type and a fresh validate sign as headers to each
 * outgoing request. It reads the current HttpHeader from RetrofitManager on every call.
 */
package com.syterio.android.network;

import com.blankj.utilcode.util.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

public class HeaderInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        // Fetched per request, so setHttpHeader changes apply without rebuilding Retrofit.
        HttpHeader header = RetrofitManager.getInstance().getHttpHeader();
        Request original = chain.request();
        // Appending an empty string turns a null token into the text null.
        Request request = original.newBuilder()
                .addHeader("device-language",header.deviceLanguage)
                .addHeader("device-name", header.deviceName)
                .addHeader("device-num", header.deviceNum)
                .addHeader("platform", header.platform)
                .addHeader("version", header.version)
                .addHeader("user-token", header.userToken + "")
                .addHeader("network-state", NetworkUtils.getNetworkType().toString())
                .addHeader("validate-sign", Utils.makeValidateSign())
                .build();
        return chain.proceed(request);
    }
}
