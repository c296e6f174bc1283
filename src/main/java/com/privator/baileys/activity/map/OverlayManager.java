package com.privator.baileys.activity.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a group of overlays on a BaiduMap, zooms the map to them and answers clicks on its markers.
 * Subclasses say which overlays make up the group.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    BaiduMap mBaiduMap;

    // 已添加到地图上的覆盖物
    private List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * 要添加到地图上的覆盖物
     */
    protected abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        for (OverlayOptions options : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(options));
        }
    }

    /**
     * Centres the map on this group's markers, at the largest zoom level (3 to 19) at which their
     * span fits in 360 / 2^zoom degrees, the width of one 256 dp tile.
     */
    public void zoomToSpan() {
        double north = -90, south = 90, east = -180, west = 180;
        boolean hasMarker = false;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                LatLng position = ((Marker) overlay).getPosition();
                north = Math.max(north, position.latitude);
                south = Math.min(south, position.latitude);
                east = Math.max(east, position.longitude);
                west = Math.min(west, position.longitude);
                hasMarker = true;
            }
        }
        if (!hasMarker) {
            return;
        }
        double span = Math.max(north - south, east - west);
        float zoom = (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / span) / Math.log(2))));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                new LatLng((north + south) / 2, (east + west) / 2), zoom));
    }

    /**
     * Returns whether the clicked marker is one of this group's, so that a click on another marker
     * is left to others.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlayList.contains(marker);
    }
}
