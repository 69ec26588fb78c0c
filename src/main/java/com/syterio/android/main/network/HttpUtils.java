/*
 * Wraps each server request the app makes in a static method that returns an RxJava Observable.
 * Each method gets an ApiService from getApiService(), sends the current user id from the
 * UserCenter singleton as the first argument, unpacks any body object into separate arguments, and
 * composes the result with RxSchedulerHelper.ioToMainThreadObservable(). The class keeps no state
 * of its own. No method subscribes, so the caller decides when the Observable runs. The uid is
 * read when a method is called, not when its Observable is subscribed.
 */
package com.syterio.android.main.network;

import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.network.body.ModelSkin;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.main.network.body.BodyBalance;
import com.syterio.android.main.network.body.BodyCartAdd;
import com.syterio.android.main.network.body.BodyCartEdit;
import com.syterio.android.main.network.body.BodyCartEmpty;
import com.syterio.android.main.network.body.BodyMealRecord;
import com.syterio.android.main.network.body.BodyMealRecordDetail;
import com.syterio.android.main.network.body.BodyPersonnel;
import com.syterio.android.main.network.body.BodyUserAdd;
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
import com.syterio.android.network.ApiWrapper;
import com.syterio.android.network.RxSchedulerHelper;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * Every member is static, and getRetrofit() is reached through ApiWrapper, so callers use the
 * class name and never an instance.
 */
public class HttpUtils extends ApiWrapper {


