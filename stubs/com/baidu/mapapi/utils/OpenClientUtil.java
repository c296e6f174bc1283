// Stand-in for the Baidu map SDK's OpenClientUtil: opens the Baidu map app's download page in a browser.
package com.baidu.mapapi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenClientUtil {

    public static void getLatestBaiduMapApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://map.baidu.com")));
    }
}
