/*
 * Draws one walking route. The stored line becomes the route polyline, a start marker, an end
 * marker and step dots via RouteOverlayOptions once addToMap is called.
 */
package com.syterio.android.map.util.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

/**
 * 步行路线覆盖物：路线（绿色）、起点、终点和各段起点
 */
public class WalkingRouteOverlay extends OverlayManager {

    private static final int COLOR = 0xFF5CB85C;

    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置路线数据
     */
    public void setData(WalkingRouteLine routeLine) {
        // Until this runs, getOverlayOptions returns an empty list.
        this.mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return RouteOverlayOptions.of(mRouteLine, COLOR);
    }
}
