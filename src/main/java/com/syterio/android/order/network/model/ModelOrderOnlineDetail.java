/*
 * One row of the online order list: prices, count and date are strings, while menu type, order
 * status and pay type are int codes.
 */
package com.syterio.android.order.network.model;

public class ModelOrderOnlineDetail {

    public String menu_name;

    public String order_number;
    public String menu_price;
    public int menu_type;
    public String real_price;
    public String created_at;


    public String menu_num;
    public String department;
    public int order_status;
    public int pay_type;

    public String business_name;
    public String customer_name;



}
