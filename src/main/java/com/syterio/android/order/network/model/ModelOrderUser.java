/*
 * Customer, timing, delivery address and payment-type data for one order, with codes as ints and
 * times as strings.
 */
package com.syterio.android.order.network.model;

public class ModelOrderUser {

    public String customer_name;
    public String created_at;
    public String publish_at;
    public int menu_type;
    public String order_number;
    public int    pay_type;

    /**
     * Both times are strings, so comparing them requires parsing.
     */
    public String   nowtime;
    public String   etime;

    public String consignee_address;

    public int meal_type;

    public int online_pay_type;



}
