/*
 * Hosts the three main tabs as fragments in a pager that stays in step with a tab bar. When
 * network loading starts, it checks for an app upgrade unless the login screen already did. It
 * also quietly checks the first company's skin and downloads a newer package to a temp file, then
 * swaps it in under the final name for later loads. The screen asks for runtime permissions when
 * some are missing, and exits the app on a second Back press within two seconds.
 */
package com.syterio.android.main.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.TabEntity;
import com.syterio.android.business.controls.view.CommonFragmentPagerAdapter;
import com.syterio.android.business.controls.view.ControlScrollViewPager;
import com.syterio.android.business.controls.view.LonelyCommonTabLayout;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.body.ModelSkin;
import com.syterio.android.business.network.model.ModelCompany;
import com.syterio.android.business.network.model.ModelVersion;
import com.syterio.android.business.util.AppUpdateUtils;
import com.syterio.android.business.util.DownloadUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.fragment.BusinessInFragment;
import com.syterio.android.main.fragment.HomeFragment;
import com.syterio.android.main.fragment.PersonFragment;
import com.syterio.android.main.network.HttpUtils;
import com.syterio.android.network.ex.AppException;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import skin.support.utils.SkinFileUtils;

@Route(path = "/main/activity/MainActivity")
public class MainActivity extends LonelyBaseActivity {
    /**
     * fragments and tabEntities are filled in initData in the same index order as titles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private CommonFragmentPagerAdapter pagerAdapter;
    /**
     * The tab bar and pager are bound in initView and kept in step by the listeners set in
     * initData.
     */
    LonelyCommonTabLayout commonTabLayout;
    private ControlScrollViewPager viewPager;

