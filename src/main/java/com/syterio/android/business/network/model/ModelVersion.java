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
        if (oldVersion != null) {
            try {
                int ov = Integer.parseInt(oldVersion.replace(".", ""));
                if (Integer.parseInt(newVersion.replace(".", "")) > ov) {
                    return true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
