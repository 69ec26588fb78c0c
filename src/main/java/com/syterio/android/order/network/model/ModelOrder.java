/*
 * Holds one order as public fields with no behavior: prices, counts and dates are strings, while
 * status and type codes are ints.
 */
package com.syterio.android.order.network.model;

public class ModelOrder {

    public String order_id;
    public String customer_name;
    public String created_at;
    public String publish_at;
    public String audit_name;//审核状态
    public String user_department;//订餐区域
    public int menu_type;//状态
    public int company_id;//公司类型
    public String order_number;

    public int order_status;
    public int audit_status;

    /**
     * Money amounts are strings, so any arithmetic on them must parse them first.
     */
    public String real_price;//实际价格
    public String pay_price;//个人支付


    public String subsidy_price;//公司补贴
    public String total_subsidy;//公司补餐总额


    public String total_num;//数量
    public String num;
    public String total_price;

    public String total_pay_price;
    public String menu_name;
    public String menu_price;



}
