// Stand-in for the Baidu map SDK's RouteLine: one route found by a route search, as the points it
// passes, from its start to its end.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteLine {
    private final List<LatLng> wayPoints;

    public RouteLine(List<LatLng> wayPoints) {
        this.wayPoints = Collections.unmodifiableList(new ArrayList<LatLng>(wayPoints));
    }

    /** The route's points; the first is its start, the last its end. */
    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
