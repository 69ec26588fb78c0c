/*
 * Declares the server endpoints as Retrofit methods returning RxJava Observables, each wrapping
 * its payload in the shared Response envelope. GET calls send their arguments as query parameters,
 * while loginOut posts uid as a form-encoded field. Two paths come in two forms: company/lists
 * with or without a companyName filter, and company/businessList with fixed parameters or a
 * QueryMap. The QueryMap form lets callers leave out optional filters. Every method takes the user
 * id explicitly and leaves filling it to callers.
 */
package com.syterio.android.business.network;

import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.network.model.ModelVersion;
import com.syterio.android.network.Response;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit generates the implementation from these annotations at runtime, and the relative paths
 * resolve against the base URL of the Retrofit instance that creates it.
 */
public interface ApiService {
    //最新版本
    @GET("home/appVersion")
    Observable<Response<ModelVersion>> getAppVersionPush(@Query("uid") int uid, @Query("device") int device);

    //退出登录
    @FormUrlEncoded
    @POST("user/loginOut")
    Observable<Response<Object>> loginOut(@Field("uid") int uid);

    //购物车--Shopping
    @GET("user/shoppingCart")
    Observable<Response<Object>> shoppingCart(@Query("companyId") int companyId, @Query("reserveDate") String reserveDate, @Query("mealSection") int mealSection, @Query("uid") int uid);


    //企业列表
    @GET("company/lists")
    Observable<Response<ArrayList<ModelCompany>>> companyList(@Query("uid") int uid);

    //企业列表 搜索
    @GET("company/lists")
    Observable<Response<ArrayList<ModelCompany>>> companyList(@Query("uid") int uid, @Query("companyName") String companyName);

    //企业用户信息
    @GET("company/userDetail")
    Observable<Response<ModelUser>> companyUserDetail(@Query("companyId") int companyId, @Query("uid") int uid, @Query("userId") int userId);

    //企业用户食堂列表
    @GET("company/businessList")
    Observable<Response<ArrayList<ModelBusiness>>> businessList(@Query("uid") int uid, @Query("companyId") int companyId, @Query("reserveDate") String reserveDate, @Query("mealSection") int mealSection);

    //企业用户食堂列表---Map
    @GET("company/businessList")
    Observable<Response<ArrayList<ModelBusiness>>> businessList(@Query("uid") int uid, @QueryMap Map<String, Object> map);

    //个人基本信息--根据企业ID
    @GET("user/baseInfo")
    Observable<Response<ModelUser>> baseInfo(@Query("uid") int uid, @Query("companyId") int companyId);

}
