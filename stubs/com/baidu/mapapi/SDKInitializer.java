// Stand-in for the Baidu map SDK's SDKInitializer: records the application context that the map
// stand-ins load their resources with (BitmapDescriptorFactory.fromResource).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The context given to initialize; the map parts need it, as the real SDK does. */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return context;
    }
}
