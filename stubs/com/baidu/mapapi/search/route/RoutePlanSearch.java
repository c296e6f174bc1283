// Stand-in for the Baidu map SDK's RoutePlanSearch: a driving search answers its listener later on
// the main thread with one route line, straight from the start node's location to the end node's.
// After destroy() no answer arrives.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        RouteLine line = new RouteLine(Arrays.<LatLng>asList(option.from.location, option.to.location));
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(line));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
