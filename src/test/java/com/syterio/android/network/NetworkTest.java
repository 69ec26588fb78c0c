/*
 * Checks two layers of the network stack against fixed inputs. A local HTTP server answers every
 * path with the JSON held in body, so the Retrofit setup and the observer callback can be seen
 * turning code 0 into plain data and any other code into an AppException. PublicInterceptor is run
 * inside a bare OkHttp client whose final interceptor captures the rewritten request instead of
 * sending it. The sign fields it adds are then compared with an MD5 recomputed here from the same
 * sorted parameters.
 */
package com.syterio.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.Utils;
import com.sun.net.httpserver.HttpServer;
import com.syterio.android.network.ex.AbstractObserverCallback;
import com.syterio.android.network.ex.AppException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit2.http.GET;

/** The envelope rules and the request signature that every API call rests on. */
public class NetworkTest extends com.syterio.android.host.AppTest {

    /**
     * This is the smallest endpoint whose response type is the envelope around a string list. Its
     * path never matters, because the server's single context at the root answers everything.
     */
    interface Api {
        @GET("test/list")
        Observable<Response<ArrayList<String>>> list();
    }

    private HttpServer httpServer;
    /**
     * This is the JSON the server returns. Each test sets it before call(), and the handler reads
     * it when the request arrives.
     */
    private String body;

    @Before
    public void startEnvelopeServer() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        httpServer.start();
        // Each test re-initialises the shared RetrofitManager with this server's base URL, so that
        // ApiWrapper.getRetrofit() in call() reaches it.
        RetrofitManager.getInstance().init("http://127.0.0.1:" + httpServer.getAddress().getPort() + "/", new HttpHeader());
    }

    @After
    public void stopEnvelopeServer() {
        httpServer.stop(0);
    }

    /** Subscribes as the app's HttpUtils callers do and waits for the main-thread result. */
    private Object call() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        ApiWrapper.getRetrofit().create(Api.class).list()
                .compose(RxSchedulerHelper.ioToMainThreadObservable())
                .subscribe(new AbstractObserverCallback<ArrayList<String>>() {
                    public void onSubscribe(Disposable d) { }
                    public void onNext(ArrayList<String> data) { result.set(data); }
                    public void onComplete() { }
                    protected void onError(AppException e) { result.set(e); }
                });
        // The loop polls up to 500 times at 10 ms, about five seconds in all. It drains the main
        // looper on each pass because ioToMainThreadObservable delivers onNext and onError there.
        // If nothing arrives in time it returns null.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void successfulResponseReachesCallerAsItsData() throws Exception {
        // Code 0 with a data array means the callback receives the bare list, so the envelope has
        // been stripped.
        body = "{\"code\":0,\"message\":\"\",\"data\":[\"a\",\"b\"]}";
        assertEquals(java.util.Arrays.asList("a", "b"), call());
    }

    @Test
    public void failedResponseReachesCallerAsAppExceptionWithServerCodeAndMessage() throws Exception {
        body = "{\"code\":4005,\"message\":\"密码错误\",\"data\":null}";
        AppException e = (AppException) call();
        // A non-zero code is delivered as MANUAL, carrying the server's own code and message
        // unchanged.
        assertEquals(AppException.ErrorType.MANUAL, e.type);
        assertEquals(4005, e.responseCode);
        assertEquals("密码错误", e.responseMessage);
    }

    private static Request signed(Request request) throws Exception {
        AtomicReference<Request> seen = new AtomicReference<>();
        // The second interceptor runs after PublicInterceptor and records the request exactly as
        // that interceptor left it. It then answers an empty 200, so nothing goes over the
        // network.
        new OkHttpClient.Builder().addInterceptor(new PublicInterceptor()).addInterceptor(chain -> {
            seen.set(chain.request());
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(null, "")).build();
        }).build().newCall(request).execute();
        return seen.get();
    }

    private static String md5(String s) {
        // This is the lower-case hex MD5 of the string with the key appended, the form the sign is
        // compared in.
        return EncryptUtils.encryptMD5ToString(s + "YOUR_SIGN_KEY").toLowerCase();
    }

    @Test
    public void getIsSignedOverSortedQueryWithPathAndTime() throws Exception {
        Request r = signed(new Request.Builder().url("http://h/user/balanceLog?uid=7&companyId=3").build());
        String time = r.url().queryParameter("time");
        assertEquals("md5", r.url().queryParameter("signType"));
        assertEquals("/user/balanceLog", r.url().queryParameter("url"));
        // The signed string is the path without its leading slash, followed by every query
        // parameter sorted by name and joined with &. The parameters include the added signType,
        // time and url, so companyId=3 sorts first and url=/user/balanceLog sorts last.
        assertEquals(md5("user/balanceLogcompanyId=3&signType=md5&time=" + time + "&uid=7&url=/user/balanceLog"),
                r.url().queryParameter("sign"));
    }

    @Test
    public void postIsSignedOverSortedFormFields() throws Exception {
        Request r = signed(new Request.Builder().url("http://h/order/cancel")
                .post(new FormBody.Builder().add("uid", "7").add("orderNumber", "N1").build()).build());
        FormBody form = (FormBody) r.body();
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        for (int i = 0; i < form.size(); i++) {
            fields.put(form.name(i), form.value(i));
        }
        // For a form POST the sign fields go into the body, not the URL. The signed string also
        // has no url parameter here, unlike the GET case.
        assertNull(r.url().queryParameter("sign"));
        assertEquals(md5("order/cancelorderNumber=N1&signType=md5&time=" + fields.get("time") + "&uid=7"),
                fields.get("sign"));
    }

    @Test
    public void getSignsTheNameParameterOverItsEncodedValue() throws Exception {
        Request r = signed(new Request.Builder().url("http://h/company/userList?companyId=1&name=张三").build());
        String time = r.url().queryParameter("time");
        // The name value is signed in its percent-encoded UTF-8 form, exactly as the URL carries
        // it, and not as the raw characters.
        assertEquals(md5("company/userListcompanyId=1&name=%E5%BC%A0%E4%B8%89&signType=md5&time=" + time
                + "&url=/company/userList"), r.url().queryParameter("sign"));
    }

    @Test
    public void postWithANonFormBodyIsSentUnchanged() throws Exception {
        okhttp3.RequestBody json = okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json"), "{\"uid\":7}");
        Request r = signed(new Request.Builder().url("http://h/user/setComment").post(json).build());
        // This is an identity check: a body that is not a FormBody passes through as the very same
        // object.
        assertEquals(json, r.body());
    }
}
