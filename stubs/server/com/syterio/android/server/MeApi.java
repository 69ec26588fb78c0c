// Part of the stand-in for the app's API server: the "me" tab (balance history, complaints,
// canteen ratings, points mall page, push settings) and the take-meal codes with their QR images.
package com.syterio.android.server;

import static com.syterio.android.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syterio.android.server.StandInServer.ApiError;
import com.syterio.android.server.StandInServer.Req;
import com.syterio.android.server.State.Account;
import com.syterio.android.server.State.Appraise;
import com.syterio.android.server.State.BalanceLog;
import com.syterio.android.server.State.Business;
import com.syterio.android.server.State.Line;
import com.syterio.android.server.State.Member;
import com.syterio.android.server.State.Order;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class MeApi {
    private final StandInServer server;

    MeApi(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("user/balanceType", r -> {
            r.user();
            return r.state.balanceTypes;
        });
        server.route("user/balanceLog", r -> {
            Account a = r.user();
            Member m = r.member(a);
            int type = r.num("type", -1);
            String from = r.str("bdate");
            String to = r.str("edate");
            List<BalanceLog> logs = new ArrayList<>();
            for (BalanceLog l : r.state.balanceLog) {
                String day = r.state.dayTime(l.time).substring(0, 10);
                if (l.uid == a.uid && l.companyId == m.companyId && (type <= 0 || l.type.equals(String.valueOf(type)))
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    logs.add(l);
                }
            }
            logs.sort((x, y) -> Long.compare(y.time, x.time));
            List<Object> list = new ArrayList<>();
            for (BalanceLog l : r.page(logs)) {
                list.add(obj("action_balance", l.amount, "order_number", l.orderNumber, "balance_type", l.type,
                        "logdate", r.state.dayTime(l.time)));
            }
            return list;
        });
        server.route("user/setComment", r -> {
            Account a = r.user();
            Member m = r.member(a);
            if (r.str("title").isEmpty()) throw new ApiError(4001, "请输入标题");
            if (r.str("content").isEmpty()) throw new ApiError(4001, "请输入内容");
            State.Comment c = new State.Comment();
            c.uid = a.uid;
            c.companyId = m.companyId;
            c.title = r.str("title");
            c.content = r.str("content");
            c.time = r.state.now();
            r.state.comments.add(c);
            return obj();
        });
        server.route("user/evaluate", r -> {
            Account a = r.user();
            Member m = r.member(a);
            List<Object> list = new ArrayList<>();
            for (Business b : r.state.businesses.values()) {
                if (!"canteen".equals(b.kind) || !b.companies.contains(m.companyId)) continue;
                Appraise ap = r.state.appraisals.getOrDefault(a.uid + "/" + m.companyId + "/" + b.id, new Appraise());
                list.add(obj("quality", ap.quality, "service_score", ap.service, "prescription", ap.prescription,
                        "business_id", String.valueOf(b.id), "content", ap.content, "business_logo", b.logo,
                        "business_name", b.name));
            }
            return list;
        });
        server.route("user/setEvaluate", r -> {
            Account a = r.user();
            Member m = r.member(a);
            JsonArray items;
            try {
                items = new JsonParser().parse(r.str("evaluateInfo")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new ApiError(4001, "评价内容格式不正确");
            }
            Map<String, Appraise> done = new LinkedHashMap<>();
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                Business b = r.state.business(number(o, "business_id"));
                if (b == null || !b.companies.contains(m.companyId)) throw new ApiError(4001, "餐厅不存在");
                Appraise ap = new Appraise();
                ap.quality = String.valueOf(score(o, "quality"));
                ap.prescription = String.valueOf(score(o, "prescription"));
                ap.service = String.valueOf(score(o, "service_score"));
                ap.content = o.has("content") && !o.get("content").isJsonNull() ? o.get("content").getAsString() : "";
                done.put(a.uid + "/" + m.companyId + "/" + b.id, ap);
            }
            r.state.appraisals.putAll(done);
            return obj();
        });
        server.route("user/integralMall", r -> {
            Account a = r.user();
            return server.baseUrl() + "h5/mall?uid=" + a.uid;
        });
        server.route("user/orderNotify", r -> {
            Account a = r.user();
            List<Object> days = new ArrayList<>();
            for (int week = 1; week <= 7; week++) {
                days.add(obj("user_id", a.uid, "week", week,
                        "meal_section", a.orderNotify.getOrDefault(String.valueOf(week), new ArrayList<>())));
            }
            return obj("allOrderNotify", a.allOrderNotify, "dataConfig", days);
        });
        server.route("user/setOrderNotify", r -> {
            Account a = r.user();
            Map<String, List<Integer>> days = new LinkedHashMap<>();
            try {
                for (JsonElement e : new JsonParser().parse(r.str("orderNotifyInfo")).getAsJsonArray()) {
                    for (Map.Entry<String, JsonElement> day : e.getAsJsonObject().entrySet()) {
                        int week = Integer.parseInt(day.getKey());
                        List<Integer> sections = new ArrayList<>();
                        for (JsonElement s : day.getValue().getAsJsonArray()) {
                            if (s.getAsInt() < 1 || s.getAsInt() > 4) throw new NumberFormatException();
                            if (!sections.contains(s.getAsInt())) sections.add(s.getAsInt());
                        }
                        if (week < 1 || week > 7) throw new NumberFormatException();
                        Collections.sort(sections);
                        days.put(String.valueOf(week), sections);
                    }
                }
            } catch (RuntimeException e) {
                throw new ApiError(4001, "提醒设置格式不正确");
            }
            a.allOrderNotify = r.num("allOrderNotify", 0) == 1 ? 1 : 0;
            a.orderNotify = days;
            return obj();
        });
        server.route("user/setMealArriveNotify", r -> {
            r.user().mealArriveNotify = r.num("mealArriveNotify", 0) == 1 ? 1 : 0;
            return obj();
        });
        server.route("user/setOtherNotify", r -> {
            r.user().otherNotify = r.num("otherNotify", 0) == 1 ? 1 : 0;
            return obj();
        });
        server.route("user/diningcodeOrderList", r -> {
            Account a = r.user();
            String today = r.state.today().format(State.DAY);
            List<Order> mine = new ArrayList<>();
            for (Order o : r.state.ordersOf(a.uid)) {
                if (o.diningcode != null && o.date.equals(today) && (o.status == 14 || o.status == 2)) mine.add(o);
            }
            mine.sort((x, y) -> x.section == y.section ? Long.compare(x.created, y.created) : x.section - y.section);
            List<Object> list = new ArrayList<>();
            for (Order o : r.page(mine)) list.add(takeCode(r.state, o, qr(o)));
            return list;
        });
        server.route("user/diningcodeResult", r -> {
            Order o = codeOrder(r, 1);
            if ("ok".equals(o.diningcodeResult)) {
                return obj("diningcode", o.diningcode, "diningcode_status", o.diningcodeStatus,
                        "order_number", o.number, "business_name", o.lines.get(0).businessName);
            }
            if ("failed".equals(o.diningcodeResult)) throw new ApiError(1, o.diningcodeMessage);
            throw new ApiError(2, "等待扫码验证");
        });
        // The app keeps polling with the code it has, so the code stays; its result and image are renewed.
        server.route("user/diningcodeResultReset", r -> {
            Order o = codeOrder(r, 4001);
            if (o.diningcodeStatus != 1) throw new ApiError(4001, o.diningcodeStatus == 2 ? "餐品已领取" : "该订单无需取餐");
            o.diningcodeResult = "pending";
            o.diningcodeMessage = "";
            o.qr = null;
            return qr(o);
        });
        server.route("_test/verifyDiningcode", r -> {
            if (!verify(r.str("diningcode"))) throw new ApiError(4001, "取餐码无效");
            return obj();
        });
        server.route("_test/failDiningcode", r -> {
            if (!fail(r.str("diningcode"), r.str("message"))) throw new ApiError(4001, "取餐码无效");
            return obj();
        });
    }

    boolean verify(String code) {
        Order o = server.state.orderByDiningcode(code);
        if (o == null || o.diningcodeStatus != 1 || o.status != 14) return false;
        o.diningcodeStatus = 2;
        o.diningcodeResult = "ok";
        if (o.status == 14) o.status = 2;
        return true;
    }

    boolean fail(String code, String message) {
        Order o = server.state.orderByDiningcode(code);
        if (o == null || o.diningcodeStatus != 1 || o.status != 14) return false;
        o.diningcodeResult = "failed";
        o.diningcodeMessage = message == null || message.isEmpty() ? "取餐码验证失败" : message;
        return true;
    }

    String mallPage(Req r) {
        Account a = r.state.user(r.num("uid", -1));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>积分商城</title></head><body><h1>积分商城</h1>");
        if (a == null) {
            html.append("<p>请先登录</p>");
        } else {
            html.append("<p id=\"points\">").append(escape(a.name)).append(" 的积分: ").append(a.points).append("</p><ul>");
            for (State.MallItem item : r.state.mall) {
                html.append("<li>").append(escape(item.name)).append(" - ").append(item.points).append("积分")
                        .append(item.points <= a.points ? "" : "（积分不足）").append("</li>");
            }
            html.append("</ul>");
        }
        return html.append("</body></html>").toString();
    }

    /** ModelTakeCodeDetail. */
    static Map<String, Object> takeCode(State s, Order o, String qr) {
        Account a = s.user(o.uid);
        Member m = a.member(o.companyId);
        Map<String, Map<String, Object>> menu = new LinkedHashMap<>();
        for (Line l : o.lines) {
            Map<String, Object> item = menu.computeIfAbsent(String.valueOf(l.menuId), k -> obj("name", l.name, "number", 0));
            item.put("number", (Integer) item.get("number") + l.num);
        }
        return obj("customer_name", a.name, "user_department", m == null ? "" : m.department, "menu_type", o.section,
                "business_name", o.lines.get(0).businessName, "diningcode_status", o.diningcodeStatus,
                "diningcode", o.diningcode, "diningcode_qrcode", qr, "menu_info", menu);
    }

    private static Order codeOrder(Req r, int code) {
        Account a = r.user();
        Order o = r.state.orderByDiningcode(r.str("diningcode"));
        if (o == null || o.uid != a.uid) throw new ApiError(code, "取餐码无效");
        return o;
    }

    /** The take-meal code as a QR PNG in a data URI. */
    static String qr(Order o) {
        if (o.qr == null) {
            try {
                BitMatrix matrix = new QRCodeWriter().encode(o.diningcode, BarcodeFormat.QR_CODE, 240, 240,
                        Map.of(EncodeHintType.MARGIN, 1));
                BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
                for (int y = 0; y < matrix.getHeight(); y++) {
                    for (int x = 0; x < matrix.getWidth(); x++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                o.qr = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
            } catch (Exception e) {
                throw new IllegalStateException("cannot draw the QR code", e);
            }
        }
        return o.qr;
    }

    private static int number(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int score(JsonObject o, String key) {
        int v;
        try {
            v = o.has(key) && !o.get(key).isJsonNull() ? (int) Double.parseDouble(o.get(key).getAsString()) : 0;
        } catch (RuntimeException e) {
            v = -1;
        }
        if (v < 0 || v > 5) throw new ApiError(4001, "评分须在1到5之间");
        return v;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
