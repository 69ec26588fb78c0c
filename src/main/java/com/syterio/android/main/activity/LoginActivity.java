/*
 * Runs the login screen and decides how a signed-in user reaches the home screen. It fills in
 * stored credentials, checks both fields and sends the login request. On success it resets
 * preferences, stores the user and flags, registers the user with UserCenter, and then fetches the
 * first company's skin. That skin is installed, loaded, compared or downloaded before toHomePage
 * runs. toHomePage reads the stored modifyPass flag to choose between a password prompt and the
 * main screen. Separately, the screen checks for an app upgrade and marks that check as done, so
 * MainActivity skips its own.
 */
package com.syterio.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syterio.android.business.CustomSDCardLoader;
import com.syterio.android.business.NetworkCode;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.dialog.UpgradeDownDialog;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.body.ModelSkin;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.business.network.model.ModelVersion;
import com.syterio.android.business.util.AppUpdateUtils;
import com.syterio.android.business.util.DownloadUtils;
import com.syterio.android.business.util.RepeatClickUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.controls.dialog.ModifyPassDialog;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.network.ex.AppException;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinFileUtils;

/**
 * ARouter path; toHomePage and other screens navigate by these route strings rather than by class.
 */
@Route(path = "/main/activity/LoginActivity")
public class LoginActivity extends LonelyBaseActivity implements View.OnClickListener {
    /**
     * The view fields below are bound in initView and are null until it has run.
     */
    EditText edtPhone;
    EditText edtPwd;
    ImageView imgEye;
    ImageView imgClear;
    //true表示是密文  false表示是明文
    boolean passwordHidden = true;
    /**
     * Created on each skin download and dismissed by either download callback.
     */
    private UpgradeDownDialog downDialog = null;
    /**
     * Stays null until the version request succeeds, which is why the result callbacks check it
     * before use.
     */
    private AppUpdateUtils appUpdateUtils;


