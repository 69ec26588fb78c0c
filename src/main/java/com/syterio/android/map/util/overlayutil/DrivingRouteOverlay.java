/*
 * Draws one driving route. setData stores the line, and OverlayManager.addToMap later turns it
 * into overlays through getOverlayOptions and RouteOverlayOptions.
 */
package com.syterio.android.map.util.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

/**
 * 驾车路线覆盖物：路线（蓝色）、起点、终点和各段起点
 */
public class DrivingRouteOverlay extends OverlayManager {

    private static final int COLOR = 0xFF3A8EEA;

    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置路线数据
     */
    public void setData(DrivingRouteLine routeLine) {
        // Only stored: a route already on the map stays there until removeFromMap and addToMap run
        // again.
        this.mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return RouteOverlayOptions.of(mRouteLine, COLOR);
    }
}
