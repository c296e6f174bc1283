// Stand-in for the Baidu map SDK's TransitRouteResult: named by OnGetRoutePlanResultListener; the app
// runs no transit search, so the stand-in never makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
