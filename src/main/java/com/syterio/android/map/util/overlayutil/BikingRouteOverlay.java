/*
 * Draws one biking route. setData stores the line, and the inherited addToMap calls
 * getOverlayOptions, which has RouteOverlayOptions build the line and markers in this class's
 * colour.
 */
package com.syterio.android.map.util.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.BikingRouteLine;

import java.util.List;

/**
 * 骑行路线覆盖物：路线（橙色）、起点、终点和各段起点
 */
public class BikingRouteOverlay extends OverlayManager {

    private static final int COLOR = 0xFFF0A030;

    private BikingRouteLine mRouteLine;

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置路线数据
     */
    public void setData(BikingRouteLine routeLine) {
        this.mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        // Before setData, or after setData(null), this returns an empty list.
        return RouteOverlayOptions.of(mRouteLine, COLOR);
    }
}
