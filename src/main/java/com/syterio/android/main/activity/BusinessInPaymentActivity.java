/*
 * Shows a scannable payment barcode for one business and polls the server until the offline order
 * is settled. initData reads the launch extras from actionStart, fills the header and builds the
 * polling Runnable. loadDataByNetwork fetches a barcode, stores it in barCode and posts that
 * Runnable to the shared Handler, and it also loads the user's balance. Each poll either finishes
 * the flow on success or a known error, or reschedules itself after delayedTime. onDestroy clears
 * pending polls.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.zxing.WriterException;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.DataCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.util.CommUtils;
import com.syterio.android.business.util.GlideUtils;
import com.syterio.android.business.util.ViewUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.main.network.model.ModelBarcode;
import com.syterio.android.network.ex.AppException;

/**
 * 扫码支付
 */
public class BusinessInPaymentActivity extends LonelyBaseActivity {

    /**
     * Filled from the launch extras in initData; business stays null when no model extra was
     * passed.
     */
    ModelBusiness business;
    int businessId;
    int companyId;
    /**
     * Raw code from the latest barcode response, sent by every status poll and replaced on each
     * reload.
     */
    String barCode = "";

    /**
     * The keys must match those read in initData, and the model is read back with
     * getSerializableExtra, so it has to travel as Serializable.
     */
    public static void actionStart(Activity activity, int businessId, int companyId, ModelBusiness model) {
        Intent intent = new Intent(activity, BusinessInPaymentActivity.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("companyId", companyId);
        intent.putExtra("model", model);
        activity.startActivity(intent);
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_business_in_payment, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("扫码支付");

        mTitleBarView.initRight("", R.mipmap.ic_uncollection, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = collect, 2 = cancel collection
                final int status = business.is_collect == 1 ? 2 : 1;
                HttpUtils.collectBusiness(businessId, status).subscribe(new ApiCallBack<Object>(currentActivity) {
                    @Override
                    public void onNext(Object result) {
                        // Local state changes only after the server accepts the request: status 1
                        // maps to is_collect 1 and status 2 to 0, so a failed call leaves the flag
                        // and icon as they were.
                        business.is_collect = status == 1 ? 1 : 0;
                        mTitleBarView.rightIcon.setImageResource(business.is_collect==1?R.mipmap.ic_collection:R.mipmap.ic_uncollection);
                        ToastUtils.showShort(status==1?"收藏成功":"取消收藏成功");
                    }
                });
            }
        });

        findViewById(R.id.llLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationDetailActivity.Companion.start(currentActivity,business);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra becomes -1, which is passed unchanged to the barcode, status and balance
        // requests.
        businessId = getIntent().getIntExtra("businessId", -1);
        companyId = getIntent().getIntExtra("companyId", -1);
        business = (ModelBusiness) getIntent().getSerializableExtra("model");

        // Without a model the text views keep their layout content and the collect icon keeps its
        // default uncollected image.
        if (business != null) {
            ViewUtils.setText(this, R.id.tvDesc, business.business_info);
            ViewUtils.setText(this, R.id.tvAddress, business.business_address);
            GlideUtils.loadBySize(currentActivity, business.business_logo, findViewById(R.id.imgLogo));
            mTitleBarView.rightIcon.setImageResource(business.is_collect==1?R.mipmap.ic_collection:R.mipmap.ic_uncollection);
            // Distance between the business's stored coordinate and the current location cached in
            // DataCenter, formatted by CommUtils.
            ViewUtils.setText(this, R.id.tvDistance, CommUtils.getShowLocationDistance(business.bd09_business_lnglat, DataCenter.getInstance(currentActivity).getCurrentLocation()));
        }

        /**
         * 轮询订单状态
         */
        runnable = new Runnable() {
            // Each run sends one status request for the current barCode; only the fallback error
            // branch schedules the next run, so polling stops on success and on the three
            // recognised messages.
            @Override
            public void run() {
                //下面是轮询执行的具体操作
                HttpUtils.offlineOrderStatus(companyId, businessId, barCode).subscribe(new ApiCallBack<Object>(currentActivity) {

                    @Override
                    public void onNext(Object o) {
                        // Nothing reposts the runnable here, so success ends polling, and
                        // confirming the dialog closes the screen.
                        ConfirmDialog.show(currentActivity, "支付成功", R.mipmap.ic_confirm_6, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentActivity.finish();
                            }
                        });
                    }

                    @Override
                    protected void onError(AppException ex) {
                        // Errors are matched on exact server message text. An expired code waits
                        // for the user, whose confirmation loads a fresh barcode, and that load
                        // posts this runnable again.
                        if (StringUtils.equals("条形码已过期", ex.responseMessage)) {
                            ConfirmDialog.show(currentActivity, "条形码已过期", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadDataByNetwork();
                                }
                            });
                        } else if (StringUtils.equals("餐段已被使用", ex.responseMessage)) {
                            // A used slot and a low balance both end the flow without a retry.
                            ConfirmDialog.show(currentActivity, "餐段已被使用", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    currentActivity.finish();
                                }
                            });
                        } else if (StringUtils.equals("余额不足", ex.responseMessage)) {
                            ConfirmDialog.show(currentActivity, "余额不足", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    currentActivity.finish();
                                }
                            });
                        } else {
                            //每次延迟3秒再启动
                            handler.postDelayed(runnable, delayedTime);
                        }
                    }
                });
            }
        };
    }

    /**
     * Built in initData and reused for every poll. delayedTime is the gap in milliseconds before a
     * failed poll is retried: 3000 gives one request about every three seconds plus network time.
     */
    Runnable runnable = null;
    /**
     * new Handler() binds to the looper of the thread that constructs the activity, so every poll
     * starts on that thread.
     */
    Handler handler = new Handler();
    long delayedTime = 3000;

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();

        // The first poll is posted only after barCode has been set from the response, so the
        // status check queries the code just shown, and each reload starts the chain again.
        HttpUtils.offlineBarcode(companyId, businessId).subscribe(new ApiCallBack<ModelBarcode>(currentActivity) {
            @Override
            public void onNext(ModelBarcode model) {
                barCode = model.barcode;
                ViewUtils.setText(currentActivity, R.id.tvBarCode, String.format("付款码:  %s", model.showbarcode));
                ImageView imgBarCode = currentActivity.findViewById(R.id.imgBarCode);
                // A WriterException is only logged and leaves the image view unchanged, and
                // polling still starts below.
                try {
                    imgBarCode.setImageBitmap(CommUtils.createOneDCode(model.barcode));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                handler.post(runnable);
            }
        });

        // The balance comes from the business-module HttpUtils, which shares its simple name with
        // this module's client and so needs the full name.
        com.syterio.android.business.network.HttpUtils.baseInfo(companyId).subscribe(new ApiCallBack<ModelUser>(currentActivity) {
            @Override
            public void onNext(ModelUser model) {
                ViewUtils.setText(currentActivity, R.id.tvPrice, model.user_balance + "元");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing pending runs stops the three-second reposting from reaching a destroyed
        // activity; a request already in flight is not cancelled here.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        super.onDestroy();
    }
}
