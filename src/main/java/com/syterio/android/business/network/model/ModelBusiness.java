/*
 * Business record that a bottom dialog can list: the id accessors expose business_id as a string
 * or an int, and getTxt shows business_name. isOpen reads the open flag, and isHours checks the
 * current time of day against the start and end strings.
 */
package com.syterio.android.business.network.model;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.syterio.android.business.controls.dialog.CommBottomDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class ModelBusiness implements CommBottomDialog.ModelDialog, Serializable {
    public int business_id;    //商家的ID
    public String business_name;    //商户名称
    public String business_address;   //商户地址
    public String business_info;   //简介
    public String business_logo;   //logo
    public String start_time;   //营业开始时间
    public String end_time;   //营业结束时间
    public String etime;   //预定截止时间
    public String business_lnglat;   //地址经纬度
    public String distance;   //距离（中控返回）
    public int is_open;  //商家营业状态 1 营业中  2 打烊
    public String subsidyMoney;	 //补贴金
    public int mealType;  //餐的类型  1 早 2 中 4晚 6中晚
    public int offline_meal_type;   //线下排队类型0：不显示，1：显示
    public String open_day;  //业务开放日期（格式：2,4,5）,默认每日
    public int is_collect;  //是否收藏0：是 1：没有收藏
    public String bd09_business_lnglat;   //百度地图的经纬度  (bd09坐标系)
    public String gcj02_business_lnglat;   //腾讯高德  (gcj02坐标系)
    public String wgs84_business_lnglat;  //GPS等坐标系
    public int limited;   //1表示显示限流标志，其它是不显示
    public int ordered;  //1 已预定过用餐，0其它
    public int user_type;   //用户类型 1普通用户2员工3管理4财务

    public boolean isOpen(){
        return 1 == is_open;
    }

    /**
     * 营业时间段判断
     */
    public boolean isHours(){
        // Only hours, minutes and seconds are formatted, so the dates play no part; start_time and
        // end_time must be in HH:mm:ss form for the spans to mean anything.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String currentDate = TimeUtils.getNowString(sdf);

        // Each span is the first time minus the second, so cTime is now minus start and eTime is
        // end minus now.
        long cTime = TimeUtils.getTimeSpan(currentDate,start_time, sdf, TimeConstants.MSEC);   // 当前点时间与开始点时间
        long eTime = TimeUtils.getTimeSpan(end_time, currentDate,sdf, TimeConstants.MSEC);   //截至点时间与当前点时间
        // Both bounds are exclusive, so exactly at the start or end time the result is false. For
        // example, with start 08:00:00, end 20:00:00 and now 12:00:00, both spans are positive and
        // the result is true. A window whose end is earlier than its start never yields true.
        return cTime > 0 && eTime > 0;
    }

    @Override
    public String getId() {
        return String.valueOf(business_id);
    }

    @Override
    public int getId_() {
        return business_id;
    }

    @Override
    public String getTxt() {
        return business_name;
    }

    @Override
    public String getTag() {
        return null;
    }
}
