// Part of the stand-in for the app's API server: the company manager's screens (personnel,
// company delivery and in-store orders, order reviews, take-meal records). The caller must have
// user_type 2 in the company, else code 1015 (which the app ignores).
package com.syterio.android.server;

import static com.syterio.android.server.StandInServer.obj;

import com.syterio.android.server.StandInServer.ApiError;
import com.syterio.android.server.StandInServer.Req;
import com.syterio.android.server.State.Account;
import com.syterio.android.server.State.Business;
import com.syterio.android.server.State.Company;
import com.syterio.android.server.State.Line;
import com.syterio.android.server.State.Member;
import com.syterio.android.server.State.OfflineOrder;
import com.syterio.android.server.State.Order;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

class ManagerApi {
    private final StandInServer server;

    ManagerApi(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("company/userList", r -> {
            Member me = r.manager(r.user());
            String name = r.str("name");
            List<Account> found = new ArrayList<>();
            for (Account a : r.state.accounts.values()) {
                if (a.member(me.companyId) != null && (a.name.contains(name) || a.phone.contains(name))) found.add(a);
            }
            List<Object> list = new ArrayList<>();
            for (Account a : r.page(found)) list.add(AccountApi.user(r.state, a, a.member(me.companyId)));
            return list;
        });
        server.route("company/userDetail", r -> {
            Member me = r.manager(r.user());
            Account a = r.state.user(r.num("userId", 0));
            if (a == null || a.member(me.companyId) == null) throw new ApiError(4001, "员工不存在");
            return AccountApi.user(r.state, a, a.member(me.companyId));
        });
        server.route("company/userSave", this::save);
        server.route("company/resetUserPass", r -> {
            Account me = r.user();
            Account a = r.state.user(r.num("userId", 0));
            boolean allowed = false;
            for (Member m : me.members) {
                if (m.userType == 2 && a != null && a.member(m.companyId) != null) allowed = true;
            }
            if (!allowed) throw new ApiError(1015, "没有权限访问");
            a.password = State.DEFAULT_PASSWORD;
            a.modifyPass = 2;
            return obj();
        });
        server.route("company/onlineOrderList", r -> {
            Member me = r.manager(r.user());
            Map<String, List<Order>> days = new TreeMap<>((x, y) -> y.compareTo(x));
            for (Order o : r.state.orders) {
                if (o.companyId == me.companyId && o.status != 4) days.computeIfAbsent(o.date, k -> new ArrayList<>()).add(o);
            }
            List<Object> list = new ArrayList<>();
            for (String day : r.page(new ArrayList<>(days.keySet()))) {
                double subsidy = 0, pay = 0, total = 0;
                for (Order o : days.get(day)) {
                    subsidy += o.subsidy;
                    pay += o.selfPay;
                    total += o.total;
                }
                list.add(obj("publish_at", day, "company_id", me.companyId, "total_num", String.valueOf(days.get(day).size()),
                        "total_subsidy", State.money(subsidy), "total_pay_price", State.money(pay), "total_price", State.money(total)));
            }
            return list;
        });
        server.route("company/onlineOrderDetail", r -> {
            Member me = r.manager(r.user());
            Company c = r.state.company(me.companyId);
            List<Order> found = new ArrayList<>();
            for (Order o : r.state.orders) {
                if (o.companyId == c.id && o.status != 4 && o.date.equals(r.str("date"))
                        && matches(r, r.state.user(o.uid), o.lines.get(0).businessId, o.section)) {
                    found.add(o);
                }
            }
            found.sort((x, y) -> Long.compare(y.created, x.created));
            int units = 0;
            double total = 0, subsidy = 0, self = 0, balance = 0;
            for (Order o : found) {
                units += o.units;
                total += o.total;
                subsidy += o.subsidy;
                self += o.selfPay;
                balance += o.balancePay;
            }
            List<Object> rows = new ArrayList<>();
            for (Order o : r.page(found)) {
                StringBuilder names = new StringBuilder();
                for (Line l : o.lines) names.append(names.length() == 0 ? "" : "、").append(l.name).append('x').append(l.num);
                rows.add(row(r.state, o.uid, c.id, names.toString(), o.number, o.total, o.section, o.created, o.units,
                        o.status, o.payType, o.lines.get(0).businessName));
            }
            return detail(r.state, c, "canteen", obj("total_num", units, "total_price", State.money(total),
                    "total_subsidy", State.money(subsidy), "audit_status", 0, "balance_pay_price", State.money(balance),
                    "self_pay_price", State.money(self), "audit_date", "", "refuse_reasion", ""), rows);
        });
        server.route("company/offlineOrderList", r -> {
            Member me = r.manager(r.user());
            Map<String, List<OfflineOrder>> days = new TreeMap<>((x, y) -> y.compareTo(x));
            for (OfflineOrder o : r.state.offlineOrders) {
                if (o.companyId == me.companyId) days.computeIfAbsent(o.date, k -> new ArrayList<>()).add(o);
            }
            List<Object> list = new ArrayList<>();
            for (String day : r.page(new ArrayList<>(days.keySet()))) {
                double total = 0;
                for (OfflineOrder o : days.get(day)) total += o.amount;
                list.add(obj("publish_at", day, "company_id", me.companyId, "total_num", String.valueOf(days.get(day).size()),
                        "total_price", State.money(total), "total_pay_price", State.money(total), "total_subsidy", "0.00"));
            }
            return list;
        });
        server.route("company/offlineOrderDetail", r -> {
            Member me = r.manager(r.user());
            Company c = r.state.company(me.companyId);
            List<OfflineOrder> found = new ArrayList<>();
            for (OfflineOrder o : r.state.offlineOrders) {
                if (o.companyId == c.id && o.date.equals(r.str("date")) && matches(r, r.state.user(o.uid), o.businessId, o.section)) {
                    found.add(o);
                }
            }
            found.sort((x, y) -> Long.compare(y.created, x.created));
            double total = 0;
            for (OfflineOrder o : found) total += o.amount;
            List<Object> rows = new ArrayList<>();
            for (OfflineOrder o : r.page(found)) {
                rows.add(row(r.state, o.uid, c.id, r.state.sectionName(c, o.section), o.number, o.amount, o.section, o.created, 1,
                        14, o.payType, r.state.business(o.businessId).name));
            }
            return detail(r.state, c, "outlet", obj("total_num", found.size(), "total_price", State.money(total),
                    "total_subsidy", "0.00", "audit_status", 0, "balance_pay_price", State.money(total),
                    "self_pay_price", State.money(total), "audit_date", "", "refuse_reasion", ""), rows);
        });
        server.route("company/authorityOrderList", r -> {
            Member me = r.manager(r.user());
            Company c = r.state.company(me.companyId);
            Map<String, int[]> groups = new TreeMap<>((x, y) -> y.substring(0, 10).equals(x.substring(0, 10))
                    ? x.compareTo(y) : y.compareTo(x));
            for (Order o : reviewed(r.state, c, o -> true)) {
                groups.computeIfAbsent(o.date + "/" + o.section, k -> new int[4])[o.auditStatus]++;
            }
            List<Object> list = new ArrayList<>();
            for (String key : r.page(new ArrayList<>(groups.keySet()))) {
                int[] n = groups.get(key);
                list.add(obj("publish_at", key.substring(0, 10), "menu_type", Integer.parseInt(key.substring(11)),
                        "total_num", String.valueOf(n[1] + n[2] + n[3]), "total_num_audit1", n[1],
                        "total_num_audit2", n[2], "total_num_audit3", n[3], "statement_date", c.auditDeadline));
            }
            return list;
        });
        server.route("company/authorityOrderDetail", r -> {
            Member me = r.manager(r.user());
            Company c = r.state.company(me.companyId);
            int section = r.num("mealSection", -1);
            int audit = r.num("auditStatus", -1);
            List<Order> found = reviewed(r.state, c, o -> o.date.equals(r.str("date")) && (section <= 0 || o.section == section)
                    && (audit <= 0 || o.auditStatus == audit));
            found.sort((x, y) -> Long.compare(y.created, x.created));
            double total = 0;
            for (Order o : found) total += o.total;
            List<Object> list = new ArrayList<>();
            for (Order o : r.page(found)) list.add(OrderApi.order(r.state, o));
            return obj("orderData", list, "orderStat", obj("total_num", found.size(), "total_price", State.money(total)));
        });
        server.route("company/authorityOrder", r -> {
            Member me = r.manager(r.user());
            Company c = r.state.company(me.companyId);
            int audit = r.num("auditStatus", 0);
            String reason = r.str("refuseReasion");
            if (audit != 2 && audit != 3) throw new ApiError(4001, "审核状态不正确");
            if (audit == 3 && reason.isEmpty()) throw new ApiError(4001, "请输入拒绝原因");
            List<Order> picked = new ArrayList<>();
            for (String id : r.str("orderId").split(",")) {
                Order found = null;
                for (Order o : r.state.orders) {
                    if (o.orderId.equals(id.trim()) && o.companyId == c.id) found = o;
                }
                if (found == null) throw new ApiError(4001, "订单不存在");
                if (found.auditStatus != 1 || found.status == 4) throw new ApiError(4001, "订单已审核");
                if (!c.auditDeadline.isEmpty() && r.state.nowTime().isAfter(
                        LocalDateTime.parse(found.date + " " + c.auditDeadline, State.DAY_TIME))) {
                    throw new ApiError(4001, "已过审核时间");
                }
                picked.add(found);
            }
            for (Order o : picked) {
                o.auditStatus = audit;
                o.auditDate = r.state.dayTime(r.state.now());
                if (audit == 3) {
                    o.refuseReason = reason;
                    r.state.cancel(o);
                }
            }
            return obj();
        });
        server.route("company/diningcodeOrderList", r -> {
            Member me = r.manager(r.user());
            String from = r.str("bdate");
            String to = r.str("edate");
            Map<String, int[]> days = new TreeMap<>((x, y) -> y.compareTo(x));
            for (Order o : r.state.orders) {
                if (o.companyId == me.companyId && o.diningcode != null && o.diningcodeStatus > 0 && o.status != 4
                        && (from.isEmpty() || o.date.compareTo(from) >= 0) && (to.isEmpty() || o.date.compareTo(to) <= 0)) {
                    days.computeIfAbsent(o.date, k -> new int[3])[o.diningcodeStatus]++;
                }
            }
            List<Object> list = new ArrayList<>();
            for (String day : r.page(new ArrayList<>(days.keySet()))) {
                int[] n = days.get(day);
                list.add(obj("publish_at", day, "total_num", n[1] + n[2], "total_num_dining1", n[1], "total_num_dining2", n[2]));
            }
            return obj("orderData", list);
        });
        server.route("company/diningcodeOrderDetail", r -> {
            Member me = r.manager(r.user());
            Company c = r.state.company(me.companyId);
            int section = r.num("mealSection", 0);
            int status = r.num("diningcodeStatus", 0);
            List<Order> found = new ArrayList<>();
            for (Order o : r.state.orders) {
                Account a = r.state.user(o.uid);
                Member m = a.member(c.id);
                if (o.companyId == c.id && o.diningcode != null && o.diningcodeStatus > 0 && o.status != 4
                        && o.date.equals(r.str("date")) && a.name.contains(r.str("customerName"))
                        && (r.str("department").isEmpty() || m != null && m.department.equals(r.str("department")))
                        && o.lines.get(0).businessName.contains(r.str("businessName"))
                        && (section <= 0 || o.section == section) && (status <= 0 || o.diningcodeStatus == status)) {
                    found.add(o);
                }
            }
            List<Object> rows = new ArrayList<>();
            for (Order o : r.page(found)) {
                Map<String, Object> code = MeApi.takeCode(r.state, o, "");
                rows.add(obj("customer_name", code.get("customer_name"), "user_department", code.get("user_department"),
                        "business_name", code.get("business_name"), "diningcode_status", o.diningcodeStatus,
                        "menu_type", o.section, "menuInfo", code.get("menu_info")));
            }
            return obj("orderStat", obj("total_dining", found.size()), "orderData", rows,
                    "initMealSection", sections(c), "initDepartmentList", departments(r.state, c),
                    "initStatusList", obj("1", "未取餐", "2", "已取餐"));
        });
        server.route("company/diningcodeCompanyList", r -> {
            Account a = r.user();
            List<Object> list = new ArrayList<>();
            for (Business b : r.state.businesses.values()) {
                for (Member m : a.members) {
                    if (m.userType == 2 && b.companies.contains(m.companyId) && "canteen".equals(b.kind)) {
                        list.add(HomeApi.place(b, a));
                        break;
                    }
                }
            }
            return list;
        });
    }

