// Stand-in for the Baidu map SDK's WalkingRouteResult: named by OnGetRoutePlanResultListener; the app
// runs no walking search, so the stand-in never makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
