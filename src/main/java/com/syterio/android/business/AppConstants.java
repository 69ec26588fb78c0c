/*
 * Holds app-wide constants: limits and timings, the production address that AppConfig uses outside
 * debug mode, and nested interfaces grouping status codes, type strings, preference names and
 * model keys.
 */
package com.syterio.android.business;

public class AppConstants {
    //max show
    public static final int MAX_ITEM = 5;

    //user define control time
    public static final int DELAYED_TEST = 2000;
    /**
     * 15 × 60 = 900, held as a long.
     */
    public static final long PAY_TIME = 15 * 60l;

    //正式环境
    public static final String PRD_ServerURL = "https://api.platform.example/";

    public static final String COMM_KEY = "comm_key";

    /**
     * Values are not contiguous: 3 is skipped and paid is 14, so compare against these names
     * rather than treating them as a range.
     */
    public interface OrderStatus {
        int all = 0;
        int waitPay = 1;
        int completed = 2;
        int cancel = 4;
        int paid = 14;
    }

    /**
     * Audit status has a 0 for not reviewed, whereas OrderReviewStatus starts at 1.
     */
    public interface OrderAuditStatus {
        int notReview = 0;
        int waitReview = 1;
        int byReview = 2;
        int refuseReview = 3;
    }

    public interface OrderReviewStatus {
        int  waitReview = 1;
        int  audited = 2;
        int rejected = 3;

    }

    /**
     * Meal types are strings, so compare them with equals rather than ==.
     */
    public interface UserMealType {
        String standard = "1";
        String subsidy = "2";
        String self = "3";
    }

    public interface JPushType {
        String mealArrived = "mealArrived";
        String orderAudit = "orderAudit";
        String orderCancel = "orderCancel";
        String other = "其他";
    }

    /**
     * DefName is the preferences file that AppConfig makes the default; the other entries are key
     * names.
     */
    public interface SharedPreferences {
        String Startup = "startup";
        String StartupImg = "StartupImg";
        String DefName = "com.fendator.xxdc";


        String TablewareStatusSave = "TablewareStatusSave";
        String ChoiceCompany = "ChoiceCompany";
        String HomeReserveDate = "HomeReserveDate";
        String HomeMeal = "HomeMeal";
        String Tableware = "Tableware";
        String Username = "Username";
        String UserPwd = "UserPwd";
        String ModifyPass = "modifyPass";
        String Uid = "Uid";
        String UpgradeTipToday = "UpgradeTipToday";
        String UpgradeTipTodayVersion = "UpgradeTipTodayVersion";
        String CurrentCacheSkinName = "CurrentCacheSkinName";
        String ShowBanner = "ShowBanner";
    }


    public interface ModelCommodityKey {
        String businessInfo = "businessInfo";
        String menuCategory = "menuCategory";
        String menuList = "menuList";
    }

    public interface ModelOrderDetailKey {
        String orderDetail = "orderDetail";
        String orderUser = "orderUser";
        String orderStat = "orderStat";
    }
    //wechat sdk

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

}
