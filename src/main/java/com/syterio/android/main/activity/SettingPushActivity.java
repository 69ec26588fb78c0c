/*
 * Push settings screen with two checkboxes, each tied to a server notification flag sent as 1 for
 * on and 0 for off, and a row that opens order settings. initData fills the boxes from the cached
 * user model while isUserEdit is true, so the listeners skip those programmatic changes. After
 * that, each tap sends a request. On success a confirmation dialog appears, and its click listener
 * copies the new value into the cached user model.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;

public class SettingPushActivity extends LonelyBaseActivity {

    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, SettingPushActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_setting_push, true, true);
    }

    CheckBox cbRemind;
    CheckBox cbOther;

    @Override
    protected void initView() {
        setActivityTitle("推送设置");
        // Although its id is rivPush, this row opens the order settings screen.
        findViewById(R.id.rivPush).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingOrderActivity.Companion.start(currentActivity);
            }
        });
        cbRemind = findViewById(R.id.cbRemind);
        cbOther = findViewById(R.id.cbOther);
        cbRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked fires this listener as well, so the flag check keeps the initial fill
                // in initData from sending requests to the server.
                if (!isUserEdit)
                    setRemind(isChecked);
            }

            private void setRemind(final boolean isChecked) {
                // The boolean is sent as an int: checking the box sends 1, unchecking sends 0.
                HttpUtils.setMealArriveNotify(isChecked ? 1 : 0).
                        subscribe(new ApiCallBack<Object>(currentActivity) {
                            @Override
                            public void onNext(Object o) {
                                // The cached meal_arrive_notify is written in the dialog's click
                                // listener, so it changes only once that dialog is clicked. On a
                                // failed request only ApiCallBack's default handling runs and the
                                // box keeps its new state.
                                ConfirmDialog.show(currentActivity, "修改成功", R.mipmap.ic_confirm_6, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UserCenter.getInstance().getModelUser().meal_arrive_notify = isChecked ? 1 : 0;
                                    }
                                });
                            }
                        });
            }
        });
        cbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as for cbRemind: changes made by initData are not sent.
                if (!isUserEdit)
                    setOther(isChecked);

            }

            private void setOther(final boolean isChecked) {
                HttpUtils.setOtherNotify(isChecked ? 1 : 0).
                        subscribe(new ApiCallBack<Object>(currentActivity) {
                            @Override
                            public void onNext(Object o) {
                                ConfirmDialog.show(currentActivity, "修改成功", R.mipmap.ic_confirm_6, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // other_notify in the cached user model is updated only
                                        // from this dialog click, after the server has accepted
                                        // the change.
                                        UserCenter.getInstance().getModelUser().other_notify = isChecked ? 1 : 0;
                                    }
                                });
                            }
                        });
            }
        });
    }


    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must be set before setChecked, because setChecked calls onCheckedChanged at once and the
        // guard reads this flag there.
        isUserEdit = true;
        cbRemind.setChecked(UserCenter.getInstance().getModelUser().meal_arrive_notify == 1);
        cbOther.setChecked(UserCenter.getInstance().getModelUser().other_notify == 1);
        // Reset here so that later taps by the user reach the server.
        isUserEdit = false;
    }

    /**
     * Defaults to false; it is true only during the setChecked calls in initData.
     */
    boolean isUserEdit = false;
}
