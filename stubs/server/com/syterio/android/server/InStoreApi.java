// Part of the stand-in for the app's API server: in-store outlets, favourites, barcode payment
// (with the outlet cashier's side for tests) and the user's in-store orders.
package com.syterio.android.server;

import static com.syterio.android.server.StandInServer.obj;

import com.syterio.android.server.StandInServer.ApiError;
import com.syterio.android.server.State.Account;
import com.syterio.android.server.State.Barcode;
import com.syterio.android.server.State.Business;
import com.syterio.android.server.State.Company;
import com.syterio.android.server.State.Member;
import com.syterio.android.server.State.OfflineOrder;
import com.syterio.android.server.State.Period;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class InStoreApi {
    private final StandInServer server;

    InStoreApi(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("company/offlineBusinessList", r -> {
            Account a = r.user();
            Member m = r.member(a);
            Company c = r.state.company(m.companyId);
            if (!c.offline) throw new ApiError(4001, "当前企业不支持到店消费");
            double[] here = lngLat(r.str("nowLngLat"));
            List<Business> outlets = new ArrayList<>();
            for (Business b : r.state.businesses.values()) {
                if ("outlet".equals(b.kind) && b.companies.contains(c.id) && !b.periods.isEmpty()
                        && b.name.contains(r.str("businessName"))) {
                    outlets.add(b);
                }
            }
            if (here != null) outlets.sort((x, y) -> Double.compare(distance(here, lngLat(x.bd09)), distance(here, lngLat(y.bd09))));
            List<Object> list = new ArrayList<>();
            for (Business b : outlets) {
                List<Object> periods = new ArrayList<>();
                for (Period p : b.periods) {
                    Map<String, Object> map = HomeApi.place(b, a);
                    map.put("distance", here == null ? "" : State.money(distance(here, lngLat(b.bd09))));
                    map.put("start_time", p.start);
                    map.put("end_time", p.end);
                    map.put("etime", p.end);
                    map.put("subsidyMoney", State.money(r.state.subsidy(c, p.section)));
                    map.put("mealType", r.state.mealType(c, m));
                    map.put("offline_meal_type", p.section);
                    map.put("limited", b.limited);
                    map.put("ordered", 0);
                    map.put("user_type", m.userType);
                    periods.add(map);
                }
                list.add(periods);
            }
            return list;
        });
        server.route("company/offlineBarcode", r -> {
            Account a = r.user();
            Member m = r.member(a);
            Business b = outlet(r.state, m.companyId, r.num("businessId", 0));
            if (b.isOpen != 1) throw new ApiError(4001, "售餐点今日休息");
            Barcode bc = new Barcode();
            do {
                bc.code = "28" + r.state.digits(16);
            } while (r.state.barcodes.containsKey(bc.code));
            bc.uid = a.uid;
            bc.companyId = m.companyId;
            bc.businessId = b.id;
            bc.created = r.state.now();
            bc.expires = bc.created + r.state.barcodeTtlSeconds * 1000L;
            r.state.barcodes.put(bc.code, bc);
            return obj("barcode", bc.code, "showbarcode", bc.code.replaceAll("(\\d{4})(?=\\d)", "$1 "));
        });
        server.route("company/offlineOrderStatus", r -> {
            Account a = r.user();
            Barcode bc = r.state.barcodes.get(r.str("barcode"));
            if (bc == null || bc.uid != a.uid) throw new ApiError(4001, "条形码无效");
            if ("paid".equals(bc.state)) {
                OfflineOrder o = offlineOrder(r.state, bc.orderNumber);
                return obj("barcode", bc.code, "barcode_order_number", o.number, "barcode_real_price", State.money(o.amount),
                        "business_name", r.state.business(o.businessId).name);
            }
            if ("failed".equals(bc.state)) throw new ApiError(4008, bc.message);
            if (r.state.now() > bc.expires) throw new ApiError(4007, "条形码已过期");
            throw new ApiError(4009, "等待付款");
        });
        server.route("user/collectBusiness", r -> {
            Account a = r.user();
            Business b = r.state.business(r.num("businessId", 0));
            if (b == null) throw new ApiError(4001, "售餐点不存在");
            // 1 collects; 2 (or 0) takes the favourite away.
            if (r.num("status", 0) == 1) b.collectedBy.add(a.uid);
            else b.collectedBy.remove(a.uid);
            return obj("is_collect", b.collectedBy.contains(a.uid) ? 1 : 0);
        });
        server.route("user/offlineOrderList", r -> {
            Account a = r.user();
            int companyId = r.num("companyId", 0);
            List<OfflineOrder> mine = new ArrayList<>();
            for (OfflineOrder o : r.state.offlineOrders) {
                if (o.uid == a.uid && (companyId <= 0 || o.companyId == companyId)) mine.add(o);
            }
            mine.sort((x, y) -> Long.compare(y.created, x.created));
            List<Object> list = new ArrayList<>();
            for (OfflineOrder o : r.page(mine)) {
                list.add(obj("company_id", o.companyId, "menu_type", o.section, "pay_type", o.payType,
                        "barcode_order_number", o.number, "business_name", r.state.business(o.businessId).name,
                        "barcode_real_price", State.money(o.amount), "created_at", r.state.dayTime(o.created)));
            }
            return list;
        });
        server.route("_test/cashierPay", r -> obj("message", cashierPay(r.str("barcode"), r.dbl("amount"), r.num("section", -1))));
    }

    /**
     * The cashier scans the barcode: the amount is paid from the user's balance of the barcode's
     * company. The meal section is the outlet's period now open (or its first one) unless given.
     * Returns what company/offlineOrderStatus will say.
     */
    String cashierPay(String code, double amount, int section) {
        State s = server.state;
        Barcode bc = s.barcodes.get(code);
        if (bc == null) return "条形码无效";
        if ("paid".equals(bc.state)) return "支付成功";
        if ("failed".equals(bc.state)) return bc.message;
        if (s.now() > bc.expires) return "条形码已过期";
        Business b = s.business(bc.businessId);
        if (section < 0) {
            LocalTime now = s.nowTime().toLocalTime();
            section = b.periods.get(0).section;
            for (Period p : b.periods) {
                if (!now.isBefore(LocalTime.parse(p.start)) && now.isBefore(LocalTime.parse(p.end))) section = p.section;
            }
        }
        String today = s.today().format(State.DAY);
        for (OfflineOrder o : s.offlineOrders) {
            if (o.uid == bc.uid && o.companyId == bc.companyId && o.date.equals(today) && o.section == section) {
                return fail(bc, "餐段已被使用");
            }
        }
        Member m = s.user(bc.uid).member(bc.companyId);
        if (m.balance < amount) return fail(bc, "余额不足");
        m.balance = State.round(m.balance - amount);
        OfflineOrder o = new OfflineOrder();
        o.uid = bc.uid;
        o.companyId = bc.companyId;
        o.businessId = b.id;
        o.date = today;
        o.section = section;
        o.amount = State.round(amount);
        o.created = s.now();
        o.number = s.number("DS", o.created);
        s.offlineOrders.add(o);
        s.log(bc.uid, bc.companyId, "102", amount, o.number, o.created);
        bc.state = "paid";
        bc.orderNumber = o.number;
        return "支付成功";
    }

    private static String fail(Barcode bc, String message) {
        bc.state = "failed";
        bc.message = message;
        return message;
    }

    private static Business outlet(State s, int companyId, int businessId) {
        Business b = s.business(businessId);
        if (b == null || !"outlet".equals(b.kind) || !b.companies.contains(companyId)) throw new ApiError(4001, "售餐点不存在");
        return b;
    }

    private static OfflineOrder offlineOrder(State s, String number) {
        for (OfflineOrder o : s.offlineOrders) {
            if (o.number.equals(number)) return o;
        }
        return null;
    }

    /** {lng, lat} from "lng,lat" (经度,纬度, as the app's API documents nowLngLat and as the outlets store theirs). */
    private static double[] lngLat(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Kilometres between two {lng, lat} points. */
    private static double distance(double[] p, double[] q) {
        if (p == null || q == null) return 0;
        double dLat = Math.toRadians(q[1] - p[1]);
        double dLng = Math.toRadians(q[0] - p[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(p[1])) * Math.cos(Math.toRadians(q[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
