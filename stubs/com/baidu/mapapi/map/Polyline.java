// Stand-in for the Baidu map SDK's Polyline: a line through points on the map, drawn blue under the markers.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    private final List<LatLng> points;

    Polyline(List<LatLng> points) {
        super(0);
        this.points = points;
    }

    @Override
    void draw(Canvas canvas, Paint paint, MapView mapView) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = mapView.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * mapView.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1E64C8);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
