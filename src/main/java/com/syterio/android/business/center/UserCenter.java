/*
 * Process-wide singleton holding the logged-in session: the user model, uid, company fields,
 * balance and token. The uid is the login marker, where -1 means not loaded; getUid falls back to
 * the value persisted under "Uid", and isLogin compares it with -1. login stores the user,
 * persists its uid, posts a type 1 EventRefreshUser and gives user_id to RetrofitManager.
 * clearLoginState undoes these steps. Company fields and the balance live only in memory.
 */
package com.syterio.android.business.center;

import android.util.Log;

import com.blankj.utilcode.util.SPStaticUtils;
import com.syterio.android.business.controls.eventbus.EventBusUtils;
import com.syterio.android.business.controls.eventbus.model.EventRefreshUser;
import com.syterio.android.business.network.model.ModelUser;
import com.syterio.android.network.RetrofitManager;

public class UserCenter {

    private static UserCenter userCenter;
    private ModelUser modelUser = null;
    /**
     * -1 means not yet loaded; getUid replaces it from preferences on the first read.
     */
    private int uid = -1;
    private int companyId = -1;
    private int managerCompanyId = -1;
    private String managerCompanyName = "";
    private double companyBalance = 0;
    private String token;

    private int companyUserType = 1;

    //是否在登陆后主动检测更新
    private boolean isCheckUpgradeByLogin = false;


    /**
     * Lazily creates the single instance on the first call.
     */
    public static synchronized UserCenter getInstance() {
        if (userCenter == null) {
            synchronized (UserCenter.class) {
                if (userCenter == null) {
                    userCenter = new UserCenter();
                }
            }
        }
        return userCenter;
    }

    public ModelUser getModelUser() {
        return modelUser;
    }

    public int getUid() {
        // Each call made while uid is -1 reads preferences again, so after clearLoginState the
        // next read goes back to the store that was just cleared.
        if (uid == -1) {
            uid = SPStaticUtils.getInt("Uid");
        }
        return uid;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getManagerCompanyId() {
        return managerCompanyId;
    }

    public void setManagerCompanyId(int managerCompanyId) {
        this.managerCompanyId = managerCompanyId;
    }

    public String getManagerCompanyName() {
        return managerCompanyName;
    }

    public void setManagerCompanyName(String managerCompanyName) {
        this.managerCompanyName = managerCompanyName;
    }

    public void updateCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public double getCompanyBalance() {
        return companyBalance;
    }

    public void setCompanyBalance(double companyBalance) {
        this.companyBalance = companyBalance;
    }

    private UserCenter() {
    }

    public void setCompanyUserType(int companyUserType) {
        this.companyUserType = companyUserType;
    }

    public int getCompanyUserType() {
        return this.companyUserType;
    }

    public boolean isCheckUpgradeByLogin() {
        return isCheckUpgradeByLogin;
    }

    public void setCheckUpgradeByLogin(boolean checkUpgradeByLogin) {
        isCheckUpgradeByLogin = checkUpgradeByLogin;
    }

    public boolean isLogin() {
        return getUid() != -1;
    }

    public void login(ModelUser modelUser) {
        this.modelUser = modelUser;
        this.uid = modelUser.uid;
        // The third argument asks SPStaticUtils for a synchronous commit instead of a deferred
        // write.
        SPStaticUtils.put("Uid", uid, true);
        Log.d("LogLonely", "save uid=" + uid);
        // 类型 1：登录
        EventBusUtils.post(new EventRefreshUser(1L), true);

        // ModelUser carries both uid and user_id: preferences keep uid, while the network layer
        // receives user_id.
        RetrofitManager.getInstance().setUid(modelUser.user_id);
    }

    public void userInfoUpdate(ModelUser modelUser) {
        // Refreshing user info empties the token instead of keeping the old one.
        this.token = "";
        this.modelUser = modelUser;
    }


    /**
     * 登出用户账号
     */
    public void clearLoginState() {
        this.token = null;
        this.modelUser = null;
        this.uid = -1;
        // Clears every key in the SPStaticUtils preference store, not only "Uid".
        SPStaticUtils.clear(true);
        // 0 is the id handed to the network layer for the logged-out state.
        RetrofitManager.getInstance().setUid(0);
    }
}
