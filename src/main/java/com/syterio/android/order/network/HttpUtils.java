/*
 * Wraps each ApiService endpoint in a static method. Each method takes a request body object or
 * plain arguments, fills in the current user's id from UserCenter and returns an Observable of
 * just the payload. A call builds a service proxy from the inherited Retrofit instance, invokes
 * the matching endpoint with values pulled from the body, and composes it with RxSchedulerHelper's
 * transformer, whose types turn Observable<Response<T>> into Observable<T>. Paged methods read
 * offset from getPageOffset() and limit from the body's limit field, so paging state lives in the
 * body objects. With Retrofit's RxJava adapter, no request is sent until the returned Observable
 * is subscribed.
 */
package com.syterio.android.order.network;

import com.syterio.android.business.center.UserCenter;
import com.syterio.android.network.ApiWrapper;
import com.syterio.android.network.RxSchedulerHelper;
import com.syterio.android.order.network.body.BodyAction;
import com.syterio.android.order.network.body.BodyConfirm;
import com.syterio.android.order.network.body.BodyOrder;
import com.syterio.android.order.network.body.BodyOrderEnterprise;
import com.syterio.android.order.network.body.BodyOrderOffline;
import com.syterio.android.order.network.body.BodyOrderOnline;
import com.syterio.android.order.network.body.BodyOrderReview;
import com.syterio.android.order.network.body.BodyOrderReviewAction;
import com.syterio.android.order.network.model.ModelAction;
import com.syterio.android.order.network.model.ModelAddress;
import com.syterio.android.order.network.model.ModelOderOffline;
import com.syterio.android.order.network.model.ModelOrder;
import com.syterio.android.order.network.model.ModelOrderCreate;
import com.syterio.android.order.network.model.ModelOrderGroup;
import com.syterio.android.order.network.model.ModelOrderOnline;
import com.syterio.android.order.network.model.ModelOrderReviewGroup;
import com.syterio.android.order.network.model.ModelReview;
import com.syterio.android.order.network.model.ModelWxPay;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * getRetrofit() comes from ApiWrapper, and the class declares no fields, so all state lives in
 * UserCenter, the Retrofit instance and the body objects.
 */
public class HttpUtils extends ApiWrapper {

    /**
     * Calls getRetrofit() on every request, so whatever Retrofit instance it returns at that
     * moment, with its base URL and converters, is the one the next request uses.
     */
    private static ApiService getApiService() {
        return getRetrofit().create(ApiService.class);
    }

