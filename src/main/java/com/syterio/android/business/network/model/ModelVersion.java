/*
 * Version info for an update check, together with a static comparer of dotted version strings.
 */
package com.syterio.android.business.network.model;

import java.io.Serializable;

/**
 * App版本号信息
 */
public class ModelVersion implements Serializable {

    public String app_name;     //应用名称
    public String app_version;    //版本号（1.0.0）
    public String update_content;   //更新内容
    public String package_url;    //更新包路径
    public int force_update;  //是否强制更新  0:非强制更新   1：正常强制更新



    /**
     * 判断新版本号是否高于当前版本号
     */
    public static boolean isUpdate(String oldVersion, String newVersion) {
        // A null old version gives false. A null newVersion makes split throw a
        // NullPointerException, which is not caught here.
        if (oldVersion != null) {
            try {
                String[] ov = oldVersion.split("\\.");
                String[] nv = newVersion.split("\\.");
                // Segments are compared numerically from the left, and a missing segment counts as
                // 0. So 1.2 vs 1.10 compares 2 with 10 and returns true, while 1.0 vs 1.0.0 finds
                // no difference and returns false.
                for (int i = 0; i < Math.max(ov.length, nv.length); i++) {
                    int o = i < ov.length ? Integer.parseInt(ov[i]) : 0;
                    int n = i < nv.length ? Integer.parseInt(nv[i]) : 0;
                    if (n != o) {
                        return n > o;
                    }
                }
            } catch (NumberFormatException e) {
                // A non-numeric segment reached before any difference ends the check with false.
                e.printStackTrace();
            }
        }
        return false;
    }
}
