// Part of the stand-in for the app's API server: log in and out, passwords, the user's profile
// and companies, app version and company skin.
package com.syterio.android.server;

import static com.syterio.android.server.StandInServer.obj;

import com.syterio.android.server.StandInServer.ApiError;
import com.syterio.android.server.State.Account;
import com.syterio.android.server.State.Company;
import com.syterio.android.server.State.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AccountApi {
    private final StandInServer server;

    AccountApi(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("user/login", this::login);
        server.route("user/modifyPassTip", r -> {
            Account a = r.user();
            // 2 = do not remind again; 1 = remind next time.
            if (r.num("type", 1) == 2) a.modifyPass = 0;
            return obj();
        });
        server.route("user/setPasswd", r -> {
            Account a = r.user();
            String oldPass = r.str("oldPass");
            String newPass = r.str("newPass");
            if (oldPass.isEmpty() || newPass.isEmpty()) throw new ApiError(4002, "密码不能为空");
            if (!oldPass.equals(a.password)) throw new ApiError(4005, "原密码不正确");
            if (newPass.length() < 6) throw new ApiError(4002, "新密码至少6位");
            a.password = newPass;
            a.modifyPass = 0;
            a.token = "";
            return obj();
        });
        server.route("user/loginOut", r -> {
            r.user().token = "";
            return obj();
        });
        server.route("user/baseInfo", r -> {
            Account a = r.user();
            return user(r.state, a, r.has("companyId") ? r.member(a) : null);
        });
        server.route("company/lists", r -> {
            Account a = r.user();
            String name = r.str("companyName");
            List<Object> list = new ArrayList<>();
            for (Member m : a.members) {
                Company c = r.state.company(m.companyId);
                if (c.name.contains(name)) list.add(company(c, m));
            }
            return list;
        });
        server.route("company/relationList", r -> {
            Member m = r.member(r.user());
            Company own = r.state.company(m.companyId);
            String name = r.str("companyName");
            List<Object> list = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();
            ids.add(own.id);
            ids.addAll(own.relations);
            for (int id : ids) {
                Company c = r.state.company(id);
                if (c != null && c.name.contains(name)) list.add(company(c, null));
            }
            return list;
        });
        // Asked on the login screen too, so it needs no login.
        server.route("home/appVersion", r -> {
            State.Version v = r.state.version;
            return obj("app_name", v.app_name, "app_version", v.app_version, "update_content", v.update_content,
                    "package_url", server.baseUrl() + "download/app-" + v.app_version + ".apk",
                    "force_update", v.force_update);
        });
        server.route("home/skin", r -> {
            r.user();
            Company c = r.state.company(r.num("companyId", 0));
            if (c == null || c.skin == null) throw new ApiError(4001, "企业不存在");
            return obj("name", c.skin.name, "version", c.skin.version,
                    "fileurl", server.baseUrl() + "skin/" + c.skin.name + "-" + c.skin.version + ".skin");
        });
        server.route("_test/appVersion", r -> {
            server.setAppVersion(r.str("version"), r.num("force", 0));
            return obj();
        });
    }

    private Object login(StandInServer.Req r) {
        String account = r.str("phone");
        String password = r.params.getOrDefault("passwd", "");
        Account a = account.isEmpty() ? null : r.state.user(account);
        if (password.isEmpty() || (a == null && !account.matches("1\\d{10}") && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            throw new ApiError(4002, "用户账号格式不正确");
        }
        if (a == null) throw new ApiError(4004, "用户账号不存在");
        if (!password.equals(a.password)) throw new ApiError(4005, "用户密码不正确");
        if (a.locked) throw new ApiError(4006, "用户被锁定，请联系管理员");
        a.token = UUID.randomUUID().toString().replace("-", "");
        return user(r.state, a, null);
    }

    /** ModelUser. With a membership, the company's balance, role and flags; else the first company's. */
    static Map<String, Object> user(State s, Account a, Member m) {
        boolean forCompany = m != null;
        if (m == null && !a.members.isEmpty()) m = a.members.get(0);
        Company c = m == null ? null : s.company(m.companyId);
        boolean authority = false;
        for (Member each : a.members) {
            if ((!forCompany || each == m) && each.userType == 2 && s.company(each.companyId).audit) authority = true;
        }
        Company bill = m == null ? null : s.company(m.billCompanyId);
        return obj("user_id", a.uid, "uid", a.uid,
                "user_status", m == null ? 1 : m.userStatus,
                "user_type", m == null ? 1 : m.userType,
                "user_department", m == null ? "" : m.department,
                "user_available_meal", m == null ? "" : m.meals,
                "token", a.token, "name", a.name, "phone", a.phone, "email", a.email,
                "user_balance", m == null ? 0.0 : m.balance,
                "order_notify", a.allOrderNotify, "meal_arrive_notify", a.mealArriveNotify,
                "other_notify", a.otherNotify, "tableware_status", a.tableware,
                "bill_company_id", bill == null ? 0 : bill.id,
                "bill_company_name", bill == null ? "" : bill.name,
                "show_diningcode", c == null ? 0 : c.showDiningcode,
                "is_showmall", c == null ? 0 : c.showMall,
                "modifyPass", a.modifyPass,
                "is_evaluate", c == null ? 0 : c.evaluate,
                "showBanner", c == null ? 0 : c.showBanner,
                "is_show_authority", authority ? 2 : 0);
    }

    /** ModelCompany; without a membership (relation list) the user fields are zero. */
    static Map<String, Object> company(Company c, Member m) {
        return obj("company_id", c.id, "user_type", m == null ? 0 : m.userType,
                "user_balance", m == null ? 0.0 : m.balance, "company_name", c.name,
                "user_freeze_balance", State.money(m == null ? 0 : m.freeze), "is_show_freeze", c.showFreeze);
    }
}
