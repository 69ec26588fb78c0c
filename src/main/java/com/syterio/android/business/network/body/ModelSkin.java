/*
 * Plain data holder for a skin's name, version and file URL.
 */
package com.syterio.android.business.network.body;

public class ModelSkin {
    public String name;    //皮肤名称
    public String version;   //版本号
    public String fileurl;   //web_url路径
}
