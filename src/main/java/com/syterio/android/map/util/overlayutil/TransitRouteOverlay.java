/*
 * Draws one city transit route. setData stores the line, and addToMap reads it through
 * getOverlayOptions, which delegates to RouteOverlayOptions with this class's colour.
 */
package com.syterio.android.map.util.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.List;

/**
 * 市内公交路线覆盖物：路线（青色）、起点、终点和各段起点
 */
public class TransitRouteOverlay extends OverlayManager {

    private static final int COLOR = 0xFF00A0A0;

    private TransitRouteLine mRouteLine;

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置路线数据
     */
    public void setData(TransitRouteLine routeLine) {
        // The map is not updated here; call removeFromMap and addToMap to show the new line.
        this.mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return RouteOverlayOptions.of(mRouteLine, COLOR);
    }
}
