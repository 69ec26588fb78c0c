/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which the registry does not serve (it is
 * native code). Written for this project from its callers: only the members the app's code
 * calls (and what its own map overlay utilities need). The map draws nothing.
 */
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/**
 * Hands a navigation to the Baidu Map app (package com.baidu.BaiduMap) with a baidumap://
 * direction intent.
 */
public class BaiduMapNavigation {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    /**
     * Throws BaiduMapAppNotSupportNaviException if the points are missing or no installed app
     * takes the intent.
     */
    public static boolean openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        if (option == null || option.startPoint == null || option.endPoint == null) {
            throw new BaiduMapAppNotSupportNaviException("start or end point is missing");
        }
        String uri = "baidumap://map/direction?origin=" + place(option.startName, option.startPoint)
                + "&destination=" + place(option.endName, option.endPoint)
                + "&coord_type=bd09ll&mode=driving&src=" + Uri.encode(context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(BAIDU_MAP_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Map app is not installed or cannot navigate");
        }
        context.startActivity(intent);
        return true;
    }

    private static String place(String name, LatLng point) {
        String latLng = "latlng:" + point.latitude + "," + point.longitude;
        return Uri.encode(name == null ? latLng : latLng + "|name:" + name, ":,|");
    }
}
