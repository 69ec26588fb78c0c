// Part of the stand-in for the app's API server: placing, listing, showing, cancelling and paying
// delivery orders (the payment strings are signed-looking, no payment channel is reached).
package com.syterio.android.server;

import static com.syterio.android.server.StandInServer.obj;

import com.syterio.android.server.StandInServer.ApiError;
import com.syterio.android.server.StandInServer.Req;
import com.syterio.android.server.State.Account;
import com.syterio.android.server.State.CartLine;
import com.syterio.android.server.State.Line;
import com.syterio.android.server.State.Member;
import com.syterio.android.server.State.Order;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class OrderApi {
    static final String SIGN_KEY = "stand-in-sign-key";

    private final StandInServer server;

    OrderApi(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("order/create", this::create);
        server.route("order/cancel", r -> {
            Account a = r.user();
            Order o = visible(r, a);
            if (o.status != 1 && o.status != 14) throw new ApiError(4001, "该订单当前状态不能取消");
            if (o.status == 14 && HomeApi.closed(r.state, r.state.company(o.companyId), o.date, o.section)) {
                throw new ApiError(4001, "已超过取消时间，订单不能取消");
            }
            r.state.cancel(o);
            return obj();
        });
        server.route("user/onlineOrderList", r -> {
            Account a = r.user();
            int companyId = r.num("companyId", 0);
            int status = r.num("orderStatus", 0);
            List<Order> mine = new ArrayList<>();
            int unpaid = 0;
            for (Order o : r.state.ordersOf(a.uid)) {
                if (companyId > 0 && o.companyId != companyId) continue;
                if (o.status == 1) unpaid++;
                if (status == 0 || o.status == status) mine.add(o);
            }
            mine.sort((x, y) -> Long.compare(y.created, x.created));
            List<Object> list = new ArrayList<>();
            for (Order o : r.page(mine)) list.add(order(r.state, o));
            return obj("dataList", list, "unpaidOrderNum", unpaid);
        });
        server.route("user/onlineOrderDetail", r -> {
            Order o = visible(r, r.user());
            State.Section sec = r.state.section(r.state.company(o.companyId), o.section);
            Map<String, List<Object>> detail = new LinkedHashMap<>();
            for (Line l : o.lines) {
                detail.computeIfAbsent(l.businessName, k -> new ArrayList<>()).add(obj("id", l.dishId, "menu_id", l.menuId,
                        "menu_name", l.name, "menu_image", l.image, "menu_describe", "", "menu_price", State.money(l.price),
                        "company_price", State.money(l.price), "menu_num", l.num, "num", l.num, "business_name", l.businessName,
                        "sCardId", 0, "category_id", l.categoryId, "category_name", l.categoryName));
            }
            Account owner = r.state.user(o.uid);
            return obj("orderDetail", detail,
                    "orderStat", obj("total_num", o.units, "total_price", State.money(o.total), "total_subsidy", State.money(o.subsidy),
                            "audit_status", o.auditStatus, "balance_pay_price", State.money(o.balancePay),
                            "self_pay_price", State.money(o.selfPay), "audit_date", o.auditDate, "refuse_reasion", o.refuseReason),
                    "orderUser", obj("customer_name", owner.name, "created_at", r.state.dayTime(o.created), "publish_at", o.date,
                            "menu_type", o.section, "order_number", o.number, "pay_type", o.payType,
                            "nowtime", r.state.dayTime(r.state.now()), "etime", o.date + " " + (sec == null ? "" : sec.etime),
                            "consignee_address", o.address, "meal_type", o.mealType, "online_pay_type", o.onlinePayType));
        });
        server.route("order/alipaySign", r -> {
            Order o = payable(r);
            Map<String, String> p = new TreeMap<>();
            p.put("app_id", "2021000000000000");
            p.put("biz_content", "{\"out_trade_no\":\"" + o.number + "\",\"total_amount\":\"" + State.money(due(o))
                    + "\",\"subject\":\"" + o.lines.get(0).businessName + "订餐\",\"timeout_express\":\"15m\","
                    + "\"product_code\":\"QUICK_MSECURITY_PAY\"}");
            p.put("charset", "utf-8");
            p.put("format", "json");
            p.put("method", "alipay.trade.app.pay");
            p.put("notify_url", server.baseUrl() + "pay/notify");
            p.put("sign_type", "MD5");
            p.put("timestamp", r.state.dayTime(r.state.now()));
            p.put("version", "1.0");
            StringBuilder plain = new StringBuilder();
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
            }
            return encoded + "sign=" + md5(plain + SIGN_KEY);
        });
        server.route("order/wxpaySign", r -> {
            Order o = payable(r);
            Map<String, Object> p = new TreeMap<>();
            p.put("appid", "wx0a1b2c3d4e5f6a7b");
            p.put("partnerid", "1900000109");
            p.put("prepayid", "wx" + o.number.substring(2) + r.state.digits(6));
            p.put("noncestr", md5(o.number + r.state.now()));
            p.put("timestamp", (int) (r.state.now() / 1000));
            p.put("package", "Sign=WXPay");
            StringBuilder plain = new StringBuilder();
            for (Map.Entry<String, Object> e : p.entrySet()) plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
            p.put("sign", md5(plain + "key=" + SIGN_KEY).toUpperCase());
            return p;
        });
    }

    private Object create(Req r) {
        CartApi.Totals t = CartApi.totals(r, 40009);
        if (t.mealType == 1 && t.total > t.subsidy) throw new ApiError(40009, "购物车内餐品总额已超过餐标");
        List<State.Address> addresses = r.state.company(t.company.id).addresses;
        State.Address address = null;
        for (State.Address ad : addresses) {
            if (ad.id == r.num("addressId", -1)) address = ad;
        }
        if (address == null && !addresses.isEmpty()) throw new ApiError(40009, "请选择送餐地址");
        List<Line> lines = new ArrayList<>();
        for (CartLine l : t.lines) lines.add(r.state.line(r.state.business(l.businessId).dish(l.dishId), l.num));
        Order o = r.state.newOrder(t.user, t.company, t.member, t.date, t.section, lines, r.state.now());
        if (address != null) {
            o.addressId = address.id;
            o.address = address.address;
        }
        r.state.settle(o, t.user, t.member, r.num("isBalancePay", 0) == 1);
        r.state.cart.removeAll(t.lines);
        return obj("isOnlinePay", o.status == 1 ? "1" : "0", "totalOnlinePrice", State.round(due(o)),
                "orderNumber", o.number, "isReserve", t.date.equals(r.state.today().format(State.DAY)) ? "0" : "1",
                "balancePayPrice", o.balancePay);
    }

    static double due(Order o) {
        return o.status == 1 ? State.round(o.selfPay - o.balancePay) : 0;
    }

    /** The order of the orderNumber parameter, if it is the caller's or the caller manages its company. */
    private static Order visible(Req r, Account a) {
        Order o = r.state.order(r.str("orderNumber"));
        if (o != null && o.uid != a.uid) {
            Member m = a.member(o.companyId);
            if (m == null || m.userType != 2) o = null;
        }
        if (o == null) throw new ApiError(4001, "订单不存在");
        return o;
    }

    private static Order payable(Req r) {
        Account a = r.user();
        Order o = r.state.order(r.str("orderNumber"));
        if (o == null || o.uid != a.uid) throw new ApiError(4001, "订单不存在");
        if (o.status != 1) throw new ApiError(4001, "订单不是待支付状态");
        return o;
    }

    /** ModelOrder of one order (user lists, reviews). */
    static Map<String, Object> order(State s, Order o) {
        Account a = s.user(o.uid);
        Member m = a.member(o.companyId);
        Line first = o.lines.get(0);
        return obj("order_id", o.orderId, "customer_name", a.name, "created_at", s.dayTime(o.created), "publish_at", o.date,
                "audit_name", auditName(o.auditStatus), "user_department", m == null ? "" : m.department,
                "menu_type", o.section, "company_id", o.companyId, "order_number", o.number, "order_status", o.status,
                "audit_status", o.auditStatus, "real_price", State.money(o.total), "pay_price", State.money(o.selfPay),
                "subsidy_price", State.money(o.subsidy), "total_subsidy", State.money(o.subsidy),
                "total_num", String.valueOf(o.units), "num", String.valueOf(o.units), "total_price", State.money(o.total),
                "total_pay_price", State.money(o.selfPay),
                "menu_name", first.name + (o.lines.size() > 1 ? "等" + o.lines.size() + "种" : ""),
                "menu_price", State.money(first.price));
    }

    static String auditName(int status) {
        return status == 1 ? "待审核" : status == 2 ? "审核通过" : status == 3 ? "审核不通过" : "";
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
