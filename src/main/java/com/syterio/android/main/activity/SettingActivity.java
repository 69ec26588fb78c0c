/*
 * Settings screen with rows for push settings, app upgrade, image cache clearing and the service
 * agreement, plus a logout button. Every click goes to one onClick, which branches on the view id.
 * Logout and cache clearing each wait for a confirmation dialog before acting. The cache row's
 * size label is refreshed whenever an EventClearCache arrives on the event bus. That bus
 * registration is made in initView and released in onDestroy. The upgrade helper is kept in a
 * field so that onActivityResult can resume an install after the system returns.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.dialog.SimpleDialog;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventClearCache;
import com.syterio.android.business.controls.view.RowItemView;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.HttpUtils;
import com.syterio.android.business.network.model.ModelVersion;
import com.syterio.android.business.util.AppUpdateUtils;
import com.syterio.android.business.util.GlideCacheUtils;
import com.syterio.android.main.R;
import com.syterio.android.network.ex.AppException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class SettingActivity extends LonelyBaseActivity implements View.OnClickListener {

    /**
     * Opens this screen from the given activity with no extras, so it needs no input to start.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_setting, true, true);
    }

    TextView tvLogout;

    @Override
    protected void initView() {
        setActivityTitle("设置");
        // All five views share this activity as listener; onClick tells them apart only by id, so
        // a new row needs both a listener here and a branch there.
        findViewById(R.id.rivPush).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
        findViewById(R.id.rivUpgrade).setOnClickListener(this);
        findViewById(R.id.rivClear).setOnClickListener(this);
        findViewById(R.id.rivProtocol).setOnClickListener(this);
        // Pairs with the unregister in onDestroy; without that the bus would keep this finished
        // activity and still deliver eventClearCache to it.
        EventBusUtils.register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The cache row shows the size text from GlideCacheUtils; the upgrade row shows the
        // installed version name with a V prefix, so "1.2.0" is shown as "V1.2.0".
        RowItemView.setRightString(currentActivity, R.id.rivClear, GlideCacheUtils.getInstance().getCacheSize(currentActivity));
        RowItemView.setRightString(currentActivity, R.id.rivUpgrade, String.format("V%s", AppUtils.getAppVersionName()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rivPush) {
            SettingPushActivity.actionStart(currentActivity);
        } else if (v.getId() == R.id.tvLogout) {//退出登录
            // The logout request is sent only from inside the listener handed to this dialog, so
            // closing the dialog any other way leaves the session untouched.
            SimpleDialog.showDialog(
                    currentActivity,
                    "",
                    "确定退出登录吗?",
                    "取消",
                    "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The progress dialog goes up before the request, and both callbacks
                            // below dismiss it so it never stays on screen.
                            showProgressDialog();
                            HttpUtils.loginOut()
                                    .subscribe(new ApiCallBack<Object>(currentActivity) {
                                        @Override
                                        public void onNext(Object o) {
                                            dismissProgressDialog();
                                            // Local login state is cleared only after the server
                                            // accepts the logout, then the login screen opens;
                                            // this activity itself is not finished here.
                                            UserCenter.getInstance().clearLoginState();
                                            LoginActivity.actionStart(currentActivity);
                                        }

                                        @Override
                                        protected void onError(AppException ex) {
                                            // The base class handles the error first; local login
                                            // state is kept, so the user stays signed in.
                                            super.onError(ex);
                                            dismissProgressDialog();
                                            ConfirmDialog.show(currentActivity, "退出登录失败");
                                        }
                                    });
                        }
                    });
        } else if (v.getId() == R.id.rivUpgrade) {// 升级
            // Asks the server for the latest version. The helper built from the reply is stored in
            // appUpdateUtils so onActivityResult can call appUpdateStart on it later.
            HttpUtils.getAppVersionPush()
                    .subscribe(new ApiCallBack<ModelVersion>(currentActivity) {
                        @Override
                        public void onNext(ModelVersion modelVersion) {
                            appUpdateUtils = new AppUpdateUtils(currentActivity, true, modelVersion);
                        }

                        @Override
                        protected void onError(AppException ex) {
                            super.onError(ex);
                            // A failed check still builds the helper, passing null for the version
                            // model; how null is handled is left to AppUpdateUtils.
                            appUpdateUtils = new AppUpdateUtils(currentActivity, true, null);
                        }
                    });
        } else if (v.getId() == R.id.rivClear) {// 清除缓存
            SimpleDialog.showDialog(
                    currentActivity,
                    "",
                    "是否要清除缓存?",
                    "暂不清理",
                    "清理",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The size label is not updated here; eventClearCache recomputes it
                            // when the clear-cache event arrives.
                            GlideCacheUtils.getInstance().clearImageAllCache(currentActivity);
                        }
                    });
        } else if (v.getId() == R.id.rivProtocol) { //平台服务协议
            ProtocolActivity.Companion.start(currentActivity);
        }
    }

    /**
     * Runs on the main thread because it updates a view and shows a dialog; it reads the size
     * again rather than assuming it is now zero.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventClearCache(EventClearCache event) {
        RowItemView.setRightString(currentActivity, R.id.rivClear, GlideCacheUtils.getInstance().getCacheSize(currentActivity));
        ConfirmDialog.show(currentActivity, "清理成功", R.mipmap.ic_confirm_6);
    }

    /**
     * Null until an upgrade check answers; it holds only the helper from the latest check.
     */
    private AppUpdateUtils appUpdateUtils;

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the install request resumes the update; other request codes
        // and cancelled results are ignored, and the null check covers a result that arrives
        // before any check has answered.
        if (resultCode == RESULT_OK && requestCode == AppUpdateUtils.REQUEST_CODE_APP_INSTALL) {
            if (appUpdateUtils != null)
                appUpdateUtils.appUpdateStart();
        }
    }
}
