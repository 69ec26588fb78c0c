/*
 * Collects ARouter path strings for activities. Each must equal the path registered on its target
 * activity, or navigation finds no route.
 */
package com.syterio.android.business;

public class AppRouterName {

    //main
    public static final String MAIN_STARTUP_ACTIVITY = "/main/activity/StartupActivity";
    public static final String MAIN_HOME_ACTIVITY = "/main/activity/MainActivity";
    public static final String MAIN_TEST_ACTIVITY = "/main/activity/TestActivity";
    public static final String MAIN_LOGIN_ACTIVITY = "/main/activity/LoginActivity";
    public static final String MAIN_BUSINESS_ACTIVITY = "/main/activity/BusinessActivity";
    /**
     * REPORT_ACTIVITY lacks the MAIN_ prefix, but its path starts with /main, so ARouter places it
     * in the main group.
     */
    public static final String REPORT_ACTIVITY = "/main/activity/ReportActivity";


    //order
    public static final String ORDER_ACTIVITY = "/order/activity/OrderActivity";
    /**
     * Paths under /order form ARouter's order group, which loads separately from the main group.
     */
    public static final String ORDER_BUSINESS_IN_ACTIVITY = "/order/activity/OrderBusinessInActivity";
    public static final String ORDER_ENTERPRISE_ACTIVITY = "/order/activity/OrderEnterpriseActivity";
    public static final String ORDER_OFFLINE_ACTIVITY = "/order/activity/OrderOfflineActivity";
    public static final String ORDER_REVIEW_ACTIVITY = "/order/activity/OrderReviewActivity";
    public static final String ORDER_REVIEW_LIST_ACTIVITY = "/order/activity/OrderReviewListActivity";
    public static final String ORDER_DETAIL_ACTIVITY = "/order/activity/OrderDetailActivity";
    public static final String ORDER_CONFIRM_ACTIVITY = "/order/activity/OrderConfirmActivity";
    public static final String ORDER_PAY_ACTIVITY = "/order/activity/OrderPayActivity";

}
