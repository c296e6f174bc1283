/*
 * Builds, for OverlayManager.addToMap, the overlays of one route: a polyline through the route's
 * way points, then a start marker on the first way point and an end marker on the last. setData
 * must be called before the overlays are requested, since getOverlayOptions reads the stored
 * route. The two marker icons come from methods that a subclass can override.
 */
package com.privator.baileys.activity.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.privator.baileys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线覆盖物: the route line and markers at its start and end.
 */
public class DrivingRouteOverlay extends OverlayManager {

    private RouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(RouteLine routeLine) {
        mRouteLine = routeLine;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        // The way-point list needs at least one point, because get(0) and get(size - 1) are read
        // from it; with a single point both markers sit on the same spot.
        List<LatLng> points = mRouteLine.getWayPoints();
        options.add(new PolylineOptions().points(points));
        // 起终点图标在路线之上
        options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()).zIndex(10));
        options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()).zIndex(10));
        return options;
    }

    /**
     * 起点图标，子类可覆盖
     */
    public BitmapDescriptor getStartMarker() {
        // A new descriptor is built from the drawable resource on each call, and getOverlayOptions
        // calls this once per build.
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
    }

    /**
     * 终点图标，子类可覆盖
     */
    public BitmapDescriptor getTerminalMarker() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
    }
}
