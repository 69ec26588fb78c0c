/*
 * Keeps the overlays a subclass describes in step with the map. addToMap asks getOverlayOptions
 * for a list, adds each entry and keeps the Overlay handle that comes back. removeFromMap and
 * zoomToSpan then work only on those handles in mOverlayList, which addToMap fills and
 * removeFromMap empties.
 */
package com.syterio.android.map.util.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖物管理：把子类给出的一组覆盖物加到地图上，并记住它们，以便移除和缩放到它们的范围
 */
public abstract class OverlayManager {

    protected final BaiduMap mBaiduMap;
    /**
     * Handles returned by addOverlay, in the order they were added. This is the only record of
     * what this manager put on the map.
     */
    private final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    /**
     * 要加到地图上的覆盖物
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Adds every overlay of getOverlayOptions; calling it again without removeFromMap adds a
     * second copy.
     */
    public final void addToMap() {
        // With no map, or a null list from the subclass, nothing is added and the handle list
        // stays as it was.
        if (mBaiduMap == null) {
            return;
        }
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    /**
     * Removes the overlays this manager added.
     */
    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        // Clearing makes a second call do nothing and makes zoomToSpan return early until the next
        // addToMap.
        mOverlayList.clear();
    }

    /**
     * Moves and zooms the map so that every marker and line point of this manager is in view.
     */
    public void zoomToSpan() {
        // Called before addToMap, or after removeFromMap, this leaves the map as it is.
        if (mBaiduMap == null || mOverlayList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : mOverlayList) {
            // Only markers and polylines contribute points; any other overlay type is left out of
            // the bounds.
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            } else if (overlay instanceof Polyline) {
                for (LatLng point : ((Polyline) overlay).getPoints()) {
                    builder.include(point);
                }
            }
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }
}
