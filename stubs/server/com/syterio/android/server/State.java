// Part of the stand-in for the app's API server: the state it keeps in memory, seeded from
// seed.json (on the class path beside this file). Dates in the seed are day offsets from today.
package com.syterio.android.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class State {

    /** Password of users added by a manager (company/userSave) and after company/resetUserPass. */
    public static final String DEFAULT_PASSWORD = "888888";

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    public static class Section {
        public int id;
        public String name;
        public String start;
        public String end;
        /** Ordering deadline on the day itself: "HH:mm:ss", or "+N" = N minutes after the seed was loaded. */
        public String etime;
    }

    public static class Address {
        public int id;
        public String address;
    }

    public static class Skin {
        public String name;
        public String version;
    }

    public static class Company {
        public int id;
        public String name;
        /** 1 company meal standard, 2 subsidy then online pay, 3 self pay (balance or online) after subsidy. */
        public int mealType = 3;
        /** Subsidy per meal section id. */
        public Map<String, Double> subsidy = new LinkedHashMap<>();
        public List<Section> sections = new ArrayList<>();
        public List<Integer> reserveDays = new ArrayList<>();
        public List<Integer> relations = new ArrayList<>();
        public List<Address> addresses = new ArrayList<>();
        public boolean audit;
        public String auditDeadline = "";
        public int showDiningcode;
        public int showMall;
        public int evaluate;
        public int showBanner;
        public int showFreeze;
        public boolean offline;
        public Skin skin;
    }

    public static class Member {
        public int companyId;
        /** 2 company manager, 1 employee. */
        public int userType = 1;
        /** 1 may order, 0 may not. */
        public int userStatus = 1;
        public String department = "";
        public String meals = "1,2,3,4";
        public int billCompanyId;
        public double balance;
        public double freeze;
        /** 0 = the company's meal type. */
        public int mealType;
    }

    public static class Account {
        public int uid;
        public String name;
        public String phone = "";
        public String email = "";
        public String password;
        public boolean locked;
        public int modifyPass;
        public int mealArriveNotify = 1;
        public int otherNotify = 1;
        public int allOrderNotify;
        /** Week day "1".."7" to meal section ids. */
        public Map<String, List<Integer>> orderNotify = new LinkedHashMap<>();
        public int tableware;
        public int points;
        public String token = "";
        public List<Member> members = new ArrayList<>();

        public Member member(int companyId) {
            for (Member m : members) {
                if (m.companyId == companyId) return m;
            }
            return null;
        }
    }

    public static class Category {
        public int id;
        public String name;
    }

    public static class Dish {
        public int id;
        public int menuId;
        public String name;
        public String image;
        public String describe = "";
        public double price;
        public double companyPrice;
        public int categoryId;
        public List<Integer> sections = new ArrayList<>();
        public boolean hot;
    }

    public static class Period {
        public int section;
        public String start;
        public String end;
    }

    public static class Business {
        public int id;
        /** "canteen" (delivery menus) or "outlet" (in-store, barcode payment). */
        public String kind;
        public String name;
        public String address;
        public String info;
        public String logo;
        public List<Integer> companies = new ArrayList<>();
        /** 1 open, 2 closed. */
        public int isOpen = 1;
        public int limited;
        public String openDay = "1,2,3,4,5,6,7";
        public String bd09 = "";
        public String gcj02 = "";
        public String wgs84 = "";
        public boolean diningcode = true;
        public List<Category> categories = new ArrayList<>();
        public List<Dish> dishes = new ArrayList<>();
        public List<Period> periods = new ArrayList<>();
        public Set<Integer> collectedBy = new LinkedHashSet<>();

        public Dish dish(int id) {
            for (Dish d : dishes) {
                if (d.id == id) return d;
            }
            return null;
        }

        public String categoryName(int id) {
            for (Category c : categories) {
                if (c.id == id) return c.name;
            }
            return "";
        }
    }

    public static class CartLine {
        public int id;
        public int uid;
        public int companyId;
        public String date;
        public int section;
        public int businessId;
        public int dishId;
        public int menuId;
        public int num;
    }

    public static class Line {
        public int dishId;
        public int menuId;
        public int businessId;
        public String businessName;
        public String name;
        public String image;
        public int categoryId;
        public String categoryName;
        public double price;
        public int num;
    }

    public static class Order {
        public String orderId;
        public String number;
        public int uid;
        public int companyId;
        public String date;
        public int section;
        /** 1 unpaid, 14 paid, 2 done (meal taken), 4 cancelled. */
        public int status;
        /** 0 none, 1 pending, 2 approved, 3 rejected. */
        public int auditStatus;
        public String auditDate = "";
        public String refuseReason = "";
        public int mealType;
        public List<Line> lines = new ArrayList<>();
        public int units;
        public double total;
        public double subsidy;
        public double selfPay;
        public double balancePay;
        public int payType;
        public int onlinePayType;
        public int addressId;
        public String address = "";
        public long created;
        public String diningcode;
        public int diningcodeStatus;
        /** "pending", "ok" or "failed" (with diningcodeMessage). */
        public String diningcodeResult = "pending";
        public String diningcodeMessage = "";
        public String qr;
    }

    public static class OfflineOrder {
        public String number;
        public int uid;
        public int companyId;
        public int businessId;
        public String date;
        public int section;
        public double amount;
        /** 1 subsidy, 2 balance. */
        public int payType = 2;
        public long created;
    }

    public static class Barcode {
        public String code;
        public int uid;
        public int companyId;
        public int businessId;
        public long created;
        public long expires;
        /** "pending", "paid" or "failed" (with message). */
        public String state = "pending";
        public String message = "";
        public String orderNumber = "";
    }

    public static class BalanceLog {
        public int uid;
        public int companyId;
        public String type;
        public double amount;
        public String orderNumber = "";
        public long time;
    }

    public static class Appraise {
        public String quality = "0";
        public String prescription = "0";
        public String service = "0";
        public String content = "";
    }

    public static class Comment {
        public int uid;
        public int companyId;
        public String title;
        public String content;
        public long time;
    }

    public static class Banner {
        public String imgurl;
        public String type;
        public String platform;
    }

    public static class Notice {
        /** 0 = every company. */
        public int companyId;
        public String content;
        public String platform;
    }

    public static class Version {
        public String app_name;
        public String app_version;
        public String update_content;
        public int force_update;
    }

    public static class MallItem {
        public String name;
        public int points;
    }

    static class SeedOrder {
        int uid;
        int companyId;
        int day;
        int section;
        List<int[]> items = new ArrayList<>();
        int status = 14;
        boolean balance;
        int audit = -1;
        String refuse = "";
        int minutesAgo = -1;
        boolean taken;
    }

    static class SeedOffline {
        int uid;
        int companyId;
        int businessId;
        int day;
        int section;
        double amount;
        String time = "12:00:00";
    }

    static class SeedLog {
        int uid;
        int companyId;
        String type;
        double amount;
        int day;
        String time = "09:00:00";
    }

    static class Seed {
        Version version;
        Map<String, String> balanceTypes;
        List<Banner> banners;
        List<Notice> notices;
        List<MallItem> mall;
        List<Company> companies;
        List<Account> accounts;
        List<Business> businesses;
        List<SeedOrder> orders = new ArrayList<>();
        List<SeedOffline> offlineOrders = new ArrayList<>();
        List<SeedLog> balanceLog = new ArrayList<>();
    }

    public Version version;
    public Map<String, String> balanceTypes;
    public List<Banner> banners;
    public List<Notice> notices;
    public List<MallItem> mall;
    public final Map<Integer, Company> companies = new LinkedHashMap<>();
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Business> businesses = new LinkedHashMap<>();
    public final List<CartLine> cart = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<OfflineOrder> offlineOrders = new ArrayList<>();
    public final Map<String, Barcode> barcodes = new LinkedHashMap<>();
    public final List<BalanceLog> balanceLog = new ArrayList<>();
    /** Key uid/companyId/businessId. */
    public final Map<String, Appraise> appraisals = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();

    /** How long a barcode from company/offlineBarcode stays valid. */
    public int barcodeTtlSeconds = 60;
    /** Unpaid orders older than this are cancelled by the server. */
    public int unpaidTimeoutMinutes = 15;
    /** Added to the clock, so tests can move time on. */
    public long clockOffsetMillis;

    int nextUid = 20001;
    int nextCartId = 1;
    int nextOrderId = 1;
    int sequence = 1;
    final Random random = new Random();

    static State load() {
        Seed seed;
        try (Reader r = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        State s = new State();
        s.version = seed.version;
        s.balanceTypes = seed.balanceTypes;
        s.banners = seed.banners;
        s.notices = seed.notices;
        s.mall = seed.mall;
        LocalTime now = s.nowTime().toLocalTime();
        for (Company c : seed.companies) {
            for (Section sec : c.sections) {
                if (sec.etime != null && sec.etime.startsWith("+")) {
                    LocalTime t = now.plusMinutes(Long.parseLong(sec.etime.substring(1)));
                    sec.etime = t.isBefore(now) ? "23:59:59" : t.format(TIME);
                }
            }
            s.companies.put(c.id, c);
        }
        for (Account a : seed.accounts) {
            s.accounts.put(a.uid, a);
            s.nextUid = Math.max(s.nextUid, a.uid + 1);
        }
        for (Business b : seed.businesses) {
            s.businesses.put(b.id, b);
        }
        int index = 0;
        for (SeedOrder so : seed.orders) {
            index++;
            Account a = s.accounts.get(so.uid);
            Company c = s.companies.get(so.companyId);
            Member m = a.member(so.companyId);
            List<Line> lines = new ArrayList<>();
            for (int[] item : so.items) {
                lines.add(s.line(s.findDish(item[0]), item[1]));
            }
            String date = s.today().plusDays(so.day).format(DAY);
            long created = so.minutesAgo >= 0 ? s.now() - so.minutesAgo * 60_000L
                    : s.millis(s.today().plusDays(Math.min(so.day, 0) - 1).atTime(18, 30).plusMinutes(index * 17 % 120));
            Order o = s.newOrder(a, c, m, date, so.section, lines, created);
            if (so.status == 1) {
                o.status = 1;
            } else {
                s.settle(o, a, m, so.balance);
                if (o.status == 1) s.paidOnline(o, 1);
            }
            if (so.audit >= 0) o.auditStatus = so.audit;
            if (so.audit >= 2) o.auditDate = LocalDateTime.parse(date + " 09:00:00", DAY_TIME).minusDays(1).format(DAY_TIME);
            o.refuseReason = so.refuse;
            if (so.status == 4) s.cancel(o);
            if (so.taken && o.diningcode != null) {
                o.diningcodeStatus = 2;
                o.diningcodeResult = "ok";
                o.status = 2;
            } else if (so.status == 2) {
                o.status = 2;
            }
        }
        for (SeedOffline so : seed.offlineOrders) {
            OfflineOrder o = new OfflineOrder();
            o.uid = so.uid;
            o.companyId = so.companyId;
            o.businessId = so.businessId;
            o.date = s.today().plusDays(so.day).format(DAY);
            o.section = so.section;
            o.amount = so.amount;
            o.created = s.millis(LocalDateTime.parse(o.date + " " + so.time, DAY_TIME));
            o.number = s.number("DS", o.created);
            s.offlineOrders.add(o);
        }
        for (SeedLog sl : seed.balanceLog) {
            LocalDateTime t = LocalDateTime.parse(s.today().plusDays(sl.day).format(DAY) + " " + sl.time, DAY_TIME);
            s.log(sl.uid, sl.companyId, sl.type, sl.amount, s.number("CZ", s.millis(t)), s.millis(t));
        }
        return s;
    }

    // ---- clock and formats

    public long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    LocalDateTime nowTime() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault());
    }

    LocalDate today() {
        return nowTime().toLocalDate();
    }

    long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    String dayTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(DAY_TIME);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", round(v));
    }

    String number(String prefix, long millis) {
        return prefix + LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", sequence++);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ---- look-ups (also for tests)

    public Account user(String phoneOrEmail) {
        for (Account a : accounts.values()) {
            if (phoneOrEmail.equals(a.phone) || phoneOrEmail.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    public Account user(int uid) {
        return accounts.get(uid);
    }

    public Company company(int id) {
        return companies.get(id);
    }

    public Business business(int id) {
        return businesses.get(id);
    }

    public Order order(String number) {
        for (Order o : orders) {
            if (o.number.equals(number)) return o;
        }
        return null;
    }

    public Order orderByDiningcode(String code) {
        for (Order o : orders) {
            if (code.equals(o.diningcode)) return o;
        }
        return null;
    }

    public List<Order> ordersOf(int uid) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.uid == uid) list.add(o);
        }
        return list;
    }

    public List<CartLine> cartOf(int uid, int companyId, String date, int section) {
        List<CartLine> list = new ArrayList<>();
        for (CartLine l : cart) {
            if (l.uid == uid && l.companyId == companyId && l.date.equals(date) && l.section == section) list.add(l);
        }
        return list;
    }

    public double balance(int uid, int companyId) {
        Member m = accounts.get(uid).member(companyId);
        return m == null ? 0 : m.balance;
    }

    public Dish findDish(int id) {
        for (Business b : businesses.values()) {
            Dish d = b.dish(id);
            if (d != null) return d;
        }
        return null;
    }

    public Business businessOf(Dish d) {
        for (Business b : businesses.values()) {
            if (b.dishes.contains(d)) return b;
        }
        return null;
    }

    Section section(Company c, int id) {
        for (Section s : c.sections) {
            if (s.id == id) return s;
        }
        return null;
    }

    /** The company's name of a meal section, else the app's own (1 早餐, 2 午餐, 3 商城, 4 晚餐). */
    String sectionName(Company c, int id) {
        Section s = section(c, id);
        return s != null ? s.name : id >= 1 && id <= 4 ? new String[]{"早餐", "午餐", "商城", "晚餐"}[id - 1] : "";
    }

    int mealType(Company c, Member m) {
        return m != null && m.mealType != 0 ? m.mealType : c.mealType;
    }

    double subsidy(Company c, int section) {
        Double d = c.subsidy.get(String.valueOf(section));
        return d == null ? 0 : d;
    }

    // ---- money movements shared by the APIs and the seed

    Line line(Dish d, int num) {
        Business b = businessOf(d);
        Line l = new Line();
        l.dishId = d.id;
        l.menuId = d.menuId;
        l.businessId = b.id;
        l.businessName = b.name;
        l.name = d.name;
        l.image = d.image;
        l.categoryId = d.categoryId;
        l.categoryName = b.categoryName(d.categoryId);
        l.price = d.companyPrice;
        l.num = num;
        return l;
    }

    /** A new order with its totals; status, payment and balance are left to settle(). */
    Order newOrder(Account a, Company c, Member m, String date, int section, List<Line> lines, long created) {
        Order o = new Order();
        o.orderId = String.valueOf(nextOrderId++);
        o.number = number("DC", created);
        o.uid = a.uid;
        o.companyId = c.id;
        o.date = date;
        o.section = section;
        o.lines = lines;
        o.created = created;
        o.mealType = mealType(c, m);
        for (Line l : lines) {
            o.units += l.num;
            o.total = round(o.total + l.price * l.num);
        }
        double standard = subsidy(c, section);
        o.subsidy = o.mealType == 1 ? o.total : Math.min(standard, o.total);
        o.selfPay = round(o.total - o.subsidy);
        o.auditStatus = c.audit ? 1 : 0;
        if (!c.addresses.isEmpty()) {
            o.addressId = c.addresses.get(0).id;
            o.address = c.addresses.get(0).address;
        }
        orders.add(o);
        return o;
    }

    /** Pays what the subsidy and (if asked, meal type 3) the balance cover; the rest stays due online. */
    void settle(Order o, Account a, Member m, boolean useBalance) {
        double due = o.selfPay;
        if (due > 0 && useBalance && o.mealType == 3 && m != null && m.balance > 0) {
            o.balancePay = round(Math.min(m.balance, due));
            m.balance = round(m.balance - o.balancePay);
            log(a.uid, o.companyId, "101", o.balancePay, o.number, o.created);
            due = round(due - o.balancePay);
        }
        if (due <= 0) {
            o.payType = o.balancePay > 0 ? 2 : 3;
            o.status = 14;
            paid(o);
        } else {
            o.status = 1;
        }
    }

    /** A seeded order whose online part was paid (1 WeChat, 2 Alipay). */
    void paidOnline(Order o, int channel) {
        o.onlinePayType = channel;
        o.payType = o.balancePay > 0 ? 6 : o.subsidy > 0 ? 5 : 1;
        o.status = 14;
        paid(o);
    }

    void paid(Order o) {
        Company c = companies.get(o.companyId);
        if (c.showDiningcode != 0 && o.diningcode == null) {
            String code;
            do {
                code = digits(12);
            } while (orderByDiningcode(code) != null);
            o.diningcode = code;
            Business b = businesses.get(o.lines.get(0).businessId);
            o.diningcodeStatus = b.diningcode ? 1 : 0;
        }
    }

    /** Cancels an order and gives a balance payment back. */
    void cancel(Order o) {
        o.status = 4;
        o.diningcode = null;
        o.diningcodeStatus = 0;
        if (o.balancePay > 0) {
            Member m = accounts.get(o.uid).member(o.companyId);
            if (m != null) m.balance = round(m.balance + o.balancePay);
            log(o.uid, o.companyId, "2", o.balancePay, o.number, now());
        }
    }

    /** Unpaid orders past their time are cancelled, as the real server's job would. */
    void expireUnpaid() {
        long limit = now() - unpaidTimeoutMinutes * 60_000L;
        for (Order o : orders) {
            if (o.status == 1 && o.created < limit) cancel(o);
        }
    }

    void log(int uid, int companyId, String type, double amount, String orderNumber, long time) {
        BalanceLog l = new BalanceLog();
        l.uid = uid;
        l.companyId = companyId;
        l.type = type;
        l.amount = round(amount);
        l.orderNumber = orderNumber;
        l.time = time;
        balanceLog.add(l);
    }
}
