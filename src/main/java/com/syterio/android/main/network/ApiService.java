package com.syterio.android.main.network;

import com.syterio.android.business.network.body.ModelSkin;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.main.network.model.ModelAnnouncement;
import com.syterio.android.main.network.model.ModelAppraise;
import com.syterio.android.main.network.model.ModelBalanceLog;
import com.syterio.android.main.network.model.ModelBanner;
import com.syterio.android.main.network.model.ModelBarcode;
import com.syterio.android.main.network.model.ModelCodeResult;
import com.syterio.android.main.network.model.ModelMealRecordDetailGroup;
import com.syterio.android.main.network.model.ModelMealRecordGroup;
import com.syterio.android.main.network.model.ModelSetingOrderGroup;
import com.syterio.android.main.network.model.ModelTakeCodeDetail;
import com.syterio.android.network.Response;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * 获取banner
     *
     * @param uid
     * @param type
     * @param platform
     */
    @GET("home/banner")
    Observable<Response<ArrayList<ModelBanner>>> banner(@Query("uid") int uid, @Query("type") String type, @Query("platform") String platform);

    /**
     * 获取皮肤
     *
     * @param uid
     * @param companyId
     * @param device
     */
    @GET("home/skin")
    Observable<Response<ModelSkin>> skin(@Query("uid") int uid, @Query("companyId") String companyId, @Query("device") String device);

    /**
     * 获取提醒信息
     *
     * @param uid
     * @param companyId
     * @param platform
     * @param jpushId
     */
    @GET("home/announcement")
    Observable<Response<ArrayList<ModelAnnouncement>>> announcement(@Query("uid") int uid, @Query("companyId") int companyId, @Query("platform") String platform, @Query("jpushId") String jpushId);

    /**
     * 登录
     *
     * @param phone
     * @param passwd
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Response<ModelUser>> login(@Field("phone") String phone, @Field("passwd") String passwd);

    /**
     * 修改密码提示
     *
     * @param uid
     * @param type
     */
    @FormUrlEncoded
    @POST("user/modifyPassTip")
    Observable<Response<Object>> modifyPassTip(@Field("uid") int uid, @Field("type") int type);

    /**
     * 获取回收类型
     *
     * @param uid
     */
    @GET("user/balanceType")
    Observable<Response<Object>> balanceType(@Query("uid") int uid);

    /**
     * 获取账户日志
     *
     * @param uid
     * @param companyId
     * @param offset
     * @param limit
     * @param balanceType
     * @param beginDate
     * @param endDate
     */
    @GET("user/balanceLog")
    Observable<Response<ArrayList<ModelBalanceLog>>> balanceLog(@Query("uid") int uid, @Query("companyId") int companyId, @Query("offset") int offset, @Query("limit") int limit, @Query("type") int balanceType, @Query("bdate") String beginDate, @Query("edate") String endDate);


    /**
     * 获取基本信息
     *
     * @param uid
     */
    @GET("user/baseInfo")
    Observable<Response<ModelUser>> baseInfo(@Query("uid") int uid);


    /**
     * 评论
     *
     * @param uid
     * @param companyId
     * @param title
     * @param description
     */
    @FormUrlEncoded
    @POST("user/setComment")
    Observable<Response<Object>> setComment(@Field("uid") int uid, @Field("companyId") int companyId, @Field("title") String title, @Field("content") String description);


    /**
     * 获取评论列表
     *
     * @param uid
     * @param companyId
     */
    @GET("user/evaluate")
    Observable<Response<ArrayList<ModelAppraise>>> evaluate(@Query("uid") int uid, @Query("companyId") int companyId);


    /**
     * 提交评论
     *
     * @param uid
     * @param companyId
     * @param evaluateInfo
     */
    @FormUrlEncoded
    @POST("user/setEvaluate")
    Observable<Response<Object>> setEvaluate(@Field("uid") int uid, @Field("companyId") int companyId, @Field("evaluateInfo") String evaluateInfo);


    /**
     * 获取预订日期
     *
     * @param uid
     * @param companyId
     */
    @GET("company/reserveDate")
    Observable<Response<ArrayList<String>>> reserveDate(@Query("uid") int uid, @Query("companyId") int companyId);


    /**
     * 获取获取餐期
     *
     * @param uid
     * @param companyId
     * @param reserveDate 预定时间 0当天日期，1次日日期 YYYY-MM-DD
     */
    @GET("company/mealSection")
    Observable<Response<Object>> mealSection(@Query("uid") int uid, @Query("companyId") int companyId, @Query("reserveDate") String reserveDate);


    /**
     * 获取当前登陆用户可以关联的公司列表
     *
     * @param uid
     * @param companyId
     * @param companyName
     */
    @GET("company/relationList")
    Observable<Response<ArrayList<ModelCompany>>> relationList(@Query("uid") int uid, @Query("companyId") int companyId, @Query("companyName") String companyName);


    /**
     * 修改密码
     *
     * @param uid
     * @param oldPass 老密码
     * @param newPass 新密码
     */
    @FormUrlEncoded
    @POST("user/setPasswd")
    Observable<Response<Object>> setPasswd(@Field("uid") int uid, @Field("oldPass") String oldPass, @Field("newPass") String newPass);

    /**
     * 获取售餐点离线购二维码
     *
     * @param uid
     * @param companyId
     * @param businessId
     */
    @GET("company/offlineBarcode")
    Observable<Response<ModelBarcode>> offlineBarcode(@Query("uid") int uid, @Query("companyId") int companyId, @Query("businessId") int businessId);

    /**
     * 获取售餐点离线购二维码是否被使用
     *
     * @param uid
     * @param companyId
     * @param businessId
     * @param barcode
     */
    @GET("company/offlineOrderStatus")
    Observable<Response<Object>> offlineOrderStatus(@Query("uid") int uid, @Query("companyId") int companyId, @Query("businessId") int businessId, @Query("barcode") String barcode);


    /**
     * 获取离线购售餐点列表
     *
     * @param uid
     * @param companyId
     * @param nowLngLat 当前经纬度：“经度,纬度”
     */
    @GET("company/offlineBusinessList")
    Observable<Response<ArrayList<ArrayList<ModelBusiness>>>> offlineBusinessList(@Query("uid") int uid, @Query("companyId") int companyId, @Query("nowLngLat") String nowLngLat);


    /**
     * 搜索离线购售餐点列表
     *
     * @param uid
     * @param companyId
     * @param key
     */
    @GET("company/offlineBusinessList")
    Observable<Response<ArrayList<ArrayList<ModelBusiness>>>> offlineBusinessListSearch(@Query("uid") int uid, @Query("companyId") int companyId, @Query("businessName") String key);


    /**
     * 获取业务线售点热门菜单
     *
     * @param uid
     * @param companyId
     * @param reserveDate 预定时间 0当天日期，1次日日期
     * @param mealSection 餐段
     * @param businessId  业务线售点id
     */
    @GET("company/businessMenuHot")
    Observable<Response<Object>> businessMenuHot(@Query("uid") int uid, @Query("companyId") int companyId, @Query("reserveDate") String reserveDate, @Query("mealSection") int mealSection, @Query("businessId") int businessId);


    /**
     * 获取业务线售点菜单列表
     *
     * @param uid
     * @param companyId
     * @param reserveDate 预定时间 0当天日期，1次日日期
     * @param mealSection 餐段
     * @param businessId  业务线售点id
     */
    @GET("company/businessMenuList")
    Observable<Response<Object>> businessMenuList(@Query("uid") int uid, @Query("companyId") int companyId, @Query("reserveDate") String reserveDate, @Query("mealSection") int mealSection, @Query("businessId") int businessId);


    /**
     * 用户收藏售餐点
     *
     * @param uid
     * @param businessId
     * @param status 0取消收藏，1收藏
     */
    @FormUrlEncoded
    @POST("user/collectBusiness")
    Observable<Response<Object>> collectBusiness(@Field("uid") int uid, @Field("businessId") int businessId, @Field("status") int status);


    /**
     * 获取积分商城信息
     *
     * @param uid
     */
    @GET("user/integralMall")
    Observable<Response<Object>> integralMall(@Query("uid") int uid);


    /**
     * 获取用户订单回收设置
     *
     * @param uid
     * @return
     */
    @GET("user/orderNotify")
    Observable<Response<ModelSetingOrderGroup>> orderNotify(@Query("uid") int uid);


    /**
     * 设置其他订单回收
     *
     * @param uid
     * @param notify 0删除，1添加
     * @return
     */
    @FormUrlEncoded
    @POST("user/setOtherNotify")
    Observable<Response<Object>> setOtherNotify(@Field("uid") int uid, @Field("otherNotify") int notify);

    /**
     * 设置订单回收
     *
     * @param uid
     * @param notify     0全局回收，1仅自定义回收
     * @param companyIds 公司Ids
     * @return
     */
    @FormUrlEncoded
    @POST("user/setOrderNotify")
    Observable<Response<Object>> setOrderNotify(@Field("uid") int uid, @Field("allOrderNotify") int notify, @Field("orderNotifyInfo") String companyIds);


    /**
     * 设置用餐提醒
     *
     * @param uid
     * @param notify
     * @return
     */
    @FormUrlEncoded
    @POST("user/setMealArriveNotify")
    Observable<Response<Object>> setMealArriveNotify(@Field("uid") int uid, @Field("mealArriveNotify") int notify);


    //TODO 商城相关

    /**
     * 加购物车
     *
     * @param uid
     * @param companyId
     * @param reserveDate 预定时间 0当天日期，1次日日期
     * @param mealSection 餐段
     * @param menuId      菜单id
     * @param num         操作类型 1添加，0删除
     * @return
     */
    @FormUrlEncoded
    @POST("user/addScMenu")
    Observable<Response<String>> addScMenu(@Field("uid") int uid,
                                           @Field("companyId") int companyId,
                                           @Field("reserveDate") String reserveDate,
                                           @Field("mealSection") int mealSection,
                                           @Field("cookId") int cookId,
                                           @Field("menuId") int menuId,
                                           @Field("num") int num);

    /**
     * 购物车更新 OR  删除
     *
     * @param uid
     * @param scartId
     * @param num
     * @param type    0删除，1修改数量
     * @param menuId
     * @return
     */
    @FormUrlEncoded
    @POST("user/updateScart")
    Observable<Response<String>> updateScart(@Field("uid") int uid,
                                             @Field("sCartId") int scartId,
                                             @Field("type") int type,
                                             @Field("menuId") int menuId,
                                             @Field("num") int num);

    /**
     * 清空购物车
     *
     * @param uid
     * @param companyId
     * @param reserveDate 预定时间 0当天日期，1次日日期 YYYY-MM-DD
     * @param mealSection 餐段
     * @return
     */
    @FormUrlEncoded
    @POST("user/emptyScart")
    Observable<Response<String>> emptyScart(@Field("uid") int uid,
                                            @Field("companyId") int companyId,
                                            @Field("reserveDate") String reserveDate,
                                            @Field("mealSection") int mealSection);

    //TODO 取餐码处理  ↓↓↓

    /**
     * 获取取餐码结果
     *
     * @param uid
     * @param diningCode
     * @return
     */
    @GET("user/diningcodeResult")
    Observable<Response<ModelCodeResult>> diningcodeResult(@Query("uid") int uid, @Query("diningcode") String diningCode);

    /**
     * 获取重置取餐码结果
     *
     * @param uid
     * @param diningCode
     * @return
     */
    @GET("user/diningcodeResultReset")
    Observable<Response<String>> diningcodeResultReset(@Query("uid") int uid,
                                                       @Query("diningcode") String diningCode);

    /**
     * 今日取餐码历史
     *
     * @param uid    用户id
     * @param offset
     * @param limit
     * @return
     */
    @GET("user/diningcodeOrderList")
    Observable<Response<ArrayList<ModelTakeCodeDetail>>> diningcodeOrderListUser(@Query("uid") int uid,
                                                                                 @Query("offset") int offset,
                                                                                 @Query("limit") int limit);

    //TODO 管理员角色的相关请求

    /**
     * 重置用户密码
     *
     * @param uid
     * @param userId  用户id
     * @return
     */
    @FormUrlEncoded
    @POST("company/resetUserPass")
    Observable<Response<Object>> resetUserPass(@Field("uid") int uid,
                                               @Field("userId") int userId);

    /**
     * 添加或编辑用户
     *
     * @param uid
     * @param userId         用户id （有该项表示编辑）
     * @param companyId      公司id
     * @param name           名称
     * @param phone          电话
     * @param email          邮件
     * @param department     部门
     * @param userType       用户类型 1管理员 2用户
     * @param userStatus     用户状态 0用户失效 1用户有效
     * @param mealSection    默认餐段
     * @param billCompanyId  结算公司
     * @return
     */
    @FormUrlEncoded
    @POST("company/userSave")
    Observable<Response<Object>> userSaveGet(@Field("uid") int uid,
                                            @Field("userId") int userId,
                                            @Field("companyId") int companyId,
                                            @Field("name") String name,
                                            @Field("phone") String phone,
                                            @Field("email") String email,
                                            @Field("department") String department,
                                            @Field("userType") int userType,
                                            @Field("userStatus") int userStatus,
                                            @Field("mealSection") String mealSection,
                                            @Field("billCompanyId") int billCompanyId);

    /**
     * 添加或编辑用户
     *
     * @param uid
     * @param companyId      公司id
     * @param name           名称
     * @param phone          电话
     * @param email          邮件
     * @param department     部门
     * @param userType       用户类型 1管理员 2用户
     * @param userStatus     用户状态 0用户失效 1用户有效
     * @param mealSection    默认餐段
     * @param billCompanyId  结算公司
     * @return
     */
    @FormUrlEncoded
    @POST("company/userSave")
    Observable<Response<Object>> userSaveGetAdd(@Field("uid") int uid,
                                                @Field("companyId") int companyId,
                                                @Field("name") String name,
                                                @Field("phone") String phone,
                                                @Field("email") String email,
                                                @Field("department") String department,
                                                @Field("userType") int userType,
                                                @Field("userStatus") int userStatus,
                                                @Field("mealSection") String mealSection,
                                                @Field("billCompanyId") int billCompanyId);

    /**
     * 获取用户列表
     *
     * @param uid
     * @param companyId      公司id
     * @param offset
     * @param limit
     * @param name           按名字搜索
     * @return
     */
    @GET("company/userList")
    Observable<Response<ArrayList<ModelUser>>> userList(@Query("uid") int uid,
                                                        @Query("companyId") int companyId,
                                                        @Query("offset") int offset,
                                                        @Query("limit") int limit,
                                                        @Query("name") String name);

    /**
     * 获取取餐码记录, 今日取餐码使用历史
     *
     * @param uid
     * @param companyId  公司id
     * @param offset
     * @param limit
     * @return
     */
    @GET("company/diningcodeOrderList")
    Observable<Response<ModelMealRecordGroup>> diningcodeOrderList(@Query("uid") int uid,
                                                                   @Query("companyId") int companyId,
                                                                   @Query("offset") int offset,
                                                                   @Query("limit") int limit,
                                                                   @Query("bdate") String bdate,
                                                                   @Query("edate") String edate);

    /**
     * 获取某天取餐历史列表
     *
     * @param uid        用户id
     * @param companyId  公司id
     * @param offset
     * @param limit
     * @param date       时间
     * @param customerName 公司
     * @param department 部门
     * @param businessName 售点
     * @param mealSection  餐段id
     * @param diningcodeStatus 取餐码使用状态 0全部，1未使用，2已使用
     * @return
     */
    @GET("company/diningcodeOrderDetail")
    Observable<Response<ModelMealRecordDetailGroup>> diningcodeOrderDetail(@Query("uid") int uid,
                                                                           @Query("companyId") int companyId,
                                                                           @Query("offset") int offset,
                                                                           @Query("limit") int limit,
                                                                           @Query("date") String date,
                                                                           @Query("customerName") String customerName,
                                                                           @Query("department") String department,
                                                                           @Query("businessName") String businessName,
                                                                           @Query("mealSection") int mealSection,
                                                                           @Query("diningcodeStatus") int diningcodeStatus);

    /**
     * 获取公司售餐点列表
     *
     * @param uid
     * @return
     */
    @GET("company/diningcodeCompanyList")
    Observable<Response<ArrayList<ModelBusiness>>> diningcodeCompanyList(@Query("uid") int uid);
}