    /**
     * titles, icSelectIds and icUnSelectIds are parallel arrays: index i describes tab i, so all
     * three must keep the same length and order as the fragments added below.
     */
    private String[] titles = {"外卖点餐", "到店消费", "我的信息"};
    private int[] icSelectIds = {
            R.mipmap.tab_home_selected, R.mipmap.tab_speding_selected, R.mipmap.tab_person_selected};
    private int[] icUnSelectIds = {
            R.mipmap.tab_home, R.mipmap.tab_speding, R.mipmap.tab_person};
    private AppUpdateUtils appUpdateUtils;

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_main, false, true);
    }

    @Override
    protected void initView() {
        setSwipeBackEnable(false);
        commonTabLayout = findViewById(R.id.commonTabLayout);
        viewPager = findViewById(R.id.container);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fragments.clear();
        // One TabEntity is built per title, pairing that tab's selected and unselected icons with
        // the shared tab images.
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], icSelectIds[i], icUnSelectIds[i],
                    R.mipmap.ic_main_tab_selected, R.mipmap.ic_main_tab_unselected));
        }
        // Fragment order must match titles so that tab position and pager page refer to the same
        // screen.
        fragments.add(new HomeFragment());
        fragments.add(new BusinessInFragment());
        fragments.add(new PersonFragment());

        pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        commonTabLayout.setTabData(tabEntities);
        commonTabLayout.setCurrentTab(0);
        // Sync runs both ways: selecting a tab moves the pager, and swiping the pager below
        // selects the tab.
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                commonTabLayout.setCurrentTab(position);
            }
        });
        // ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
        // kept alive.
        viewPager.setOffscreenPageLimit(0);
    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        // The upgrade and skin checks are sent before the permission request; the skin download
        // runs in the background with no dialog.
        checkUpdateVersion();
        checkSkinUpdate();
        // The check covers only INTERNET and WRITE_EXTERNAL_STORAGE, but if either is missing the
        // whole list is requested on API 23 and up, with request code 1.
        if (!PermissionUtils.isGranted(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                currentActivity.requestPermissions(new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE}, 1);
            }
        }
    }


    /**
     * An existing package is replaced only when ModelVersion.isUpdate reports a newer server
     * version; a missing package is always downloaded; errors leave the current skin untouched.
     */
    private void checkSkinUpdate() {
        com.syterio.android.business.network.HttpUtils.companyList().subscribe(new ApiCallBack<ArrayList<ModelCompany>>(currentActivity) {
            @Override
            public void onNext(ArrayList<ModelCompany> companies) {
                if (companies != null && companies.size() > 0) {
                    HttpUtils.skin(String.valueOf(companies.get(0).company_id)).subscribe(new ApiCallBack<ModelSkin>(currentActivity) {
                        @Override
                        public void onNext(ModelSkin skinUpdateModel) {
                            String fileName = EncryptUtils.encryptMD5ToString(skinUpdateModel.name) + ".skin";
                            String skinPath = new File(SkinFileUtils.getSkinDir(currentActivity), fileName).getAbsolutePath();
                            File file = new File(skinPath);
                            // The file name uses the same MD5-plus-".skin" rule as LoginActivity,
                            // so both screens look at one file.
                            if (file.exists()) {
                                log("skinPath=" + skinPath);
                                try {
                                    //逐段比较版本号，如 1.10.0 比 1.9.9 新
                                    boolean hasUpdate = ModelVersion.isUpdate(AppUtils.getApkInfo(skinPath).getVersionName(), skinUpdateModel.version);
                                    if (hasUpdate) {
                                        downloadSkin(skinUpdateModel.fileurl, fileName);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            } else {
                                downloadSkin(skinUpdateModel.fileurl, fileName);
                            }
                        }

                        @Override
                        protected void onError(AppException ex) {
                            super.onError(ex);
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves under saveName plus ".temp", the name LoginActivity looks for, and swaps it to
     * saveName on success; the new skin is not loaded here.
     */
    private void downloadSkin(String url, String saveName) {
        final DownloadUtils downloadUtils = new DownloadUtils();
        try {
            downloadUtils.startDownload(url, new FileCallBack(SkinFileUtils.getSkinDir(currentActivity), saveName + ".temp") {

                int preProgress = 0;

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    super.inProgress(progress, total, id);
                    // The fraction is turned into a whole percentage for the log; 0.456 gives 45.
                    int currProgress = (int) (progress * 100);
                    Log.i("AAA", "progress=" + progress + "  total=" + total + "  id=" + id + "  currProgress=" + currProgress);
                    preProgress = currProgress;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(File response, int id) {
                    //下载完成，删除旧包并把temp文件重命名为正式文件名
                    FileUtils.delete(new File(SkinFileUtils.getSkinDir(currentActivity), saveName));
                    FileUtils.rename(response, saveName);
                    //存一下下载成功的皮肤名字吧
                    SPStaticUtils.put("CurrentCacheSkinName", saveName);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last Back press that showed the hint; starting at 0 makes the first press show
     * it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Worked example: a press at t shows the hint; a second press at t+1500 ms finishes every
        // activity; one at t+2500 ms shows the hint again and restarts the window. The event is
        // consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
        ) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {  //System.currentTimeMillis()无论何时调用，肯定大于2000
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityUtils.finishAllActivities();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络请求获取是否升级
     */
    private void checkUpdateVersion() {
        // The flag is set by LoginActivity.loadDataByNetwork, so coming from login skips this
        // request and appUpdateUtils stays null.
        if (!UserCenter.getInstance().isCheckUpgradeByLogin()) {
            com.syterio.android.business.network.HttpUtils.getAppVersionPush().subscribe(new ApiCallBack<ModelVersion>(this) {
                @Override
                public void onNext(ModelVersion modelVersion) {
                    appUpdateUtils = new AppUpdateUtils(currentActivity, false, modelVersion);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the update flow after a successful install request, but only if this screen ran
        // the check.
        if (resultCode == RESULT_OK && AppUpdateUtils.REQUEST_CODE_APP_INSTALL == requestCode) {
            if (appUpdateUtils != null)
                appUpdateUtils.appUpdateStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Also receives the code-1 permission request above; it is forwarded only when the upgrade
        // helper exists.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限回调交给升级工具处理
        if (appUpdateUtils != null)
            appUpdateUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
