/*
 * Drives an in-app upgrade. The constructor compares the installed version name with the server
 * version and shows a forced or optional upgrade dialog, or a latest-version notice when
 * isShowNoVersion is set. Tapping the dialog runs appUpdateStart, which on Android 8.0+ first
 * sends the user to the unknown-sources setting, then checks storage permissions. It then
 * downloads update.apk to the SD card root behind a progress dialog and launches the installer.
 * The host activity must forward permission results to onRequestPermissionsResult so the download
 * can start after a grant.
 */
package com.syterio.android.business.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.syterio.android.business.R;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.dialog.UpgradeDialog;
import com.syterio.android.business.controls.dialog.UpgradeDownDialog;
import com.syterio.android.business.network.model.ModelVersion;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;

import okhttp3.Call;

public class AppUpdateUtils {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches against
     * it.
     */
    public static final int READ_EXTERNAL_STORAGE = 1000001;
    /**
     * Request code for the unknown-sources settings screen. No method here handles its result, so
     * appUpdateStart must be called again once access is given.
     */
    public static final int REQUEST_CODE_APP_INSTALL = 1000;
    private static final int NOTIFICATION = 10001;
    private Activity context;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private String apkName = "update.apk";
    private boolean isShowNoVersion;
    /**
     * Download URL, set only when a newer version is found; otherwise it stays empty.
     */
    private String urlPath = "";
    /**
     * Progress dialog, created anew for each download.
     */
    private UpgradeDownDialog downDialog = null;
    private ModelVersion mVersion;

    public AppUpdateUtils(Activity context, boolean isShowNoVersion, ModelVersion model) {
        this.context = context;
        this.isShowNoVersion = isShowNoVersion;
        this.mVersion = model;

        // A null model, a server version that is older or equal, or an unparsable version all fall
        // through to the else branch.
        if (model != null && ModelVersion.isUpdate(AppUtils.getAppVersionName(), model.app_version)) {
            urlPath = model.package_url;
            if (model.force_update == 1) {
                mandatoryUpdate(model.update_content);
            } else {
                noMandatoryUpdate(model.update_content);
            }
        } else if (isShowNoVersion) {
            ConfirmDialog.show(context, "已是最新版本", R.mipmap.ic_confirm_6);
        }
    }

    public void noMandatoryUpdate(String info){
        // Date and version of the last optional prompt, used to show it at most once per day for
        // each version.
        String UpToday = SPStaticUtils.getString("UpgradeTipToday");
        String UpTodayVersion = SPStaticUtils.getString("UpgradeTipTodayVersion");

        boolean isSameDay = StringUtils.equals(TimeUtils.getNowString(DateFormat.getDateInstance(DateFormat.MEDIUM)), UpToday);
        boolean isEqVersion = StringUtils.equals(UpTodayVersion, mVersion.app_version);

        // Prompts when the day changed, the version changed, or isShowNoVersion is set. For
        // example, if 2.1.0 was already offered today, a new check for 2.1.0 stays quiet but 2.1.1
        // prompts.
        if(!isSameDay || !isEqVersion || isShowNoVersion) {
            UpgradeDialog.show(context, false, info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appUpdateStart();
                }
            });
            // The date is stored in the same locale-dependent medium format it is compared in, so
            // a change of device locale also counts as a new day.
            SPStaticUtils.put("UpgradeTipToday", TimeUtils.getNowString(DateFormat.getDateInstance(DateFormat.MEDIUM)));
            SPStaticUtils.put("UpgradeTipTodayVersion", mVersion.app_version);
        }
    }

    public void mandatoryUpdate(String info){
        // Passes true where the optional path passes false, and no daily limit applies, so this
        // dialog shows on every call.
        UpgradeDialog.show(context, true, info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateStart();
            }
        });
    }

    public void appUpdateStart() {
        //8.0升级的时，如果没有获取安装权限，进行权限的动态设置
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The method returns right after opening settings, so the download needs another call
            // to appUpdateStart.
            if (!isHasInstallPermissionWithO(context)) {
                startInstallPermissionSettingActivity(context);
                return;
            }
        }
        //6.0 以上存储权限的动态申请
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadApkFile(urlPath);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * 8.0版本获取程序权限
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        // A null context counts as lacking the permission; the settings method then returns on
        // null as well.
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // The context is cast to Activity to start for a result; the only caller passes the
        // Activity field.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    /*
     * 下载APK
     */
    public void downloadApkFile(String path) {

        // Nothing happens, and no dialog appears, when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File saveFile = new File(SDCardUtils.getSDCardPathByEnvironment(), apkName);
            // Removes any earlier update.apk so a previous package is not reused; a failure to
            // create the empty file is only logged.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The dialog is shown before the request starts and is dismissed on either success or
            // error.
            downDialog = new UpgradeDownDialog(context);
            downDialog.show();
            DownloadUtils downloadUtils = new DownloadUtils();
            try {
                downloadUtils.startDownload(path, new FileCallBack(SDCardUtils.getSDCardPathByEnvironment(), apkName) {
                    // Last reported percent, kept per download so the dialog only moves forward.
                    int preProgress = 0;

                    @Override
                    public void onResponse(File file, int id) {
                        downDialog.dismiss();
                        // The installer is launched with the file handed back by the callback.
                        installApk(file);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);

                        // progress is a fraction from 0 to 1, so 0.456 becomes 45.
                        int currProgress = (int) (progress * 100);

                        Log.i("AAA", "progress=" + progress + "  total=" + total + "  id=" + id + "  currProgress=" + currProgress);

                        // Only increases reach the dialog: a repeated 45 skips setProgress, yet
                        // preProgress is updated either way.
                        if (preProgress < currProgress) {
                            downDialog.setProgress(currProgress);
                        }
                        preProgress = currProgress;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the dialog closes with no message; trying again needs a new
                        // appUpdateStart call.
                        downDialog.dismiss();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void installApk(File file) {
        // From Android 7.0 a file Uri can't be handed to another app, so a FileProvider content
        // Uri with read permission is used. The authority string must match the app's
        // FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.FILE_PROVIDER), file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(install);

        } else {

            // Before 7.0 the raw file Uri is passed straight to the installer.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both the request code and a fresh grant check must pass; a denial does nothing, so the
        // upgrade has to be started again.
        if (requestCode == AppUpdateUtils.READ_EXTERNAL_STORAGE
                && PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadApkFile(urlPath);
        }
    }
}
