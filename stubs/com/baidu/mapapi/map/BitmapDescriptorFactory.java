// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes BitmapDescriptors from an app
// resource (loaded with the context given to SDKInitializer) or from a Bitmap.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

    /** The resource is drawn into a bitmap of its own, so recycling it leaves the resource intact. */
    public static BitmapDescriptor fromResource(int resourceId) {
        Resources resources = SDKInitializer.getContext().getResources();
        Drawable drawable = resources.getDrawable(resourceId, null);
        // A drawable with no size of its own (a shape) is drawn 32 dp square.
        int fallback = Math.round(32 * resources.getDisplayMetrics().density);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
