/*
 * Dish list item in which two items count as equal when their id fields match, whatever the other
 * fields hold.
 */
package com.syterio.android.business.network.model;

/**
 * 菜品列表食品数据模型
 */
public class ModelCommodity {
    public int id;
    public int menu_id;   //招牌id
    public String menu_name;  //招牌名称
    public String menu_image; //招牌图片
    public String menu_describe; //招牌描述
    public String menu_price;  //招牌原价
    public String company_price;  //招牌折货专款价
    public int menu_num;    //订选规格数
    public int num; //半定数量
    public String business_name;  //招牌对应的商户
    public int sCardId;  //套餐ID
    public int category_id;  //招牌类别ID
    public String category_name;  //招牌类别

    /**
     * Equality uses id only, so list lookups such as contains or indexOf find an item by id; null
     * or any other type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ModelCommodity) {
            return id == ((ModelCommodity) obj).id;
        }
        return false;
    }
}
