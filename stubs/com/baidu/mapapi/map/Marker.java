// Stand-in for the Baidu map SDK's Marker: an icon on the map whose bottom centre is at its position.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
        super(zIndex);
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Where the icon is drawn on the map view. */
    RectF bounds(MapView mapView) {
        PointF point = mapView.toScreen(position);
        float width = icon.bitmap.getWidth();
        float height = icon.bitmap.getHeight();
        return new RectF(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
    }

    @Override
    void draw(Canvas canvas, Paint paint, MapView mapView) {
        if (!icon.bitmap.isRecycled()) {
            canvas.drawBitmap(icon.bitmap, null, bounds(mapView), paint);
        }
    }
}
