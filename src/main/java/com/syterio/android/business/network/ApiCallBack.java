/*
 * Base RxJava observer callback for API calls that maps failures to user-facing reactions and ties
 * subscriptions to the owning screen. The constructors record a context and, when the activity or
 * fragment implements IDisposable, keep that owner so onSubscribe can hand it each Disposable.
 * onError branches on the AppException type. Parse, timeout, server and IO errors are logged, and
 * a 401 code also prompts a re-login dialog. MANUAL errors ignore code 1015, send 1050 or 401
 * straight to the login screen, and otherwise show the server message.
 */
package com.syterio.android.business.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ActivityUtils;
import com.syterio.android.business.R;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.network.IDisposable;
import com.syterio.android.network.LogInterceptor;
import com.syterio.android.network.ex.AbstractObserverCallback;
import com.syterio.android.network.ex.AppException;

import io.reactivex.disposables.Disposable;

public abstract class ApiCallBack<T> extends AbstractObserverCallback<T> {

    private Context context;
    /**
     * Stays null unless the owner implements IDisposable.
     */
    private IDisposable iDisposable;

    public ApiCallBack(Activity activity) {
        this.context = activity;
        if (activity instanceof IDisposable) {
            iDisposable = (IDisposable) activity;
        }
    }

    /**
     * This constructor never sets iDisposable, so onSubscribe does nothing for callbacks built
     * this way.
     */
    public ApiCallBack(Context context) {
        this.context = context;
    }


    public ApiCallBack(Fragment fragment) {
        // getActivity returns null for a fragment that is not attached, so context can be null
        // here.
        context = fragment.getActivity();
        if (fragment instanceof IDisposable) {
            iDisposable = (IDisposable) fragment;
        }
    }

    /**
     * 没有权限访问
     */
    public static final String NO_PERMISSION = "1015";
    /**
     * 需要重新登录
     */
    public final String RE_LOGIN = "1050";
    /**
     * 登录失效
     */
    public final String SERVER_LOGOUT = "401";

    @Override
    protected void onError(AppException e) {
        int responseCode = e.responseCode;
        String responseMessage = e.responseMessage;
        switch (e.type) {
            case AppException.ErrorType.PARSE_JSON:
            case AppException.ErrorType.TIMEOUT:
            case AppException.ErrorType.SERVER:
            case AppException.ErrorType.IO:
                LogInterceptor.log(iDisposable + "   onError: ", e);
                // responseCode is an int, so it is turned into a string before comparing with the
                // string constants; 401 becomes "401" and matches SERVER_LOGOUT.
                if (SERVER_LOGOUT.equals(String.valueOf(responseCode))) {
                    // The dialog goes on the current top activity, not the stored context, so it
                    // does not depend on which constructor was used.
                    ConfirmDialog.show(ActivityUtils.getTopActivity(), true, "请重新登录", R.mipmap.ic_confirm_2, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserCenter.getInstance().clearLoginState();
                            // The new-task and clear-task flags drop the existing back stack,
                            // leaving the login screen as the only task.
                            ARouter.getInstance().build("/main/activity/LoginActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();

                        }
                    });
                }
                break;
            case AppException.ErrorType.MANUAL:
                if (NO_PERMISSION.equals(String.valueOf(responseCode))) {
                    // 无权限时不做处理
                } else if (RE_LOGIN.equals(String.valueOf(responseCode)) || SERVER_LOGOUT.equals(String.valueOf(responseCode))) {
                    // The redirect runs only for an Activity context; with a plain Context or a
                    // null context, login state is left as it is.
                    if (context instanceof Activity) {
                        UserCenter.getInstance().clearLoginState();//退出，清除所有用户登录数据
                        ARouter.getInstance().build("/main/activity/LoginActivity").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
                    }
                } else {
                    // A null or empty message shows no dialog.
                    if (!TextUtils.isEmpty(responseMessage)) {
                        ConfirmDialog.show(ActivityUtils.getTopActivity(), responseMessage);
                    }
                }
                break;
        }
    }


    @Override
    public void onSubscribe(Disposable disposable) {
        // Without an IDisposable owner the disposable is not tracked anywhere by this class.
        if (iDisposable != null) {
            iDisposable.addDisposable(disposable);
        }
    }

    @Override
    public void onComplete() {

    }
}