    private Object save(Req r) {
        Member me = r.manager(r.user());
        Company c = r.state.company(me.companyId);
        String name = r.str("name");
        String phone = r.str("phone");
        String email = r.str("email");
        String meals = r.str("mealSection");
        int bill = r.num("billCompanyId", -1);
        if (name.isEmpty()) throw new ApiError(4001, "请输入姓名");
        if (phone.isEmpty() && email.isEmpty()) throw new ApiError(4001, "手机号或邮箱必须填写一个");
        if (!phone.isEmpty() && !phone.matches("1\\d{10}")) throw new ApiError(4001, "请输入正确的手机号");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(4001, "请输入正确的邮箱");
        if (!meals.isEmpty() && !meals.matches("[1-4](,[1-4])*")) throw new ApiError(4001, "餐别不正确");
        if (bill > 0 && bill != c.id && !c.relations.contains(bill)) throw new ApiError(4001, "结算公司不存在");
        Account byPhone = phone.isEmpty() ? null : r.state.user(phone);
        Account byEmail = email.isEmpty() ? null : r.state.user(email);
        int userId = r.num("userId", 0);
        Account a;
        Member m;
        if (userId > 0) {
            a = r.state.user(userId);
            m = a == null ? null : a.member(c.id);
            if (m == null) throw new ApiError(4001, "员工不存在");
            if (byPhone != null && byPhone != a) throw new ApiError(4001, "该手机号已被使用");
            if (byEmail != null && byEmail != a) throw new ApiError(4001, "该邮箱已被使用");
            a.name = name;
            a.phone = phone;
            a.email = email;
        } else {
            if (byPhone != null && byEmail != null && byPhone != byEmail) throw new ApiError(4001, "该邮箱已被使用");
            a = byPhone != null ? byPhone : byEmail;
            if (a != null && a.member(c.id) != null) throw new ApiError(4001, "该员工已存在");
            if (a == null) {
                a = new Account();
                a.uid = r.state.nextUid++;
                a.name = name;
                a.phone = phone;
                a.email = email;
                a.password = State.DEFAULT_PASSWORD;
                a.modifyPass = 2;
                r.state.accounts.put(a.uid, a);
            }
            m = new Member();
            m.companyId = c.id;
            a.members.add(m);
        }
        m.department = r.str("department");
        m.userType = r.num("userType", 1) == 2 ? 2 : 1;
        m.userStatus = r.num("userStatus", 1) == 1 ? 1 : 0;
        // An edit that leaves the meals or the billing company unpicked (empty, -1) keeps them.
        if (userId == 0 || !meals.isEmpty()) m.meals = meals;
        if (userId == 0 || bill >= 0) m.billCompanyId = Math.max(0, bill);
        return obj("user_id", a.uid);
    }

