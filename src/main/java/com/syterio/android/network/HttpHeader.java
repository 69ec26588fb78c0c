/*
 * Mutable holder for header values read by HeaderInterceptor; fields default to empty strings and
 * uid to -1.
 */
package com.syterio.android.network;

public class HttpHeader {

    public String deviceLanguage = "";
    public String deviceName = "";
    public String deviceNum = "";
    public String platform = "";
    public String version = "";
    public String userToken = "";
    public String networkState = "";
    public String validateSign = "";
    public int uid = -1;

}