    /**
     * The type string goes through unchanged, and the third argument is the fixed string "1",
     * which callers cannot change. An Observable built here before the user id changes and
     * subscribed afterwards still carries the earlier uid.
     */
    public static Observable<ArrayList<ModelBanner>> banner(String type){
        return getApiService().banner(UserCenter.getInstance().getUid(),type,"1")
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Sends only the uid and returns an untyped Object, so the subscriber must interpret the
     * response itself.
     */
    public static Observable<Object> integralMall(){
        return getApiService().integralMall(UserCenter.getInstance().getUid())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * The service gets its arguments in this order: uid, companyId, the fixed "1", then jpushId as
     * received.
     */
    public static Observable<ArrayList<ModelAnnouncement>> announcement(int companyId, String jpushId){
        return getApiService().announcement(UserCenter.getInstance().getUid(),companyId,"1",jpushId)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * This is the one call here that sends no UserCenter uid. It sends phone and passwd alone, so
     * it does not depend on any stored user state.
     */
    public static Observable<ModelUser> login(String phone,String passwd,String pushId){
        return getApiService().login(phone,passwd)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * type is forwarded as an int with no range check here, so only the server decides which
     * values are accepted.
     */
    public static Observable<Object> modifyPassTip(int type){
        return getApiService().modifyPassTip(UserCenter.getInstance().getUid(),type)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * companyId is a String here, while most other methods take an int, so callers holding an int
     * must convert it first. The same fixed "1" as in banner goes third.
     */
    public static Observable<ModelSkin> skin(String companyId){
        return getApiService().skin(UserCenter.getInstance().getUid(),companyId,"1")
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Both passwords go to the service exactly as received; this method does no comparison or
     * validation.
     */
    public static Observable<Object> setPasswd(String oldpasswd,String newpasswd){
        return getApiService().setPasswd(UserCenter.getInstance().getUid(),oldpasswd,newpasswd)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Returns the same ModelUser type as login but is keyed by the stored uid instead of by
     * credentials.
     */
    public static Observable<ModelUser> baseInfo(){
        return getApiService().baseInfo(UserCenter.getInstance().getUid())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * The menu and meal-section calls below also take reserveDate as a String, so a value from
     * this list can be passed to them without conversion.
     */
    public static Observable<ArrayList<String>> reserveDate(int companyId){
        return getApiService().reserveDate(UserCenter.getInstance().getUid(),companyId)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * The service method it calls is named mealSection, not companyMealSection; search for that
     * name when tracing the endpoint.
     */
    public static Observable<Object> companyMealSection(int companyId, String reserveDate){
        return getApiService().mealSection(UserCenter.getInstance().getUid(),companyId,reserveDate)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * The argument order is uid, companyId, reserveDate, mealSection, businessId. businessMenuHot
     * below uses the same order and types, so the two differ only in the endpoint they reach.
     */
    public static Observable<Object> businessMenuList(int companyId, String reserveDate, int mealSection, int businessId){
        return getApiService().businessMenuList(UserCenter.getInstance().getUid(),companyId,reserveDate,mealSection,businessId)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<Object> businessMenuHot(int companyId, String reserveDate, int mealSection,int businessId){
        return getApiService().businessMenuHot(UserCenter.getInstance().getUid(),companyId,reserveDate,mealSection,businessId)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 添加商品到sc
     * @param cartAdd
     * @return
     */
    public static Observable<String> addScMenu(BodyCartAdd cartAdd){
        // Reads cartAdd's public fields directly, so a null cartAdd throws NullPointerException
        // here, before any Observable exists. The order is uid, companyId, reserveDate,
        // mealSection, cookId, menuId, num.
        return getApiService().addScMenu(UserCenter.getInstance().getUid(),cartAdd.companyId,
                cartAdd.reserveDate,cartAdd.mealSection,
                cartAdd.cookId,cartAdd.menuId,cartAdd.num)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 更新sc数量
     * @param cartEdit
     * @return
     */
    public static Observable<String> updateScart(BodyCartEdit cartEdit){
        // Unlike addScMenu, this addresses the cart by sCartId rather than by company, date and
        // meal section, and type sits between sCartId and menuId.
        return getApiService().updateScart(UserCenter.getInstance().getUid(),cartEdit.sCartId,
                cartEdit.type,cartEdit.menuId,cartEdit.num)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 清空sc
     * @return
     */
    public static Observable<String> emptyScart(BodyCartEmpty cartEmpty){
        // Sends the same three keys that addScMenu starts with (companyId, reserveDate and
        // mealSection) but no menu id or count.
        return getApiService().emptyScart(UserCenter.getInstance().getUid(),cartEmpty.companyId,
                cartEmpty.reserveDate,cartEmpty.mealSection)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Goes to the plain offlineBusinessList endpoint. The method named offlineBusinessList below
     * goes to offlineBusinessListSearch. Both take the same argument types and return the same
     * nested list type.
     */
    public static Observable<ArrayList<ArrayList<ModelBusiness>>> offlineBusinessListByGsp(int companyId,String nowLngLat){
        return getApiService().offlineBusinessList(UserCenter.getInstance().getUid(),companyId,nowLngLat)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<ArrayList<ArrayList<ModelBusiness>>> offlineBusinessList(int companyId,String businessName){
        return getApiService().offlineBusinessListSearch(UserCenter.getInstance().getUid(),companyId,businessName)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * offlineOrderStatus below takes the same companyId and businessId, plus a barcode String, in
     * that order.
     */
    public static Observable<ModelBarcode> offlineBarcode(int companyId,int businessId){
        return getApiService().offlineBarcode(UserCenter.getInstance().getUid(),companyId,businessId)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<Object> offlineOrderStatus(int companyId,int businessId,String barcode){
        return getApiService().offlineOrderStatus(UserCenter.getInstance().getUid(),companyId,businessId,barcode)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Sends businessId and status with no company id, unlike most calls in this class. status goes
     * out as a plain int without checks.
     */
    public static Observable<Object> collectBusiness(int businessId, int status){
        return getApiService().collectBusiness(UserCenter.getInstance().getUid(),businessId,status)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * title and content are both Strings, so swapping them at a call site would still compile.
     * Keep title before content.
     */
    public static Observable<Object> setComment(int companyId, String title, String content){
        return getApiService().setComment(UserCenter.getInstance().getUid(),companyId,title, content)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<ArrayList<ModelBalanceLog>> balanceLog(BodyBalance balance){
        // limit is read as a field while the rest come from getters. The date range goes last as
        // bdate then edate.
        return getApiService().balanceLog(UserCenter.getInstance().getUid(),balance.getCompanyId(),
                balance.getPageOffset(),
                balance.limit,balance.getType(),
                balance.getBdate(),
                balance.getEdate())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Sends only the uid, and the result stays an untyped Object, as in integralMall.
     */
    public static Observable<Object> balanceType() {
        return getApiService().balanceType(UserCenter.getInstance().getUid())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Paging uses the same pair as balanceLog, getPageOffset() followed by the public limit field,
     * and then the name filter. A null personnel throws NullPointerException at the first getter.
     */
    public static Observable<ArrayList<ModelUser>> userList(BodyPersonnel personnel){
        return getApiService().userList(UserCenter.getInstance().getUid(),personnel.getCompanyId(),
                personnel.getPageOffset(),
                personnel.limit,personnel.getName())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Keyed by businessId, while setEvaluate below sends a companyId together with the
     * evaluateInfo string.
     */
    public static Observable<ArrayList<ModelAppraise>> evaluate(int businessId) {
        return getApiService().evaluate(UserCenter.getInstance().getUid(),businessId)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<ModelSetingOrderGroup> orderNotify(){
        return getApiService().orderNotify(UserCenter.getInstance().getUid())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * type is an int and data a free-form String. Both are sent unchanged, and no parsing or
     * checking happens here.
     */
    public static Observable<Object> setOrderNotify(int type,String data){
        return getApiService().setOrderNotify(UserCenter.getInstance().getUid(),type,data)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<Object> setEvaluate(int companyId, String evaluateInfo) {
        return getApiService().setEvaluate(UserCenter.getInstance().getUid(),companyId,evaluateInfo)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 重置某个用户密码
     *
     * @param userId
     * @return
     */
    public static Observable<Object> resetUserPass(int userId){
        // The stored uid goes first and userId second, so the request carries both the calling
        // user and the user whose password is reset.
        return getApiService().resetUserPass(UserCenter.getInstance().getUid(),userId)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Sends getUserId() right after the uid, then nine fields (companyId, name, phone, email,
     * department, userType, userStatus, mealSection, billCompanyId). userSaveGetAdd sends the same
     * nine in the same order, only without userId.
     */
    public static Observable<Object> userSave(BodyUserAdd bodyUserAdd){
        return getApiService().userSaveGet(UserCenter.getInstance().getUid(),
                bodyUserAdd.getUserId(),
                bodyUserAdd.getCompanyId(),
                bodyUserAdd.getName(),
                bodyUserAdd.getPhone(),
                bodyUserAdd.getEmail(),
                bodyUserAdd.getDepartment(),
                bodyUserAdd.getUserType(),
                bodyUserAdd.getUserStatus(),
                bodyUserAdd.getMealSection(),
                bodyUserAdd.getBillCompanyId())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Takes the same BodyUserAdd type as userSave, so a body with a userId set still goes out
     * without it here.
     */
    public static Observable<Object> userSaveGetAdd(BodyUserAdd bodyUserAdd){
        return getApiService().userSaveGetAdd(UserCenter.getInstance().getUid(),
                bodyUserAdd.getCompanyId(),
                bodyUserAdd.getName(),
                bodyUserAdd.getPhone(),
                bodyUserAdd.getEmail(),
                bodyUserAdd.getDepartment(),
                bodyUserAdd.getUserType(),
                bodyUserAdd.getUserStatus(),
                bodyUserAdd.getMealSection(),
                bodyUserAdd.getBillCompanyId())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 餐到通知
     * @param type
     * @return
     */
    public static Observable<Object> setMealArriveNotify(int type) {
        // Same shape as setOtherNotify below: the uid plus an int type, with no check on the
        // value.
        return getApiService().setMealArriveNotify(UserCenter.getInstance().getUid(),type)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * 消息通知
     * @param type
     * @return
     */
    public static Observable<Object> setOtherNotify(int type){
        return getApiService().setOtherNotify(UserCenter.getInstance().getUid(),type)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Sends both companyId and companyName; an empty name is passed on as it is.
     */
    public static Observable<ArrayList<ModelCompany>> relationList(int companyId, String companyName) {
        return getApiService().relationList(UserCenter.getInstance().getUid(),companyId, companyName)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<ArrayList<ModelBusiness>> diningcodeCompanyList(){
        return getApiService().diningcodeCompanyList(UserCenter.getInstance().getUid())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * The order is uid, companyId, pageOffset, limit, bdate, edate. This is the same paging and
     * date order as balanceLog, but with no type argument.
     */
    public static Observable<ModelMealRecordGroup> diningcodeOrderList(BodyMealRecord recordBody){
        return getApiService().diningcodeOrderList(UserCenter.getInstance().getUid(),
                recordBody.getCompanyId(),
                recordBody.getPageOffset(),
                recordBody.limit,
                recordBody.getBdate(),
                recordBody.getEdate())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Takes a BodyMealRecord but reads only getPageOffset() and limit, so any companyId or dates
     * set on the body are not sent.
     */
    public static Observable<ArrayList<ModelTakeCodeDetail>> diningcodeOrderListUser(BodyMealRecord recordBody){
        return getApiService().diningcodeOrderListUser(UserCenter.getInstance().getUid(),
                recordBody.getPageOffset(),
                recordBody.limit)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * diningcodeResultReset below sends the same uid and code. This call returns a
     * ModelCodeResult, while the reset returns a String.
     */
    public static Observable<ModelCodeResult> diningcodeResult(String code){
        return getApiService().diningcodeResult(UserCenter.getInstance().getUid(),
                code)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    public static Observable<String> diningcodeResultReset(String code) {
        return getApiService().diningcodeResultReset(UserCenter.getInstance().getUid(),
                code)
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Nine values follow the uid: company, paging (offset, then the limit field), then a single
     * date, not a bdate/edate range, and five filters ending with getDiningcodeStatus(). A null
     * mealRecordDetail throws NullPointerException at the first getter.
     */
    public static Observable<ModelMealRecordDetailGroup> diningcodeOrderDetail(BodyMealRecordDetail mealRecordDetail) {
        return getApiService().diningcodeOrderDetail(UserCenter.getInstance().getUid(),
                mealRecordDetail.getCompanyId(),
                mealRecordDetail.getPageOffset(),
                mealRecordDetail.limit,
                mealRecordDetail.getDate(),
                mealRecordDetail.getCustomerName(),
                mealRecordDetail.getDepartment(),
                mealRecordDetail.getBusinessName(),
                mealRecordDetail.getMealSection(),
                mealRecordDetail.getDiningcodeStatus())
                .compose(RxSchedulerHelper.ioToMainThreadObservable());
    }

    /**
     * Runs on every request, and Retrofit's create builds an ApiService implementation from the
     * interface each time. No instance is kept between calls, so each request uses whatever
     * getRetrofit() returns at that moment.
     */
    private static ApiService getApiService() {
        return getRetrofit().create(ApiService.class);
    }
}
