/*
 * Receives the result of a WeChat Pay request from the WeChat SDK, maps the SDK error code to one
 * of three status values and posts it as an EventRefreshWxPay event, then closes itself. Both
 * onCreate and onNewIntent pass the incoming intent to the SDK's handleIntent, which calls back
 * onResp on this activity, so api must be created in onCreate before onNewIntent can use it.
 */
package com.fendator.xxdc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshWxPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    /**
     * These match the SDK's errCode values for cancel, failure and success; any errCode other than
     * 0 or -2 is reported as failure (-1).
     */
    public static final int WX_PAY_STATUS_CANCELD = -2;
    public static final int WX_PAY_STATUS_FAILURE = -1;
    public static final int WX_PAY_STATUS_SUCCESS = 0;

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent returning the newest intent when this
        // activity instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type are ignored and leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d("AAA", "onResp: " + baseResp.errCode + " msg=" + baseResp.errStr);
            if (baseResp.errCode == WX_PAY_STATUS_SUCCESS) {
                //微信支付成功
                EventBusUtils.post(new EventRefreshWxPay(WX_PAY_STATUS_SUCCESS), true);
            } else if (baseResp.errCode == WX_PAY_STATUS_CANCELD) {
                //用户取消支付
                EventBusUtils.post(new EventRefreshWxPay(WX_PAY_STATUS_CANCELD), true);
            } else {
                //支付失败
                EventBusUtils.post(new EventRefreshWxPay(WX_PAY_STATUS_FAILURE), true);
            }
            // Only pay responses reach this finish call.
            finish();
        }
    }
}
