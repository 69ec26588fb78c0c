// Part of the stand-in for the app's API server: the home tab (banners, announcements,
// reservation dates, meal sections, canteens) and the canteen menus.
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
import com.syterio.android.server.State.Section;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {
    private final StandInServer server;

    HomeApi(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("home/banner", r -> {
            r.user();
            List<Object> list = new ArrayList<>();
            for (State.Banner b : r.state.banners) {
                if (b.type.equals(r.str("type")) && b.platform.equals(r.str("platform"))) list.add(obj("imgurl", b.imgurl));
            }
            return list;
        });
        server.route("home/announcement", r -> {
            Member m = r.member(r.user());
            List<Object> list = new ArrayList<>();
            for (State.Notice n : r.state.notices) {
                if ((n.companyId == 0 || n.companyId == m.companyId) && n.platform.equals(r.str("platform"))) {
                    list.add(obj("content", n.content));
                }
            }
            return list;
        });
        server.route("company/reserveDate", r -> dates(r.state, r.state.company(r.member(r.user()).companyId)));
        server.route("company/mealSection", r -> {
            Member m = r.member(r.user());
            Company c = r.state.company(m.companyId);
            String date = r.str("reserveDate");
            if (!dates(r.state, c).contains(date)) throw new ApiError(4001, "该日期不可预订");
            Map<String, String> map = new LinkedHashMap<>();
            List<String> meals = Arrays.asList(m.meals.split(","));
            for (Section s : c.sections) {
                if (meals.contains(String.valueOf(s.id)) && !closed(r.state, c, date, s.id)) map.put(String.valueOf(s.id), s.name);
            }
            return map;
        });
        server.route("company/businessList", r -> {
            Account a = r.user();
            Member m = r.member(a);
            Company c = r.state.company(m.companyId);
            String date = r.str("reserveDate");
            int section = r.num("mealSection", 0);
            List<Object> list = new ArrayList<>();
            for (Business b : canteens(r.state, c, date, section)) {
                list.add(business(r.state, b, c, m, a, date, section));
            }
            return list;
        });
        server.route("company/businessMenuHot", r -> {
            Menu menu = menu(r);
            List<Dish> hot = new ArrayList<>();
            for (Dish d : menu.business.dishes) {
                if (d.hot && d.sections.contains(menu.section)) hot.add(d);
            }
            hot.sort((x, y) -> sold(r.state, y) - sold(r.state, x));
            List<Object> list = new ArrayList<>();
            for (Dish d : hot) list.add(commodity(menu, d));
            return list;
        });
        server.route("company/businessMenuList", r -> {
            Menu menu = menu(r);
            Map<String, String> categories = new LinkedHashMap<>();
            Map<String, List<Object>> dishes = new LinkedHashMap<>();
            for (State.Category cat : menu.business.categories) {
                List<Object> list = new ArrayList<>();
                for (Dish d : menu.business.dishes) {
                    if (d.categoryId == cat.id && d.sections.contains(menu.section)) list.add(commodity(menu, d));
                }
                if (!list.isEmpty()) {
                    categories.put(String.valueOf(cat.id), cat.name);
                    dishes.put(String.valueOf(cat.id), list);
                }
            }
            return obj("businessInfo", business(r.state, menu.business, menu.company, menu.member, menu.user, menu.date, menu.section),
                    "menuCategory", categories, "menuList", dishes);
        });
    }

    static List<String> dates(State s, Company c) {
        List<String> list = new ArrayList<>();
        for (int day : c.reserveDays) list.add(s.today().plusDays(day).format(State.DAY));
        return list;
    }

    /** Ordering for a day closes at the section's etime on that day. */
    static boolean closed(State s, Company c, String date, int section) {
        LocalDate day = LocalDate.parse(date, State.DAY);
        if (day.isBefore(s.today())) return true;
        Section sec = s.section(c, section);
        if (sec == null) return true;
        return day.equals(s.today()) && s.nowTime().toLocalTime().isAfter(LocalTime.parse(sec.etime));
    }

    /** The canteens serving a company on a day and meal section. */
    static List<Business> canteens(State s, Company c, String date, int section) {
        List<Business> list = new ArrayList<>();
        String weekDay;
        try {
            weekDay = String.valueOf(LocalDate.parse(date, State.DAY).getDayOfWeek().getValue());
        } catch (RuntimeException e) {
            return list;
        }
        for (Business b : s.businesses.values()) {
            if (!"canteen".equals(b.kind) || !b.companies.contains(c.id)) continue;
            if (!Arrays.asList(b.openDay.split(",")).contains(weekDay)) continue;
            for (Dish d : b.dishes) {
                if (d.sections.contains(section)) {
                    list.add(b);
                    break;
                }
            }
        }
        return list;
    }

    /** ModelBusiness of a canteen for a day and meal section, as this user sees it. */
    static Map<String, Object> business(State s, Business b, Company c, Member m, Account a, String date, int section) {
        Section sec = s.section(c, section);
        boolean ordered = false;
        for (Order o : s.orders) {
            if (o.uid == a.uid && o.companyId == c.id && o.date.equals(date) && o.section == section && o.status != 4
                    && o.lines.get(0).businessId == b.id) {
                ordered = true;
            }
        }
        Map<String, Object> map = place(b, a);
        map.put("start_time", sec == null ? "" : sec.start);
        map.put("end_time", sec == null ? "" : sec.end);
        map.put("etime", sec == null ? "" : sec.etime);
        map.put("subsidyMoney", State.money(s.subsidy(c, section)));
        map.put("mealType", s.mealType(c, m));
        map.put("offline_meal_type", 0);
        map.put("limited", b.limited);
        map.put("ordered", ordered ? 1 : 0);
        map.put("user_type", m.userType);
        return map;
    }

    /** The ModelBusiness fields of the place itself. */
    static Map<String, Object> place(Business b, Account a) {
        return obj("business_id", b.id, "business_name", b.name, "business_address", b.address,
                "business_info", b.info, "business_logo", b.logo, "business_lnglat", b.bd09, "distance", "",
                "is_open", b.isOpen, "open_day", b.openDay, "is_collect", b.collectedBy.contains(a.uid) ? 1 : 0,
                "bd09_business_lnglat", b.bd09, "gcj02_business_lnglat", b.gcj02, "wgs84_business_lnglat", b.wgs84);
    }

    static class Menu {
        Account user;
        Member member;
        Company company;
        Business business;
        String date;
        int section;
        List<CartLine> cart;
    }

    private static Menu menu(Req r) {
        Menu menu = new Menu();
        menu.user = r.user();
        menu.member = r.member(menu.user);
        menu.company = r.state.company(menu.member.companyId);
        menu.date = r.str("reserveDate");
        menu.section = r.num("mealSection", 0);
        menu.business = r.state.business(r.num("businessId", 0));
        if (menu.business == null || !canteens(r.state, menu.company, menu.date, menu.section).contains(menu.business)) {
            throw new ApiError(4001, "该餐厅当前餐段不可预订");
        }
        menu.cart = r.state.cartOf(menu.user.uid, menu.company.id, menu.date, menu.section);
        return menu;
    }

    private static int sold(State s, Dish d) {
        int n = 0;
        for (Order o : s.orders) {
            if (o.status == 4) continue;
            for (State.Line l : o.lines) {
                if (l.dishId == d.id) n += l.num;
            }
        }
        return n;
    }

    /** ModelCommodity of a dish, with the quantity this user has in the cart. */
    private static Map<String, Object> commodity(Menu menu, Dish d) {
        CartLine line = null;
        for (CartLine l : menu.cart) {
            if (l.dishId == d.id) line = l;
        }
        return obj("id", d.id, "menu_id", d.menuId, "menu_name", d.name, "menu_image", d.image,
                "menu_describe", d.describe, "menu_price", State.money(d.price), "company_price", State.money(d.companyPrice),
                "menu_num", 1, "num", line == null ? 0 : line.num, "business_name", menu.business.name,
                "sCardId", line == null ? 0 : line.id, "category_id", d.categoryId,
                "category_name", menu.business.categoryName(d.categoryId));
    }
}
