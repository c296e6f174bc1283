// Stand-in for the Baidu map SDK's MapView: a plain placeholder map. It holds a BaiduMap and draws
// its state on a light-blue ground labelled "map": the overlays (route lines, then markers by
// zIndex) and the phone's position, projected around the map status' centre (Mercator, 256 dp
// across the world at zoom 0). The info window's view is shown over its position; a tap on a marker
// goes to the map's OnMarkerClickListener. No tiles and no pan or zoom gestures.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoView;
    // Between onPause and onResume changes of the map are not redrawn.
    private boolean resumed = true;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
        refresh();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.clear();
    }

    void refresh() {
        if (resumed) {
            requestLayout();
            invalidate();
        }
    }

    void showInfoView(View view) {
        if (infoView != null) {
            removeView(infoView);
        }
        infoView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    PointF toScreen(LatLng position) {
        MapStatus status = map.getMapStatus();
        double pixelsPerDegree = 256 * getResources().getDisplayMetrics().density * Math.pow(2, status.zoom) / 360;
        float x = (float) (getWidth() / 2.0 + (position.longitude - status.target.longitude) * pixelsPerDegree);
        float y = (float) (getHeight() / 2.0 - (mercator(position.latitude) - mercator(status.target.latitude)) * pixelsPerDegree);
        return new PointF(x, y);
    }

    private static double mercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null && map.infoWindow != null) {
            PointF point = toScreen(map.infoWindow.position);
            int viewLeft = Math.round(point.x) - infoView.getMeasuredWidth() / 2;
            int viewBottom = Math.round(point.y) - map.infoWindow.yOffset;
            infoView.layout(viewLeft, viewBottom - infoView.getMeasuredHeight(),
                    viewLeft + infoView.getMeasuredWidth(), viewBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        canvas.drawColor(map.mapType == 1 ? 0xFFD4E8F7 : 0xFFCFD8DC);
        paint.setColor(0xFF546E7A);
        paint.setTextSize(14 * density);
        canvas.drawText("map", 8 * density, 20 * density, paint);

        for (Overlay overlay : overlaysInDrawingOrder()) {
            overlay.draw(canvas, paint, this);
        }

        MyLocationData location = map.getLocationData();
        if (map.myLocationEnabled && location != null) {
            PointF point = toScreen(new LatLng(location.latitude, location.longitude));
            BitmapDescriptor icon = map.myLocationConfiguration != null ? map.myLocationConfiguration.customMarker : null;
            if (icon != null && !icon.bitmap.isRecycled()) {
                canvas.drawBitmap(icon.bitmap, point.x - icon.bitmap.getWidth() / 2f,
                        point.y - icon.bitmap.getHeight() / 2f, paint);
            } else {
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(point.x, point.y, 6 * density, paint);
            }
        }
    }

    private List<Overlay> overlaysInDrawingOrder() {
        List<Overlay> sorted = new ArrayList<Overlay>(map.overlays);
        Collections.sort(sorted, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return sorted;
    }

    /** A tap on a marker (the topmost under the finger) is handed to the map's marker click listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Marker marker = markerAt(event.getX(), event.getY());
        if (marker == null || map.onMarkerClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.onMarkerClickListener.onMarkerClick(marker);
        }
        return true;
    }

    private Marker markerAt(float x, float y) {
        List<Overlay> overlays = overlaysInDrawingOrder();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).bounds(this).contains(x, y)) {
                return (Marker) overlay;
            }
        }
        return null;
    }
}
