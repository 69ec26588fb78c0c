/*
 * Signs each GET and POST request. It gathers the request parameters, adds signType and a
 * timestamp in seconds, sorts the names, joins them after the path, appends a secret key and takes
 * a lowercase MD5 of the result. The same timestamp and the digest are then written back into the
 * request, as query parameters for GET or as form fields for POST, so the server can repeat the
 * calculation.
 */
package com.syterio.android.network;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 公共参数拦截器
 */
public class PublicInterceptor implements Interceptor {

    /**
     * Signing key appended after the parameter string; it is stripped again before logging.
     */
    private final String key = "YOUR_SIGN_KEY";
    private final String GET = "GET";
    private final String POST = "POST";

    /**
     * Decoded GET values of these names are URL-encoded before they enter the sign string.
     */
    private static ArrayList<String> encodeList = new ArrayList<>();

    static {
        encodeList.add("name");
    }

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        String method = request.method();
        String path = url.encodedPath();
        // Seconds since the epoch; the same value goes into both the sign and the request.
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        Map<String, String> map = new HashMap<>();
        //先验签参数
        if (GET.equals(method)) {
            // Only the first value of a repeated name is signed.
            for (String name : url.queryParameterNames()) {
                //必须取第一个值
                String str = url.queryParameterValues(name).get(0);
                if (encodeList.contains(name)) {
                    //这样获取到是经过urlencode的编码后的值
                    str = URLEncoder.encode(str, "UTF-8");
                }
                map.put(name, str);
            }
            // The encoded path is signed as url and is also sent as a url query parameter.
            map.put("url", path);
        } else if (POST.equals(method) && request.body() instanceof FormBody) {
            // POST form names are taken encoded but values decoded; other POST bodies contribute
            // no parameters.
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                map.put(body.encodedName(i), body.value(i));
            }
        }

        map.put("signType", "md5");
        map.put("time", time);

        boolean isUid = false;
        if (map.containsKey("uid")) {
            isUid = true;
        }

        //排序后的字典序

        List<String> paramList = new ArrayList<>(map.keySet());
        // Orders names by String.compareTo, so uppercase letters sort before lowercase.
        Collections.sort(paramList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (o1.compareTo(o2) > 0) {
                    return 1;
                }
                return -1;
            }
        });

        StringBuilder sbBefore = new StringBuilder();
        sbBefore.append(path);
        for (String str : paramList) {

            String param = map.get(str);
            sbBefore.append(str);
            sbBefore.append("=");
            sbBefore.append(param);
            sbBefore.append("&");
        }

        // Drops the first character of the path and the trailing ampersand. Example: path
        // /api/user, GET a=1, time 100 builds /api/usera=1&signType=md5&time=100&url=/api/user&,
        // which becomes api/usera=1&signType=md5&time=100&url=/api/user before the key is
        // appended.
        StringBuilder sign = new StringBuilder(sbBefore.substring(1, sbBefore.length() - 1));
        sign.append(key);
        sbBefore = new StringBuilder(sign.toString().trim());
        String md5 = EncryptUtils.encryptMD5ToString(sbBefore.toString()).toLowerCase();

        //日志中不输出签名密钥
        LogInterceptor.log(path + "===" + sign.substring(0, sign.length() - key.length()));

        Request.Builder requestBuilder = request.newBuilder();
        if (GET.equals(method)) {
            addGetParameter(request, time, md5, requestBuilder);
        } else if (POST.equals(method)) {
            addPostParameter(request, time, md5, requestBuilder);
        }
        return chain.proceed(requestBuilder.build());
    }

    /**
     * 给GET添加公共参数
     */
    private void addGetParameter(Request request, String time, String md5, Request.Builder requestBuilder) {
        HttpUrl httpUrl = request.url()
                .newBuilder()
                .addQueryParameter("signType", "md5")
                .addQueryParameter("time", time)
                .addQueryParameter("sign", md5)
                .addQueryParameter("url", request.url().encodedPath())
                .build();
        requestBuilder.url(httpUrl);
    }


    /**
     * 给POST添加公共参数
     */
    private void addPostParameter(Request request, String time, String md5, Request.Builder requestBuilder) {
        // Non-form POST bodies are sent unchanged, without sign fields.
        if (request.body() instanceof FormBody) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            FormBody formBody = (FormBody) request.body();
            //把原来的参数添加到新的构造器
            for (int i = 0; i < formBody.size(); i++) {
                // Copies encoded pairs as they are, so existing percent-encoding is not applied
                // twice.
                bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
            }
            //添加公共参数
            bodyBuilder.addEncoded("signType", "md5");
            bodyBuilder.addEncoded("time", time);
            bodyBuilder.addEncoded("sign", md5);
            //新的请求体
            formBody = bodyBuilder.build();
            requestBuilder.post(formBody);
        }
    }


}
