package com.syterio.android.business.network.model;

/**
 * 菜品弹窗 -- 购物车实体信息
 */
public class ModelCart {
    public int id;
    public int cookId;   //商家ID
    public int menu_id;   //商品ID
    public String menu_name;   //产品名称
    public String price;   //单价
    public int num;  //加入购物车数
    public int cookbook_id;    //套餐ID
    public String business_name;   //商户名
    public String business_id;        //商户id
}
