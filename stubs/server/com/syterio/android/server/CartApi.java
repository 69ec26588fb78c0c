// Part of the stand-in for the app's API server: the shopping cart (per user, company, day and
// meal section), its totals and the checks made before an order, and the delivery addresses.
package com.syterio.android.server;

import static com.syterio.android.server.StandInServer.obj;

import com.syterio.android.server.StandInServer.ApiError;
import com.syterio.android.server.StandInServer.Req;
import com.syterio.android.server.State.Account;
import com.syterio.android.server.State.Business;
import com.syterio.android.server.State.CartLine;
import com.syterio.android.server.State.Company;
import com.syterio.android.server.State.Dish;
import com.syterio.android.server.State.Member;
import com.syterio.android.server.State.Order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CartApi {
    private final StandInServer server;

    CartApi(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("user/shoppingCart", r -> {
            Account a = r.user();
            Member m = r.member(a);
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (CartLine l : r.state.cartOf(a.uid, m.companyId, r.str("reserveDate"), r.num("mealSection", 0))) {
                Business b = r.state.business(l.businessId);
                Dish d = b.dish(l.dishId);
                groups.computeIfAbsent(String.valueOf(b.id), k -> new ArrayList<>()).add(obj("id", l.id, "cookId", d.id,
                        "menu_id", d.menuId, "menu_name", d.name, "price", State.money(d.companyPrice), "num", l.num,
                        "cookbook_id", d.id, "business_name", b.name, "business_id", String.valueOf(b.id)));
            }
            return groups;
        });
        server.route("user/addScMenu", r -> {
            Account a = r.user();
            Member m = r.member(a);
            Company c = r.state.company(m.companyId);
            String date = r.str("reserveDate");
            int section = r.num("mealSection", 0);
            int num = Math.max(1, r.num("num", 1));
            Dish d = r.state.findDish(r.num("cookId", 0));
            if (d == null || d.menuId != r.num("menuId", d.menuId)) throw new ApiError(4001, "餐品不存在");
            Business b = r.state.businessOf(d);
            if (!HomeApi.canteens(r.state, c, date, section).contains(b) || !d.sections.contains(section)
                    || !HomeApi.dates(r.state, c).contains(date)) {
                throw new ApiError(4001, "该餐品当前餐段不可预订");
            }
            if (b.isOpen != 1) throw new ApiError(4001, "餐厅已打烊");
            if (HomeApi.closed(r.state, c, date, section)) throw new ApiError(4001, "已超过预定截止时间");
            List<CartLine> cart = r.state.cartOf(a.uid, c.id, date, section);
            int units = 0;
            CartLine line = null;
            for (CartLine l : cart) {
                if (l.businessId == b.id) units += l.num;
                if (l.dishId == d.id) line = l;
            }
            if (b.limited != 0 && units + num > b.limited) throw new ApiError(4011, d.name + " 已超过单品点餐数量");
            if (line == null) {
                line = new CartLine();
                line.id = r.state.nextCartId++;
                line.uid = a.uid;
                line.companyId = c.id;
                line.date = date;
                line.section = section;
                line.businessId = b.id;
                line.dishId = d.id;
                line.menuId = d.menuId;
                r.state.cart.add(line);
            }
            line.num += num;
            return String.valueOf(line.id);
        });
        server.route("user/updateScart", r -> {
            Account a = r.user();
            CartLine line = null;
            for (CartLine l : r.state.cart) {
                if (l.id == r.num("sCartId", 0) && l.uid == a.uid) line = l;
            }
            if (line == null) throw new ApiError(4001, "购物车中没有该餐品");
            int num = r.num("num", 1);
            // type 0 deletes the line, 1 sets the quantity, 2 takes num units off.
            int type = r.num("type", 2);
            line.num = type == 0 ? 0 : type == 1 ? num : line.num - Math.max(1, num);
            if (line.num <= 0) r.state.cart.remove(line);
            return String.valueOf(Math.max(0, line.num));
        });
        server.route("user/emptyScart", r -> {
            Account a = r.user();
            Member m = r.member(a);
            List<CartLine> lines = r.state.cartOf(a.uid, m.companyId, r.str("reserveDate"), r.num("mealSection", 0));
            r.state.cart.removeAll(lines);
            return String.valueOf(lines.size());
        });
        server.route("user/sCartAction", r -> {
            Totals t = totals(r, 4006);
            return obj("totalNum", t.units, "totalPrice", State.money(t.total), "totalSubsidy", State.money(t.subsidy),
                    "totalRealPrice", State.money(t.total - Math.min(t.subsidy, t.total)),
                    "cyMealType", String.valueOf(t.mealType), "publishDay", t.date);
        });
        server.route("user/deliverAddress", r -> {
            Member m = r.member(r.user());
            List<Object> list = new ArrayList<>();
            for (State.Address ad : r.state.company(m.companyId).addresses) {
                list.add(obj("id", ad.id, "consignee_address", ad.address));
            }
            return list;
        });
    }

    static class Totals {
        Account user;
        Member member;
        Company company;
        String date;
        int section;
        List<CartLine> lines;
        int units;
        double total;
        /** The meal standard for meal type 1, else the subsidy that applies. */
        double subsidy;
        int mealType;
    }

    /** The cart's totals, or the reason it cannot be ordered (with the given code). */
    static Totals totals(Req r, int code) {
        Totals t = new Totals();
        t.user = r.user();
        t.member = r.member(t.user);
        t.company = r.state.company(t.member.companyId);
        t.date = r.str("reserveDate");
        t.section = r.num("mealSection", 0);
        t.lines = r.state.cartOf(t.user.uid, t.company.id, t.date, t.section);
        t.mealType = r.state.mealType(t.company, t.member);
        if (t.lines.isEmpty()) throw new ApiError(code, "购物车为空，请先选择餐品");
        if (t.member.userStatus != 1) throw new ApiError(code, "您没有订餐权限，请联系管理员");
        if (!Arrays.asList(t.member.meals.split(",")).contains(String.valueOf(t.section))) {
            throw new ApiError(code, "您没有该餐段的订餐权限");
        }
        if (!HomeApi.dates(r.state, t.company).contains(t.date) || HomeApi.closed(r.state, t.company, t.date, t.section)) {
            throw new ApiError(code, "已超过预定截止时间");
        }
        if (t.mealType == 1) {
            for (Order o : r.state.orders) {
                if (o.uid == t.user.uid && o.companyId == t.company.id && o.date.equals(t.date) && o.section == t.section
                        && o.status != 4) {
                    throw new ApiError(code, "您已预订过该餐段");
                }
            }
        }
        for (CartLine l : t.lines) {
            t.units += l.num;
            t.total = State.round(t.total + r.state.business(l.businessId).dish(l.dishId).companyPrice * l.num);
        }
        double standard = r.state.subsidy(t.company, t.section);
        t.subsidy = t.mealType == 1 ? standard : Math.min(standard, t.total);
        return t;
    }
}
