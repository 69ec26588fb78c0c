/*
 * Change-password screen with three text fields. submit checks the old password, the new password
 * and its repeat in that order. Only when all three pass does it call HttpUtils.setPasswd. On
 * success a dialog asks the user to log in again. Confirming it clears the stored login state and
 * opens LoginActivity.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.dialog.SimpleDialog;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;

public class PasswordActivity extends LonelyBaseActivity {
    EditText edtOld;
    EditText edtNew;
    EditText edtNew2;


    public static void actionStart(Activity mActivity) {
        mActivity.startActivity(new Intent(mActivity, PasswordActivity.class));
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_password, true, true);
    }

    @Override
    protected void initView() {
        setActivityTitle("修改密码");
        edtOld = findViewById(R.id.edtOld);
        edtNew = findViewById(R.id.edtNew);
        edtNew2 = findViewById(R.id.edtNew2);
        findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    /**
     * The first check that fails shows its dialog and stops, so only one message appears at a
     * time. A field holding only spaces counts as empty. The match check compares the untrimmed
     * text, so "abc " and "abc" differ.
     */
    private void submit() {
        String oldStr = edtOld.getText().toString();
        if (StringUtils.isTrimEmpty(oldStr)) {
            ConfirmDialog.show(currentActivity, "原密码不能为空");
            return;
        }
        String newStr = edtNew.getText().toString();
        if (StringUtils.isTrimEmpty(newStr)) {
            ConfirmDialog.show(currentActivity, "新密码不能为空");
            return;
        }
        String newStr2 = edtNew2.getText().toString();
        if (StringUtils.isTrimEmpty(newStr2)) {
            ConfirmDialog.show(currentActivity, "请再次输入新密码");
            return;
        }

        if (!StringUtils.equals(newStr, newStr2)) {
            ConfirmDialog.show(currentActivity, "请输入相同新密码");
            return;
        }

        // Only the old password and the first new entry are sent; edtNew2 serves only for the
        // match check.
        HttpUtils.setPasswd(oldStr, newStr).subscribe(new ApiCallBack<Object>(currentActivity) {
            @Override
            public void onNext(Object ret) {
                SimpleDialog.showDialog(currentActivity, "", "密码修改成功，请重新登录", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Login state is cleared before LoginActivity starts, so the login screen
                        // opens with the user already logged out.
                        UserCenter.getInstance().clearLoginState();
                        LoginActivity.actionStart(currentActivity);
                    }
                });
            }
        });

    }
}
