package com.syterio.android.business.network.model;

import java.io.Serializable;

/**
 * 用户实体信息
 */
public class ModelUser implements Serializable {

    public int user_id;    //用户ID
    public int uid;    //用户UID
    public int user_status;     //用户状态
    public int user_type;      //用户类型
    public String user_department;     //组织名
    public String user_available_meal;
    public String token;     //token
    public String name;      //用户姓名
    public String phone;     //用户电话
    public double user_balance;     //用户单位账户余额
    /*-----------------------------------------------*/
    //消息推送状态  0：关闭  1：开启
    public int order_notify=0;    //订单提醒
    public int meal_arrive_notify=0;     //到餐提醒
    public int other_notify=0;      //其他
    /*-----------------------------------------------*/
    public int tableware_status;     //餐具提醒
    public int bill_company_id = 0;       //非法字符为0，账单过滤按公司
    public String bill_company_name;
    public int show_diningcode;  //1：顾员码，2取餐码
    public String email;
    public int is_showmall;   //是否显示乐捷城
    public int modifyPass;   //1:老用户修改默认  2:新用密码
    public int is_evaluate;   //1弹出评价功能  其它没有评价
    public int showBanner;  //0：不显示广告  1：显示广告
    public int is_show_authority;  //1：不显示权限中心，  2：显示


    @Override
    public String toString() {
        return "ModelUser{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                '}';
    }
}