    /**
     * finishOtherActivities keeps only LoginActivity instances alive, so any screen that calls
     * this leaves login as the only screen on the stack.
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        ActivityUtils.finishOtherActivities(LoginActivity.class);
    }

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_login, false, false);
    }

    @Override
    protected void initView() {
        edtPhone = findViewById(R.id.edtPhone);
        edtPwd = findViewById(R.id.edtPwd);
        imgEye = findViewById(R.id.imgEye);
        imgClear = findViewById(R.id.imgClear);
        imgEye.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);

        // The clear icon is shown only while the account field has focus, so the clear action is
        // reachable only while editing the account.
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                imgClear.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A successful login removes UserPwd, so the password field is normally left empty and
        // only the account is prefilled.
        String Username = SPUtils.getInstance().getString("Username");
        String UserPwd = SPUtils.getInstance().getString("UserPwd");
        if (!StringUtils.isTrimEmpty(Username)) {
            edtPhone.setText(Username);
        }
        if (!StringUtils.isTrimEmpty(UserPwd)) {
            edtPwd.setText(UserPwd);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            // Drops a tap that follows too quickly after the last one, so one login request is
            // sent per burst of taps.
            if (RepeatClickUtils.isFastClick()) {
                return;
            }
            login();
        } else if (v.getId() == R.id.imgEye) {
            passwordHidden = !passwordHidden;
            if (passwordHidden) {
                //隐藏密码
                edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                imgEye.setImageResource(R.mipmap.ic_login_eye);
            } else {
                //显示密码
                edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                imgEye.setImageResource(R.mipmap.ic_login_eye_open);
            }
        } else if (v.getId() == R.id.imgClear) {
            // Besides emptying the fields, this resets ShowBanner and modifyPass to 0, so a later
            // toHomePage with no new login goes straight to the main screen.
            edtPhone.setText("");
            edtPwd.setText("");
            SPUtils.getInstance().put("Username", "");
            SPUtils.getInstance().put("UserPwd", "");
            SPUtils.getInstance().put("ShowBanner", 0);
            SPUtils.getInstance().put("modifyPass", 0);
        }
    }

    private void login() {
        // The value is checked with isTrimEmpty, which rejects an account of only spaces, but the
        // untrimmed text is what gets sent.
        String account = edtPhone.getText().toString();
        if (StringUtils.isTrimEmpty(account)) {
            ConfirmDialog.show(currentActivity, "用户账号不能为空");
            return;
        }
        String pwd = edtPwd.getText().toString();
        if (StringUtils.isTrimEmpty(pwd)) {
            ConfirmDialog.show(currentActivity, "用户密码不能为空");
            return;
        }
        // The push registration ID is passed to the server as the device ID and logged.
        String deviceId = JPushInterface.getRegistrationID(currentActivity);
        log(deviceId);
        HttpUtils.login(account, pwd, deviceId).subscribe(new ApiCallBack<ModelUser>(currentActivity) {
            @Override
            public void onNext(ModelUser modelUser) {
                //清除数据
                SPStaticUtils.clear(true);


                // toHomePage later reads Username and modifyPass back from these preferences, not
                // from modelUser.
                SPUtils.getInstance().put("Username", account);
                //密码不保存，并清除旧版本保存的明文密码
                SPUtils.getInstance().remove("UserPwd");
                SPUtils.getInstance().put("ShowBanner", modelUser.showBanner);
                SPUtils.getInstance().put("modifyPass", modelUser.modifyPass);

                // Registered before any skin work, so screens opened from toHomePage see the
                // logged-in user.
                UserCenter.getInstance().login(modelUser);

                // Only the first company in the list decides the skin; an empty or null list falls
                // through to the default theme.
                com.syterio.android.business.network.HttpUtils.companyList().subscribe(new ApiCallBack<ArrayList<ModelCompany>>(currentActivity) {
                    @Override
                    public void onNext(ArrayList<ModelCompany> companies) {
                        if (companies != null && companies.size() > 0) {
                            HttpUtils.skin(String.valueOf(companies.get(0).company_id)).subscribe(new ApiCallBack<ModelSkin>(currentActivity) {
                                @Override
                                public void onNext(ModelSkin skinUpdateModel) {
                                    // Both the final and the temp names come from the MD5 hex of
                                    // the skin name, so the same skin always maps to the same file
                                    // in the skin directory.
                                    String fileName = EncryptUtils.encryptMD5ToString(skinUpdateModel.name) + ".skin";
                                    String skinPath = new File(SkinFileUtils.getSkinDir(currentActivity), fileName).getAbsolutePath();
                                    File file = new File(skinPath);
                                    //查找temp文件
                                    String tempName = EncryptUtils.encryptMD5ToString(skinUpdateModel.name) + ".skin" + ".temp";
                                    String tempSkinPath = new File(SkinFileUtils.getSkinDir(currentActivity), tempName).getAbsolutePath();
                                    File tempFile = new File(tempSkinPath);
                                    // A temp file wins over everything else: the old package is
                                    // deleted, the temp file is promoted to the final name and
                                    // loaded, with no version check.
                                    if (tempFile.exists()) {
                                        //temp文件存在说明换肤包已下载完毕，删除旧包并把temp文件重命名为正式文件名
                                        //       那么下次再次加载到这里，则进入else if  判断版本。进入皮肤包加载
                                        FileUtils.delete(file);
                                        FileUtils.rename(tempFile, fileName);
                                        SkinCompatManager.getInstance().loadSkin(fileName, null, CustomSDCardLoader.SKIN_LOADER_STRATEGY_SDCARD);
                                        toHomePage();
                                        return;
                                    } else if (file.exists() && !tempFile.exists()) {
                                        //皮肤文件存在
                                        //比较皮肤是否需要更新
                                        try {
                                            // The installed package's versionName is compared with
                                            // the server version segment by segment, with missing
                                            // segments counted as 0.
                                            String[] localCode = AppUtils.getApkInfo(skinPath).getVersionName().split("\\.");
                                            String[] updateCode = skinUpdateModel.version.split("\\.");
                                            //逐段比较版本号，如 1.10.0 比 1.9.9 新
                                            int diff = 0;
                                            // Worked example: local 1.9.9 against server 1.10.0
                                            // gives equal segments at i=0, then 10 against 9 at
                                            // i=1, so diff=1 and the loop stops with hasUpdate
                                            // true; 1.2 against 1.2.0 ends with diff=0, so the
                                            // local package is loaded.
                                            for (int i = 0; diff == 0 && i < Math.max(localCode.length, updateCode.length); i++) {
                                                diff = Integer.compare(i < updateCode.length ? Integer.parseInt(updateCode[i]) : 0,
                                                        i < localCode.length ? Integer.parseInt(localCode[i]) : 0);
                                            }
                                            boolean hasUpdate = diff > 0;
                                            if (hasUpdate) {
                                                // This path does not return or call toHomePage here;
                                                // the download callbacks do that once the file
                                                // arrives or fails.
                                                downloadSkin(skinUpdateModel.fileurl, fileName);
                                            } else {
                                                SkinCompatManager.getInstance().loadSkin(fileName, null, CustomSDCardLoader.SKIN_LOADER_STRATEGY_SDCARD);
                                                toHomePage();
                                                return;
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            toHomePage();
                                            return;
                                        }
                                    } else {
                                        // With no package on disk, the skin is downloaded straight
                                        // to its final name.
                                        downloadSkin(skinUpdateModel.fileurl, fileName);
                                    }
                                }

                                @Override
                                protected void onError(AppException ex) {
                                    super.onError(ex);
                                    SkinCompatManager.getInstance().restoreDefaultTheme();
                                    toHomePage();
                                }
                            });
                        } else {
                            // With no company there is no skin to fetch, so the default theme is
                            // used.
                            SkinCompatManager.getInstance().restoreDefaultTheme();
                            toHomePage();
                        }
                    }
                });
            }

            @Override
            protected void onError(AppException ex) {
                // Known login codes get fixed messages; any other code shows the server's own
                // message.
                int errorCode = ex.responseCode;
                if (errorCode == NetworkCode.Login.CODE_4002) {
                    ConfirmDialog.show(currentActivity, "用户账号格式不正确");
                } else if (errorCode == NetworkCode.Login.CODE_4004) {
                    ConfirmDialog.show(currentActivity, "用户账号不存在");
                } else if (errorCode == NetworkCode.Login.CODE_4005) {
                    ConfirmDialog.show(currentActivity, "用户密码不正确");
                } else if (errorCode == NetworkCode.Login.CODE_4006) {
                    ConfirmDialog.show(currentActivity, "用户被锁定，请联系管理员");
                } else {
                    ConfirmDialog.show(currentActivity, ex.responseMessage);
                }
            }
        });
    }


    /**
     * Unlike MainActivity, this download blocks on a progress dialog and writes directly to the
     * final file name, not a temp file.
     */
    private void downloadSkin(String url, String fileName) {
        final DownloadUtils downloadUtils = new DownloadUtils();
        //实例化下载dialog
        downDialog = new UpgradeDownDialog(currentActivity);
        //显示下载dialog
        downDialog.show();

        try {
            downloadUtils.startDownload(url, new FileCallBack(SkinFileUtils.getSkinDir(currentActivity), fileName) {

                // Holds the last shown percentage so the dialog is only moved forward when the
                // percentage rises.
                int preProgress = 0;

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    super.inProgress(progress, total, id);
                    //进行了缩放处理
                    int currProgress = (int) (progress * 100);
                    Log.i("AAA", "progress=" + progress + "  total=" + total + "  id=" + id + "  currProgress=" + currProgress);
                    if (preProgress < currProgress) {
                        downDialog.setProgress(currProgress);
                    }
                    preProgress = currProgress;

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    //关闭加载dialog
                    downDialog.dismiss();
                    ToastUtils.showShort("皮肤文件下载失败");

                    toHomePage();
                }

                @Override
                public void onResponse(File response, int id) {
                    //关闭加载dialog
                    downDialog.dismiss();

                    SkinCompatManager.getInstance().loadSkin(fileName, null, CustomSDCardLoader.SKIN_LOADER_STRATEGY_SDCARD);

                    toHomePage();
                }
            });
        } catch (IOException e) {
            // If startDownload throws, only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * modifyPass 1 offers a password change that the user can skip to the main screen; 2 offers it
     * with cancel doing nothing; any other value, including the default 0, goes straight to the
     * main screen.
     */
    private void toHomePage() {
        //判断密码是否需要修改
        int modifyPass = SPUtils.getInstance().getInt("modifyPass", 0);
        String currentUsername = SPUtils.getInstance().getString("Username");
        if (modifyPass == 1) {
            //显示密码修改弹框
            ModifyPassDialog.show(currentActivity, false, currentUsername,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击立即修改
                            //跳转编辑密码页面
                            PasswordActivity.actionStart(currentActivity);
                        }
                    },
                    new View.OnClickListener() {
                        // Cancelling here still reaches the main screen and closes login, the same
                        // as the plain path.
                        @Override
                        public void onClick(View view) {
                            //点击取消
                            //直接跳转到首页
                            ARouter.getInstance().build("/main/activity/MainActivity").navigation();
                            currentActivity.finish();
                        }
                    });
        } else if (modifyPass == 2) {
            //显示密码修改弹框
            ModifyPassDialog.show(currentActivity, true, currentUsername,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击立即修改
                            //跳转编辑密码页面
                            PasswordActivity.actionStart(currentActivity);
                        }
                    },
                    new View.OnClickListener() {
                        // Cancel is a no-op, so from this dialog the only way forward is the
                        // password page.
                        @Override
                        public void onClick(View view) {
                            //点击取消
                            //不执行任何操作
                        }
                    });
        } else {
            //直接跳转到首页
            ARouter.getInstance().build("/main/activity/MainActivity").navigation();
            // Login is finished after navigating, so Back from the main screen does not return to
            // it.
            currentActivity.finish();
        }
    }

    @Override
    protected void loadDataByNetwork() {
        // The flag is set right after the request is sent, not on its result, so MainActivity
        // skips its check even if this one fails.
        super.loadDataByNetwork();
        checkUpdateVersion();
        //标记已在登录页检查过升级，进入主界面后不再重复检查
        UserCenter.getInstance().setCheckUpgradeByLogin(true);
    }

    /**
     * 网络请求获取是否升级
     */
    private void checkUpdateVersion() {
        // Only the constructed AppUpdateUtils is kept; the two result callbacks below hand control
        // back to it.
        com.syterio.android.business.network.HttpUtils.getAppVersionPush().subscribe(new ApiCallBack<ModelVersion>(this) {
            @Override
            public void onNext(ModelVersion modelVersion) {
                appUpdateUtils = new AppUpdateUtils(currentActivity, false, modelVersion);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the install request resumes the update flow.
        if (resultCode == RESULT_OK && AppUpdateUtils.REQUEST_CODE_APP_INSTALL == requestCode) {
            if (appUpdateUtils != null) appUpdateUtils.appUpdateStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the upgrade helper whenever it exists, whatever the request
        // code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限回调交给升级工具处理
        if (appUpdateUtils != null)
            appUpdateUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
