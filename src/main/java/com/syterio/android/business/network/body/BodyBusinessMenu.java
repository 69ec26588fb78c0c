/*
 * Serializable request body for a menu query. It carries the title, company, reserve date, meal
 * section, business, balance and user type, and the constructor copies each argument into the
 * public field of the same name.
 */
package com.syterio.android.business.network.body;

import java.io.Serializable;

//套餐体
public class BodyBusinessMenu implements Serializable {
    public String title;
    public int companyId;    //公司的ID
    public String reserveDate;    //预定的日期
    public int mealSection;    //餐段（早中晚）
    public int businessId;   //商家的ID
    public double balance;   //用户的账户余额
    public int userType;   //用户的类型 1普通用户2员工3管理4财务

    public BodyBusinessMenu(String title, int companyId, String reserveDate,
                            int mealSection, int businessId, double balance,
                            int userType){
        this.title = title;
        this.companyId = companyId;
        this.reserveDate = reserveDate;
        this.mealSection = mealSection;
        this.businessId = businessId;
        this.balance = balance;
        this.userType = userType;
    }
}
