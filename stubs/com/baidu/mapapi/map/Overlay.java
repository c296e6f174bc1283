// Stand-in for the Baidu map SDK's Overlay: something drawn on the map (a Marker or a Polyline).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Overlay {
    // Overlays with a higher zIndex are drawn over those with a lower one.
    final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }

    abstract void draw(Canvas canvas, Paint paint, MapView mapView);
}
