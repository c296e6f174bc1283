// Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker or of the my-location layer.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Frees the image; the map draws nothing for it afterwards. */
    public void recycle() {
        bitmap.recycle();
    }
}