    /** Orders under review of a company: pending or approved and not cancelled, or rejected. */
    private static List<Order> reviewed(State s, Company c, Predicate<Order> filter) {
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders) {
            if (c.audit && o.companyId == c.id && o.auditStatus > 0 && (o.status != 4 || o.auditStatus == 3) && filter.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    /** The filters of the company order details: business, meal section and department, or a name. */
    private static boolean matches(Req r, Account a, int businessId, int section) {
        Member m = a.member(r.num("companyId", 0));
        int business = r.num("businessId", 0);
        String meal = r.str("mealSection");
        return (business <= 0 || business == businessId)
                && (meal.isEmpty() || "0".equals(meal) || meal.equals(String.valueOf(section)))
                && (r.str("department").isEmpty() || m != null && m.department.equals(r.str("department")))
                && a.name.contains(r.str("name"));
    }

    /** ModelOrderOnlineDetail. */
    private static Map<String, Object> row(State s, int uid, int companyId, String menu, String number, double price,
                                           int section, long created, int units, int status, int payType, String business) {
        Account a = s.user(uid);
        Member m = a.member(companyId);
        return obj("menu_name", menu, "order_number", number, "menu_price", State.money(price), "menu_type", section,
                "real_price", State.money(price), "created_at", s.dayTime(created), "menu_num", String.valueOf(units),
                "department", m == null ? "" : m.department, "order_status", status, "pay_type", payType,
                "business_name", business, "customer_name", a.name);
    }

    /** ModelOrderOnline. */
    private static Map<String, Object> detail(State s, Company c, String kind, Map<String, Object> stat, List<Object> rows) {
        List<Object> businesses = new ArrayList<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Business b : s.businesses.values()) {
            if (kind.equals(b.kind) && b.companies.contains(c.id)) {
                businesses.add(obj("business_id", b.id, "business_name", b.name, "business_logo", b.logo,
                        "business_address", b.address, "is_open", b.isOpen));
                names.put(String.valueOf(b.id), b.name);
            }
        }
        return obj("statData", stat, "detailData", rows, "businessData", businesses, "initBusinessList", names,
                "initMealSection", sections(c), "initDepartmentList", departments(s, c));
    }

    private static Map<String, String> sections(Company c) {
        Map<String, String> map = new LinkedHashMap<>();
        for (State.Section sec : c.sections) map.put(String.valueOf(sec.id), sec.name);
        return map;
    }

    private static Map<String, String> departments(State s, Company c) {
        Map<String, String> map = new TreeMap<>();
        for (Account a : s.accounts.values()) {
            Member m = a.member(c.id);
            if (m != null && !m.department.isEmpty()) map.put(m.department, m.department);
        }
        return map;
    }
}
