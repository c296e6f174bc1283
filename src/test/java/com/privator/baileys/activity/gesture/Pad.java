/*
 * Turns a string of digits 0 to 8 into one finger gesture across a 3 × 3 grid of points on the
 * given view, then idles so the view's reaction is handled.
 */
package com.privator.baileys.activity.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.privator.baileys.Screens;

/** Draws a pattern such as "0124" on a gesture pad with a finger's touch events. */
public class Pad {

    public static void draw(View pad, String pattern) {
        // A view that was never laid out gets 300 × 300, so the point centres are not all at zero.
        if (pad.getWidth() == 0) {
            pad.layout(0, 0, 300, 300);
        }
        // Runs length + 1 times: DOWN on the first point, MOVE on the rest, and UP repeated on the
        // last; for "0124" on a 300 px pad, point 4 is column 1, row 1, at (150, 150).
        for (int k = 0; k <= pattern.length(); k++) {
            int n = pattern.charAt(Math.min(k, pattern.length() - 1)) - '0';
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, k * 50, action,
                    (2 * (n % 3) + 1) * pad.getWidth() / 6f, (2 * (n / 3) + 1) * pad.getHeight() / 6f, 0));
        }
        Screens.idleFor(0);
    }
}
