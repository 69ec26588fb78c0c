/*
 * Company account entry that a bottom dialog can list, exposing company_id as string and int ids
 * and company_name as the shown text. It also carries the user's type, balance, frozen amount and
 * the flag that controls its display. toString prints every field.
 */
package com.syterio.android.business.network.model;

import com.syterio.android.business.controls.dialog.CommBottomDialog;

import java.io.Serializable;

/**
 * 单位账户信息
 */
public class ModelCompany implements CommBottomDialog.ModelDialog, Serializable {

    public int company_id;    //公司ID
    public int user_type;     //用户类型
    public double user_balance;    //用户单位账户余额
    public String company_name;     //组织名称
    public String user_freeze_balance;   //用户的冻结金额
    public int is_show_freeze;   //1：不显示，2：显示

    @Override
    public String getId() {
        return String.valueOf(company_id);
    }

    @Override
    public String getTxt() {
        return company_name;
    }

    @Override
    public int getId_() {
        return company_id;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes, and a null name prints as null.
        return "ModelCompany{" +
                "company_id=" + company_id +
                ", user_type=" + user_type +
                ", user_balance=" + user_balance +
                ", company_name='" + company_name + '\'' +
                ", user_freeze_balance='" + user_freeze_balance + '\'' +
                ", is_show_freeze=" + is_show_freeze +
                '}';
    }
}
