/*
 * Draws one indoor route. The line set here is turned into a polyline, start and end markers and
 * step dots by RouteOverlayOptions when addToMap runs.
 */
package com.syterio.android.map.util.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.IndoorRouteLine;

import java.util.List;

/**
 * 室内路线覆盖物：路线（紫色）、起点、终点和各段起点
 */
public class IndoorRouteOverlay extends OverlayManager {

    private static final int COLOR = 0xFF9C27B0;

    private IndoorRouteLine mRouteLine;

    public IndoorRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置路线数据
     */
    public void setData(IndoorRouteLine routeLine) {
        // A null line leaves getOverlayOptions with an empty list, so addToMap adds nothing.
        this.mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return RouteOverlayOptions.of(mRouteLine, COLOR);
    }
}
