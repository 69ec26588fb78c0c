/*
 * Declares the Retrofit endpoints for order lists, order details, cart checks, order creation and
 * cancellation, payment signing and order auditing. Each returns an RxJava Observable of a
 * Response wrapper around the payload. GET methods send their arguments as URL query parameters
 * and POST methods send them as form fields. Relative paths resolve against the base URL of
 * whichever Retrofit instance creates the proxy; HttpUtils builds that proxy, supplies the user id
 * and unwraps the Response for callers.
 */
package com.syterio.android.order.network;

import com.syterio.android.network.Response;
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

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation at runtime, and the annotation strings, not the Java
 * parameter names, are what reach the server. Renaming a Java parameter changes nothing on the
 * wire, but editing an annotation string changes the request.
 */
public interface ApiService {

    /**
     * Paged user order list filtered by orderStatus; offset and limit are sent exactly as given,
     * with no bounds checking on this side.
     */
    @GET("user/onlineOrderList")
    Observable<Response<ModelOrderGroup>> onlineOrderList(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("orderStatus") int orderStatus);

    /**
     * Unlike the online list, this returns a bare list instead of a group model and takes no
     * status filter.
     */
    @GET("user/offlineOrderList")
    Observable<Response<ArrayList<ModelOderOffline>>> offlineOrderList(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * The payload is typed as Object, so no model is mapped and callers must inspect the
     * deserialized value themselves.
     */
    @GET("user/onlineOrderDetail")
    Observable<Response<Object>> userOnlineOrderDetail(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("orderNumber") String orderNumber);

    @GET("company/onlineOrderList")
    Observable<Response<ArrayList<ModelOrder>>> companyOnlineOrderList(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Audit-side list whose entries map to ModelReview; the audit detail and audit action
     * endpoints further down take the same uid and companyId pair.
     */
    @GET("company/authorityOrderList")
    Observable<Response<ArrayList<ModelReview>>> authorityOrderList(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit);

    @GET("company/offlineOrderList")
    Observable<Response<ArrayList<ModelOrder>>> companyOfflineOrderList(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit);

    /**
     * Narrows the detail by date, mealSection and auditStatus, all sent as query parameters
     * alongside the offset and limit pair.
     */
    @GET("company/authorityOrderDetail")
    Observable<Response<ModelOrderReviewGroup>> authorityOrderDetail(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("date") String date,
            @Query("mealSection") int mealSection,
            @Query("auditStatus") int auditStatus,
            @Query("offset") int offset,
            @Query("limit") int limit);

    @GET("company/onlineOrderDetail")
    Observable<Response<ModelOrderOnline>> onlineOrderDetail(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("date") String date,
            @Query("businessId") int businessId,
            @Query("mealSection") String mealSection,
            @Query("department") String department);

    /**
     * Same path as onlineOrderDetail, but it sends name in place of mealSection and department, so
     * the two methods differ only in which filter parameters appear in the query string.
     */
    @GET("company/onlineOrderDetail")
    Observable<Response<ModelOrderOnline>> onlineOrderDetailSearch(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("date") String date,
            @Query("businessId") int businessId,
            @Query("name") String name);

    /**
     * Offline counterpart of onlineOrderDetail with the same parameter set; the result is still
     * mapped to ModelOrderOnline.
     */
    @GET("company/offlineOrderDetail")
    Observable<Response<ModelOrderOnline>> companyOfflineOrderDetail(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("date") String date,
            @Query("businessId") int businessId,
            @Query("mealSection") String mealSection,
            @Query("department") String department);

    /**
     * Name-filtered variant of companyOfflineOrderDetail, hitting the same path.
     */
    @GET("company/offlineOrderDetail")
    Observable<Response<ModelOrderOnline>> companyOfflineOrderDetailSearch(
            @Query("uid") int uid,
            @Query("companyId") int companyId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("date") String date,
            @Query("businessId") int businessId,
            @Query("name") String name);

    /**
     * Unpaged, so the whole address list comes back in one response.
     */
    @GET("user/deliverAddress")
    Observable<Response<ArrayList<ModelAddress>>> deliverAddress(
            @Query("uid") int uid,
            @Query("companyId") int companyId);

    @FormUrlEncoded
    @POST("user/sCartAction")
    Observable<Response<ModelAction>> sCartAction(
            @Field("uid") int uid,
            @Field("companyId") int companyId,
            @Field("reserveDate") String reserveDate,
            @Field("mealSection") int meals);

    /**
     * isBalancePay is an int rather than a boolean, so its value is sent verbatim as a form field.
     */
    @FormUrlEncoded
    @POST("order/create")
    Observable<Response<ModelOrderCreate>> orderCreate(
            @Field("uid") int uid,
            @Field("companyId") int companyId,
            @Field("reserveDate") String reserveDate,
            @Field("mealSection") int meals,
            @Field("addressId") int addressId,
            @Field("isBalancePay") int isBalancePay);

    /**
     * Cancels by orderNumber string, and the reply body is left untyped as Object.
     */
    @FormUrlEncoded
    @POST("order/cancel")
    Observable<Response<Object>> orderCancel(
            @Field("uid") int uid,
            @Field("companyId") int companyId,
            @Field("orderNumber") String orderNumber);

    /**
     * Alipay signing returns an untyped payload, while the WeChat Pay variant below maps its reply
     * to ModelWxPay; neither sends companyId.
     */
    @FormUrlEncoded
    @POST("order/alipaySign")
    Observable<Response<Object>> orderAlipaySign(
            @Field("uid") int uid,
            @Field("orderNumber") String orderNumber);

    @FormUrlEncoded
    @POST("order/wxpaySign")
    Observable<Response<ModelWxPay>> orderWxpaySign(
            @Field("uid") int uid,
            @Field("orderNumber") String orderNumber);

    /**
     * orderId is a String here, although the other ids in this interface are ints. refuseReasion
     * is sent under that exact field name, so it must stay as written for the request to keep its
     * current shape.
     */
    @FormUrlEncoded
    @POST("company/authorityOrder")
    Observable<Response<Object>> authorityOrder(
            @Field("uid") int uid,
            @Field("companyId") int companyId,
            @Field("mealSection") int mealSection,
            @Field("orderId") String orderId,
            @Field("auditStatus") int auditStatus,
            @Field("refuseReasion") String refuseReasion);
}
