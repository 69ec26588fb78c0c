/*
 * Lazily created singleton that holds the last known map location and, once initCenter registers
 * it with EventBusUtils, reacts to login events. A type 1 EventRefreshUser is consumed: its sticky
 * copy is removed, the current UserCenter user is re-applied, and a type 2 event is posted.
 * initCenter must be called before login events can be handled.
 */
package com.syterio.android.business.center;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshUser;
import com.syterio.android.business.network.model.ModelUser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 数据中心，统一管理数据加载和读写
 */
public class DataCenter {

    private static DataCenter ourInstance;
    private Context context;
    /**
     * Stays null until setCurrentLocation is called, so readers must handle null.
     */
    private LatLng currentLocation = null;

    private DataCenter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation keeps the context from the first call; later calls ignore their
     * argument.
     */
    public static DataCenter getInstance(Context context) {
        if (ourInstance == null) {
            synchronized (DataCenter.class) {
                if (ourInstance == null) {
                    ourInstance = new DataCenter(context);
                }
            }
        }
        return ourInstance;
    }

    public void initCenter() {
        EventBusUtils.register(this);
    }

    @Override
    protected void finalize() throws Throwable {
        EventBusUtils.unregister(this);
        super.finalize();
    }


    /**
     * 登录的生命周期内，需要全局处理的数据
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventRefreshUser(EventRefreshUser eventRefreshUser) {
        // 类型 1：登录
        if (eventRefreshUser.getType() == 1L) {
            // Removing the sticky copy stops the same login event from being delivered again to
            // subscribers that register later, so the load runs once per posted login.
            EventBusUtils.removeStickyEvent(eventRefreshUser.getClass());
            loadUserData();
        }
    }

    /**
     * 加载用户相关数据
     */
    private void loadUserData() {
        // Re-applies the user UserCenter already holds; userInfoUpdate also resets the token to an
        // empty string.
        UserCenter.getInstance().userInfoUpdate(UserCenter.getInstance().getModelUser());
        EventBusUtils.post(new EventRefreshUser(2L), true);
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }
}
