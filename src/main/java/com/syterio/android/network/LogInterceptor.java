/*
 * Logs each request, its POST body when it looks like text, the response body and the elapsed
 * milliseconds under one tag. Reading the response body consumes it, so the body is buffered as a
 * string and a fresh copy is handed back to the caller. isPlaintext decides whether request bytes
 * are printable. The static log helpers let other interceptors share the same switch and tag.
 */
package com.syterio.android.network;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * 日志拦截器
 */

public class LogInterceptor implements Interceptor {

    /**
     * Tag and on/off switch are shared by every log call, including those from PublicInterceptor.
     */
    public static String TAG = "LogLonely";
    public static boolean isPrint = true;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public LogInterceptor() {
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Timing covers everything downstream of this interceptor, including the network round
        // trip.
        long startMs = System.currentTimeMillis();
        okhttp3.Response response = chain.proceed(chain.request());
        long tookMs = System.currentTimeMillis() - startMs;

        ResponseBody responseBody = response.body();
        MediaType contentType = responseBody.contentType();
        // string() drains the body, so it can be read only once here.
        String content = responseBody.string();

        log("\n");
        log("----------Start----------------");
        log("| " + request.toString());
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            RequestBody requestBody = request.body();
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            Charset charset = UTF8;
            MediaType requestContentType = requestBody.contentType();
            if (requestContentType != null) {
                charset = requestContentType.charset(UTF8);
            }
            // Binary bodies are skipped, leaving RequestParams empty.
            if (isPlaintext(buffer)) {
                sb.append(buffer.readString(charset));
            }
            log("| RequestParams:" + sb.toString());
        }
        log("| Response:" + content);
        log("----------End:" + tookMs + "毫秒----------");
        // Rebuilds the response with a new body so the caller can still read the content.
        return response.newBuilder()
                .body(ResponseBody.create(contentType, content))
                .build();
    }

    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes and up to 16 code points; a control character
            // other than whitespace marks the body as binary.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    public static void log(String msg) {
        if (isPrint) {
            Log.d(TAG, msg);
        }
    }

    public static void log(String msg, Exception e) {
        if (isPrint) {
            Log.d(TAG, msg, e);
        }
    }
}
