// Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView's map. It keeps what it is
// given (map type, map status, overlays, my-location layer, info window, marker click listener),
// and its MapView draws that state.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        /** Returns whether the click was handled. */
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    // Until told otherwise the map shows central Beijing at zoom 12.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    // 1 is the normal map; the placeholder draws any other type (satellite, none) grey.
    int mapType = 1;
    boolean myLocationEnabled;
    MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    InfoWindow infoWindow;
    OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        mapView.refresh();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.refresh();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        mapView.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.refresh();
    }

    /** The last position given to the my-location layer, or null. */
    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        mapView.refresh();
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        mapView.refresh();
        return overlay;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** Shows the window's view over the map at its position, in place of any earlier one. */
    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        mapView.showInfoView(infoWindow.view);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Takes every overlay and the info window off the map, as when its MapView is destroyed. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
        mapView.showInfoView(null);
    }
}
