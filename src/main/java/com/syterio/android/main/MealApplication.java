package com.syterio.android.main;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.syterio.android.business.AppConfig;

/**
 * The app's Application: sets up the shared services once per process; debug follows the
 * manifest's debuggable flag.
 */
public class MealApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().initConfig(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
