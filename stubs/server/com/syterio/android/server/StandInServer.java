// Part of the stand-in for the app's API server: the HTTP core (routing, parameters, the
// {"code","message","data"} envelope, files it serves), the main that runs it alone, and the API
// tests use in the same JVM. Port and base path come from the DEV <ServerURL> of
// src/main/res/raw/environment_config.xml (read from the working directory).
package com.syterio.android.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

    public static final String CONFIG = "src/main/res/raw/environment_config.xml";
    public static final String RELOGIN = "登录已过期，请重新登录";

    /** An answer with a non-zero code. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    /** One request: its query and form parameters (UTF-8), and the state it works on. */
    class Req {
        final Map<String, String> params;
        final State state;

        Req(Map<String, String> params) {
            this.params = params;
            this.state = StandInServer.this.state;
        }

        boolean has(String key) {
            return params.containsKey(key) && !params.get(key).trim().isEmpty();
        }

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key, int def) {
            try {
                return has(key) ? (int) Double.parseDouble(str(key)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double dbl(String key) {
            try {
                return has(key) ? Double.parseDouble(str(key)) : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The caller, from the uid parameter. */
        State.Account user() {
            State.Account a = state.accounts.get(num("uid", -1));
            if (a == null || a.locked) throw new ApiError(1050, RELOGIN);
            return a;
        }

        /** The caller's membership of the companyId parameter (or the first company if none is sent). */
        State.Member member(State.Account a) {
            int companyId = num("companyId", 0);
            if (companyId <= 0 && !a.members.isEmpty()) return a.members.get(0);
            State.Member m = a.member(companyId);
            if (m == null || state.company(companyId) == null) throw new ApiError(4003, "您不是该企业的员工");
            return m;
        }

        /** As member(), but the caller must manage the company. */
        State.Member manager(State.Account a) {
            State.Member m = a.member(num("companyId", 0));
            if (m == null || m.userType != 2) throw new ApiError(1015, "没有权限访问");
            return m;
        }

        <T> List<T> page(List<T> list) {
            int offset = Math.max(0, num("offset", 0));
            int limit = num("limit", 15);
            if (limit <= 0) limit = 15;
            if (offset >= list.size()) return new ArrayList<>();
            return new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + limit)));
        }
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return map;
    }

    private static StandInServer instance;

    private final URI base;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService executor;
    State state;

    final AccountApi accountApi = new AccountApi(this);
    final HomeApi homeApi = new HomeApi(this);
    final CartApi cartApi = new CartApi(this);
    final OrderApi orderApi = new OrderApi(this);
    final InStoreApi inStoreApi = new InStoreApi(this);
    final MeApi meApi = new MeApi(this);
    final ManagerApi managerApi = new ManagerApi(this);

    private StandInServer(URI base) {
        this.base = base;
        this.state = State.load();
        accountApi.register();
        homeApi.register();
        cartApi.register();
        orderApi.register();
        inStoreApi.register();
        meApi.register();
        managerApi.register();
        route("_test/reset", r -> {
            reset();
            return obj();
        });
        route("_test/advanceClock", r -> {
            advanceClock(r.num("seconds", 0));
            return obj();
        });
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---- test API

    /** Starts the server once per JVM (later calls return the running one). */
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer s = new StandInServer(configuredBase());
            s.listen();
            instance = s;
        }
        return instance;
    }

    /** Stops the server; start() then makes a new one. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    /** Re-seeds every piece of state from seed.json (dates become relative to today again). */
    public synchronized void reset() {
        state = State.load();
    }

    /** The state, for assertions and set-up; lock on the server while changing it from a test. */
    public synchronized State state() {
        return state;
    }

    public String baseUrl() {
        return base.toString();
    }

    /** As the outlet's cashier scanning the barcode: pays from the balance; returns the status message. */
    public synchronized String cashierPay(String barcode, double amount) {
        return inStoreApi.cashierPay(barcode, amount, -1);
    }

    /** As cashierPay, for a given meal section (1 breakfast, 2 lunch, 3 mall, 4 dinner). */
    public synchronized String cashierPay(String barcode, double amount, int section) {
        return inStoreApi.cashierPay(barcode, amount, section);
    }

    /** As the canteen's scanner accepting a take-meal code: the order becomes done (status 2). */
    public synchronized boolean verifyDiningcode(String diningcode) {
        return meApi.verify(diningcode);
    }

    /** As the canteen's scanner refusing a take-meal code with a message. */
    public synchronized boolean failDiningcode(String diningcode, String message) {
        return meApi.fail(diningcode, message);
    }

    /** Moves the server's clock on (barcode expiry, unpaid orders cancelled after 15 minutes). */
    public synchronized void advanceClock(long seconds) {
        state.clockOffsetMillis += seconds * 1000L;
        state.expireUnpaid();
    }

    /** Changes the version record home/appVersion answers. */
    public synchronized void setAppVersion(String version, int forceUpdate) {
        state.version.app_version = version;
        state.version.force_update = forceUpdate;
    }

    // ---- HTTP

    static URI configuredBase() {
        try {
            Path dir = Paths.get("").toAbsolutePath();
            Path file = dir.resolve(CONFIG);
            while (!Files.exists(file) && dir.getParent() != null) {
                dir = dir.getParent();
                file = dir.resolve(CONFIG);
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file.toFile()).getDocumentElement();
            Node urls = root.getElementsByTagName("ServerURL").item(0);
            for (Node n = urls.getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("DEV".equals(n.getNodeName())) {
                    String url = n.getTextContent().trim();
                    return URI.create(url.endsWith("/") ? url : url + "/");
                }
            }
            throw new IllegalStateException("no DEV entry in <ServerURL>");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the server URL from " + CONFIG, e);
        }
    }

    private void listen() {
        try {
            int port = base.getPort() > 0 ? base.getPort() : 80;
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on " + base, e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(base.getPath(), this::exchange);
        http.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(base.getPath().length());
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
                }
            }
            if (path.startsWith("h5/mall")) {
                String html;
                synchronized (this) {
                    html = meApi.mallPage(new Req(params));
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("download/") || path.startsWith("skin/")) {
                send(ex, 200, "application/octet-stream", fileBytes(path));
                return;
            }
            Handler handler = routes.get(path);
            Map<String, Object> envelope;
            int status = 200;
            if (handler == null) {
                status = 404;
                envelope = obj("code", 404, "message", "接口不存在: " + path, "data", null);
            } else {
                try {
                    Object data;
                    synchronized (this) {
                        state.expireUnpaid();
                        data = handler.handle(new Req(params));
                    }
                    envelope = obj("code", 0, "message", "success", "data", data == null ? obj() : data);
                } catch (ApiError e) {
                    envelope = obj("code", e.code, "message", e.getMessage(), "data", null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    envelope = obj("code", 500, "message", "服务器内部错误: " + e, "data", null);
                }
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(key, value);
        }
    }

    /** Any bytes will do for the update package and the skin files; they name what they are. */
    private static byte[] fileBytes(String path) {
        byte[] head = ("stand-in file " + path + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[16 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = head[i % head.length];
        }
        return bytes;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println("Stand-in server running at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
