/*
 * Order totals and audit result: total_num is an int, but the money totals are strings.
 */
package com.syterio.android.order.network.model;

public class ModelOrderState {

    public int total_num;

    public String total_price;
    public String total_subsidy;

    public int audit_status;

    public String balance_pay_price;//公司补贴
    public String self_pay_price;//个人支付

    public String audit_date;
    public String refuse_reasion;
}
