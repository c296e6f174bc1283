// Stand-in for the Baidu map SDK's BaiduMapRoutePlan: hands a driving route to the Baidu map app
// (package com.baidu.BaiduMap) by intent, and throws when that app is not installed.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapRoutePlan {
    private static final String MAP_APP = "com.baidu.BaiduMap";

    public static void openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        try {
            context.getPackageManager().getPackageInfo(MAP_APP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("The Baidu map app is not installed", e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + option.startPoint.latitude + "," + option.startPoint.longitude
                + "&destination=" + option.endPoint.latitude + "," + option.endPoint.longitude
                + "&mode=driving"));
        intent.setPackage(MAP_APP);
        context.startActivity(intent);
    }
}
