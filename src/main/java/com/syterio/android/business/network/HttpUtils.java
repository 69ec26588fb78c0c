/*
 * Static entry points that call ApiService and return Observables ready for UI code. Each method
 * creates an ApiService from the Retrofit instance inherited from ApiWrapper and fills uid from
 * UserCenter's current login. It then composes RxSchedulerHelper's io-to-main-thread transformer.
 * As the return types show, that transformer also turns Response<T> into T, so callers get the
 * payload directly.
 */
package com.syterio.android.business.network;

import com.blankj.utilcode.util.StringUtils;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.network.model.ModelVersion;
import com.syterio.android.network.ApiWrapper;
import com.syterio.android.network.RxSchedulerHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils extends ApiWrapper {
    /**
     * A new proxy is created on every call; nothing is cached here.
     */
    private static ApiService getApiService() {
        return getRetrofit().create(ApiService.class);
    }


    public static Observable<ModelVersion> getAppVersionPush() {
        // device is always sent as the fixed value 1.
        return getApiService().getAppVersionPush(UserCenter.getInstance().getUid(), 1).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }


    /**
     * 购物车--Shopping
     *
     * @param companyId
     * @param reserveDate
     * @param mealSection
     */
    public static Observable<Object> shoppingCart(int companyId, String reserveDate, int mealSection) {
        return getApiService().shoppingCart(companyId, reserveDate, mealSection, UserCenter.getInstance().getUid()).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 退出登录
     */
    public static Observable<Object> loginOut() {
        // uid is read when this method is called, not when the Observable is subscribed.
        return getApiService().loginOut(UserCenter.getInstance().getUid()).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 企业列表
     */
    public static Observable<ArrayList<ModelCompany>> companyList() {
        return getApiService().companyList(UserCenter.getInstance().getUid()).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 企业列表 搜索
     *
     * @param companyName 企业名称
     */
    public static Observable<ArrayList<ModelCompany>> companyListSearch(String companyName) {
        // Same path as companyList plus a companyName query; Retrofit omits a null query value, so
        // a null name behaves like the unfiltered call.
        return getApiService().companyList(UserCenter.getInstance().getUid(), companyName).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 企业用户信息
     *
     * @param companyId 企业ID
     * @param userId    用户ID
     */
    public static Observable<ModelUser> companyUserDetail(int companyId, int userId) {
        // uid is the logged-in user and userId is the user being looked up; both are sent.
        return getApiService().companyUserDetail(companyId, UserCenter.getInstance().getUid(), userId).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }


    /**
     * 企业用户食堂列表
     *
     * @param companyId   企业ID
     * @param reserveDate 预定日期
     * @param mealSection 餐段ID
     */
    public static Observable<ArrayList<ModelBusiness>> businessList(int companyId, String reserveDate, int mealSection) {
        return getApiService().businessList(UserCenter.getInstance().getUid(), companyId, reserveDate, mealSection).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 企业用户食堂列表---Map
     *
     * @param companyId   企业ID
     * @param reserveDate 预定日期，为空时不传
     * @param mealSection 餐段ID，为 -1 时不传
     */
    public static Observable<ArrayList<ModelBusiness>> businessListQueryMap(int companyId, String reserveDate, int mealSection) {
        // companyId is always sent; the other two keys are added only when they carry a usable
        // value.
        Map<String, Object> map = new HashMap<>();
        map.put("companyId", companyId);
        // isTrimEmpty treats null and whitespace-only dates as absent, so "  " sends no
        // reserveDate.
        if (!StringUtils.isTrimEmpty(reserveDate)) {
            map.put("reserveDate", reserveDate);
        }
        // -1 is the only value treated as absent; 0 or any other number is sent, so mealSection 2
        // adds mealSection=2.
        if (mealSection != -1) {
            map.put("mealSection", mealSection);
        }
        // uid goes as its own query parameter, outside the map.
        return getApiService().businessList(UserCenter.getInstance().getUid(), map).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 个人基本信息--根据企业ID
     *
     * @param companyId 企业ID
     */
    public static Observable<ModelUser> baseInfo(int companyId) {
        // Sends the logged-in uid with the chosen companyId.
        return getApiService().baseInfo(UserCenter.getInstance().getUid(), companyId).compose(RxSchedulerHelper.ioToMainThreadObservable());
    }
}
