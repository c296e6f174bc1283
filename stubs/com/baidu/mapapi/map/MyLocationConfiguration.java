// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the my-location layer is shown.
// In NORMAL mode (the only one the app uses) the map does not follow the position.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    // Icon drawn at the phone's position; null draws a plain dot.
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }
}