    /**
     * uid is read from UserCenter at call time, never from the body, so a body built before a user
     * change still goes out under the current user. companyId, limit and orderStatus are read as
     * public fields, while offset comes from getPageOffset().
     */
    public static Observable<ModelOrderGroup> onlineOrderList(BodyOrderOnline orderOnline) {
        return getApiService()
                .onlineOrderList(
                        UserCenter.getInstance().getUid(),
                        orderOnline.companyId,
                        orderOnline.getPageOffset(),
                        orderOnline.limit,
                        orderOnline.orderStatus)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Uses getCompanyId() rather than a field, unlike onlineOrderList, so any logic in that getter
     * applies here.
     */
    public static Observable<ArrayList<ModelOderOffline>> offlineOrderList(BodyOrderOffline orderOffline) {
        return getApiService()
                .offlineOrderList(
                        UserCenter.getInstance().getUid(),
                        orderOffline.getCompanyId(),
                        orderOffline.getPageOffset(),
                        orderOffline.limit)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * One BodyOrder type feeds this call and the two list calls after it, with identical argument
     * mapping; only the endpoint and the element type differ.
     */
    public static Observable<ArrayList<ModelOrder>> companyOnlineOrderList(BodyOrder bodyOrder) {
        return getApiService()
                .companyOnlineOrderList(
                        UserCenter.getInstance().getUid(),
                        bodyOrder.getCompanyId(),
                        bodyOrder.getPageOffset(),
                        bodyOrder.limit)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * The same BodyOrder that pages company orders can page this audit list, which yields
     * ModelReview items.
     */
    public static Observable<ArrayList<ModelReview>> authorityOrderList(BodyOrder bodyOrder) {
        return getApiService()
                .authorityOrderList(
                        UserCenter.getInstance().getUid(),
                        bodyOrder.getCompanyId(),
                        bodyOrder.getPageOffset(),
                        bodyOrder.limit)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Offline counterpart of companyOnlineOrderList, mapping the body in the same order.
     */
    public static Observable<ArrayList<ModelOrder>> companyOfflineOrderList(BodyOrder bodyOrder) {
        return getApiService()
                .companyOfflineOrderList(
                        UserCenter.getInstance().getUid(),
                        bodyOrder.getCompanyId(),
                        bodyOrder.getPageOffset(),
                        bodyOrder.limit)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Argument order must follow the interface, where date, mealSection and auditStatus come
     * before offset and limit. In the list calls, paging follows companyId directly. mealSection,
     * auditStatus, offset and limit are all ints, so swapping any two would still compile but send
     * wrong values.
     */
    public static Observable<ModelOrderReviewGroup> authorityOrderDetail(BodyOrderReview orderReview) {
        return getApiService()
                .authorityOrderDetail(
                        UserCenter.getInstance().getUid(),
                        orderReview.getCompanyId(),
                        orderReview.getDate(),
                        orderReview.getMealSection(),
                        orderReview.getAuditStatus(),
                        orderReview.getPageOffset(),
                        orderReview.limit)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * getMealSection() here must return a String to match the interface, while BodyAction and
     * BodyConfirm supply an int for the same field name.
     */
    public static Observable<ModelOrderOnline> onlineOrderDetail(BodyOrderEnterprise bodyOrderEnterprise) {
        return getApiService()
                .onlineOrderDetail(
                        UserCenter.getInstance().getUid(),
                        bodyOrderEnterprise.getCompanyId(),
                        bodyOrderEnterprise.getPageOffset(),
                        bodyOrderEnterprise.limit,
                        bodyOrderEnterprise.getDate(),
                        bodyOrderEnterprise.getBusinessId(),
                        bodyOrderEnterprise.getMealSection(),
                        bodyOrderEnterprise.getDepartment())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Takes the same body type as onlineOrderDetail and hits the same path, but sends getName()
     * instead of mealSection and department; the method the caller picks decides the filter.
     */
    public static Observable<ModelOrderOnline> onlineOrderDetailSearch(BodyOrderEnterprise bodyOrderEnterprise) {
        return getApiService()
                .onlineOrderDetailSearch(
                        UserCenter.getInstance().getUid(),
                        bodyOrderEnterprise.getCompanyId(),
                        bodyOrderEnterprise.getPageOffset(),
                        bodyOrderEnterprise.limit,
                        bodyOrderEnterprise.getDate(),
                        bodyOrderEnterprise.getBusinessId(),
                        bodyOrderEnterprise.getName())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Mirror of onlineOrderDetail for the offline endpoint; the result is still ModelOrderOnline.
     */
    public static Observable<ModelOrderOnline> companyOfflineOrderDetail(BodyOrderEnterprise bodyOrderEnterprise) {
        return getApiService()
                .companyOfflineOrderDetail(
                        UserCenter.getInstance().getUid(),
                        bodyOrderEnterprise.getCompanyId(),
                        bodyOrderEnterprise.getPageOffset(),
                        bodyOrderEnterprise.limit,
                        bodyOrderEnterprise.getDate(),
                        bodyOrderEnterprise.getBusinessId(),
                        bodyOrderEnterprise.getMealSection(),
                        bodyOrderEnterprise.getDepartment())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Name-based variant of companyOfflineOrderDetail, sharing BodyOrderEnterprise and its paging
     * fields with the filtered call.
     */
    public static Observable<ModelOrderOnline> companyOfflineOrderDetailSearch(BodyOrderEnterprise bodyOrderEnterprise) {
        return getApiService()
                .companyOfflineOrderDetailSearch(
                        UserCenter.getInstance().getUid(),
                        bodyOrderEnterprise.getCompanyId(),
                        bodyOrderEnterprise.getPageOffset(),
                        bodyOrderEnterprise.limit,
                        bodyOrderEnterprise.getDate(),
                        bodyOrderEnterprise.getBusinessId(),
                        bodyOrderEnterprise.getName())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Sends the reserve date and int meal section from BodyAction; after unwrapping, the caller
     * receives the ModelAction payload.
     */
    public static Observable<ModelAction> sCartAction(BodyAction bodyAction) {
        return getApiService()
                .sCartAction(
                        UserCenter.getInstance().getUid(),
                        bodyAction.getCompanyId(),
                        bodyAction.getReserveDate(),
                        bodyAction.getMealSection())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * isBalancePay() returns the int the endpoint expects, so it is forwarded without conversion
     * alongside the address id from the same BodyConfirm.
     */
    public static Observable<ModelOrderCreate> orderCreate(BodyConfirm bodyConfirm) {
        return getApiService()
                .orderCreate(
                        UserCenter.getInstance().getUid(),
                        bodyConfirm.getCompanyId(),
                        bodyConfirm.getReserveDate(),
                        bodyConfirm.getMealSection(),
                        bodyConfirm.getAddressId(),
                        bodyConfirm.isBalancePay())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Takes companyId directly instead of a body, since the endpoint needs nothing besides it and
     * the uid.
     */
    public static Observable<ArrayList<ModelAddress>> deliverAddress(int companyId) {
        return getApiService()
                .deliverAddress(
                        UserCenter.getInstance().getUid(),
                        companyId)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * The untyped Object payload is passed on unchanged once the Response is unwrapped.
     */
    public static Observable<Object> userOnlineOrderDetail(int companyId, String orderNumber) {
        return getApiService()
                .userOnlineOrderDetail(
                        UserCenter.getInstance().getUid(),
                        companyId,
                        orderNumber)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Identifies the order by companyId plus orderNumber, as userOnlineOrderDetail does; the
     * emitted Object is whatever the converter produced for the reply.
     */
    public static Observable<Object> orderCancel(int companyId, String orderNumber) {
        return getApiService()
                .orderCancel(
                        UserCenter.getInstance().getUid(),
                        companyId,
                        orderNumber)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Sends only uid and orderNumber; the emitted value is untyped, unlike orderWxpaySign, which
     * yields ModelWxPay.
     */
    public static Observable<Object> orderAlipaySign(String orderNumber) {
        return getApiService()
                .orderAlipaySign(
                        UserCenter.getInstance().getUid(),
                        orderNumber)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<ModelWxPay> orderWxpaySign(String orderNumber) {
        return getApiService()
                .orderWxpaySign(
                        UserCenter.getInstance().getUid(),
                        orderNumber)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<Object> authorityOrder(BodyOrderReviewAction orderReviewAction) {
        return getApiService()
                .authorityOrder(
                        UserCenter.getInstance().getUid(),
                        orderReviewAction.getCompanyId(),
                        orderReviewAction.getMealSection(),
                        orderReviewAction.getOrderId(),
                        orderReviewAction.getAuditStatus(),
                        orderReviewAction.getRefuseReasion())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }
}
