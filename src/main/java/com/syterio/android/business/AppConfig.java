/*
 * Central app setup: a lazily created singleton whose initConfig starts the logging flag,
 * utilities, environment and server address, Retrofit, router, data center, crash reporting,
 * default preferences, push, image viewer, skins and map SDK, in a fixed order. The environment
 * lives in the static env field, and configAddress turns it into serverAddress and CURRENT_ENV,
 * which Retrofit then reads. ChangeEnvironment and updateHeader later rebuild the Retrofit setup
 * or its header from the same pieces. A static block installs the default refresh header and
 * footer once, at class load.
 */
package com.syterio.android.business;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.syterio.android.business.center.DataCenter;
import com.syterio.android.business.center.UserCenter;
import com.syterio.android.business.controls.environment.EnvConfigLoader;
import com.syterio.android.business.controls.environment.Environment;
import com.syterio.android.business.controls.view.SkinLonelyTabLayoutInflater;
import com.syterio.android.network.HttpHeader;
import com.syterio.android.network.LogInterceptor;
import com.syterio.android.network.RetrofitManager;
import com.pgyersdk.crash.PgyCrashManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.Locale;

import skin.support.SkinCompatManager;
import skin.support.flycotablayout.app.SkinFlycoTabLayoutInflater;
import skin.support.utils.Slog;

public class AppConfig {
    /**
     * Shared by initUrlConfig and ChangeEnvironment and replaced whenever the environment changes.
     */
    public static Environment env;
    /**
     * initConfig sets this first because configAddress reads it to choose the server address.
     */
    private boolean isDebug = false;
    private Context mContext;
    /**
     * Empty until configAddress runs from initConfig or ChangeEnvironment.
     */
    public String serverAddress = "";
    public String CURRENT_ENV = "";

    static {
        // Registers app-wide default header and footer creators when the class is first loaded.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.color_white, android.R.color.black);//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Sets the library-wide all-loaded text each time a footer is created, just before
                // the footer is built.
                ClassicsFooter.REFRESH_FOOTER_ALLLOADED = "我们是有底线的～";
                return new ClassicsFooter(context).setDrawableSize(20);//指定为经典Footer
            }
        });
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that single creation thread-safe.
     */
    private static class AppConfigHolder {
        final static AppConfig INSTANCE = new AppConfig();
    }

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return AppConfigHolder.INSTANCE;
    }

    /**
     * Order matters here. isDebug is set before initUrlConfig, which picks the address from it.
     * initUrlConfig runs before initRetrofit, which reads serverAddress. initUtilCode comes before
     * initHeader and initDefSP, which use the blankj utilities.
     */
    public void initConfig(Application application, boolean debug) {
        this.isDebug = debug;
        LogInterceptor.isPrint = debug;
        initLogger(debug);
        initUtilCode(application);
        initUrlConfig(application);
        initRetrofit(application);
        initARouter(application, debug);
        initDataCenter(application);
        initPgySdk(application);
        initDefSP();
        initJPush(application, debug);
        initBigImageViewer(application);
        initSkin(application);
        initBDLocation(application);
    }

    private void initBDLocation(Application application) {
        SDKInitializer.initialize(application); //百度地图SDK
        // Makes the map SDK work in BD09LL coordinates.
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    private void initSkin(Application application) {
        Slog.DEBUG = true;
        SkinCompatManager.withoutActivity(application)   // 基础控件换肤初始化
                .addStrategy(new CustomSDCardLoader())
                .addInflater(new SkinFlycoTabLayoutInflater())
                .addInflater(new SkinLonelyTabLayoutInflater())
                .loadSkin();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void initBigImageViewer(Context context) {
        BigImageViewer.initialize(GlideImageLoader.with(context));
    }

    private void initJPush(Context context, boolean isDebug) {
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(context);
    }

    private void initDefSP() {
        // Makes the preferences file named by DefName the default for SPStaticUtils calls.
        SPStaticUtils.setDefaultSPUtils(SPUtils.getInstance(AppConstants.SharedPreferences.DefName));
    }

    private void initPgySdk(Context context) {
        PgyCrashManager.register(context);
    }

    private void initDataCenter(Context context) {
        DataCenter.getInstance(context).initCenter();
    }

    private void initUtilCode(Context applicationContext) {
        Utils.init((Application) applicationContext);
    }

    private void initLogger(boolean isDebug) {
        LogInterceptor.isPrint = isDebug;
    }


    private void initARouter(Context context, boolean isDebug) {
        if (isDebug) {           // These two lines must be written before init, otherwise these configurations will be invalid in the init process
            ARouter.openLog();     // Print log
            ARouter.openDebug();   // Turn on debugging mode (If you are running in InstantRun mode, you must turn on debug mode! Online version needs to be closed, otherwise there is a security risk)
        }
        // 尽可能早，推荐在Application中初始化
        ARouter.init((Application) context);
    }


    private void initUrlConfig(Context context) {
        // The loaded environment is stored in the static env before the address is derived from
        // it.
        env = EnvConfigLoader.init(context);
        this.configAddress(env);
    }

    private void initRetrofit(Context context) {
        RetrofitManager.getInstance().init(this.serverAddress, initHeader(context));
    }

    /**
     * Builds a snapshot of locale, model, Android ID, version name and the current uid. A later
     * uid change reaches requests only after updateHeader or ChangeEnvironment replaces the
     * header.
     */
    private HttpHeader initHeader(Context context) {
        HttpHeader header = new HttpHeader();
        header.deviceLanguage = Locale.getDefault().getLanguage();
        header.deviceName = android.os.Build.MODEL;   // 手机型号
        header.deviceNum = DeviceUtils.getAndroidID();
        header.platform = "android";
        header.version = AppUtils.getAppVersionName();// 获取版本名称
        header.uid = UserCenter.getInstance().getUid();
        return header;
    }

    public void updateHeader(Context mContext) {
        RetrofitManager.getInstance().setHttpHeader(initHeader(mContext));
    }

    /**
     * The login state is cleared before the header is rebuilt, so the new header reads the uid
     * left after clearing.
     */
    public void ChangeEnvironment(Environment env, Context mContext) {
        UserCenter.getInstance().clearLoginState();
        AppConfig.env = env;
        this.configAddress(AppConfig.env);
        RetrofitManager.getInstance().init(this.serverAddress, initHeader(mContext));
    }

    /**
     * In debug mode the address comes from the environment; otherwise it is always the production
     * constant. On NoSuchFieldException the trace is printed and the earlier values remain,
     * including CURRENT_ENV if getCurrEnvironment itself threw.
     */
    public void configAddress(Environment env) {
        try {
            CURRENT_ENV = env.getCurrEnvironment();
            if (isDebug) {
                this.serverAddress = env.getCurrServerURL();
            } else {
                this.serverAddress = AppConstants.PRD_ServerURL;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates size objects through the public no-arg constructor. Failed constructions are
     * skipped, so the list can be shorter than size, and a size of 0 or less gives an empty list.
     */
    public static <T> ArrayList<T> getTestData(int size, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            try {
                list.add(clazz.newInstance());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public boolean getDebug() {
        return isDebug;
    }
}
