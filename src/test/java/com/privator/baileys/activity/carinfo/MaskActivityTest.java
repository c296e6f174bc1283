/*
 * Builds MaskActivity from an explicit intent carrying the look-for-car type and coordinates, then
 * presses its button with synthetic touch events. One test shows that holding for four seconds of
 * looper time finishes with result 200. Another shows that an early release cancels, and that
 * location updates stop once the activity is destroyed. A third shows that with no network the
 * press does nothing.
 */
package com.privator.baileys.activity.carinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Job 17: the command overlay, started by an explicit intent with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class MaskActivityTest {

    /**
     * This value of the type extra makes the overlay show the rl_look4_car layout, as the first
     * test asserts.
     */
    private static final int LOOK4_CAR = 3;

    private MaskActivity open() {
        return controller().setup().get();
    }

    private static ActivityController<MaskActivity> controller() {
        // The coordinates are sent as strings.
        Intent intent = new Intent(BaileysApplication.getContext(), MaskActivity.class)
                .putExtra("type", LOOK4_CAR).putExtra("longitude", "116.4039").putExtra("latitude", "39.9151");
        return Robolectric.buildActivity(MaskActivity.class, intent);
    }

    private static void touch(View view, int action) {
        // The event uses down and event time 0, position (5, 5) and no meta state, and is not
        // recycled.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    @Test
    public void holdingFourSecondsConfirms() {
        MaskActivity mask = open();
        assertEquals(View.VISIBLE, mask.findViewById(R.id.rl_look4_car).getVisibility());
        // The clock reading is taken before the press, so the later check measures how much looper
        // time passed while holding.
        long pressed = SystemClock.uptimeMillis();
        touch(mask.findViewById(R.id.rl_look4_car_button), MotionEvent.ACTION_DOWN);
        assertFalse(mask.isFinishing());
        // frame by frame: the rings repeat for ever, so the looper never falls idle
        for (int frame = 0; frame < 10000 && !mask.isFinishing(); frame++) {
            // Each task moves the clock to its own scheduled time, so the loop advances time
            // without idling.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At least 4000ms of looper time passed before the activity finished.
        assertTrue(SystemClock.uptimeMillis() - pressed >= 4000);
        assertTrue(mask.isFinishing());
        // 200 is the result code for a confirmed command.
        assertEquals(200, shadowOf(mask).getResultCode());
    }

    @Test
    public void lettingGoEarlyClosesWithoutConfirmingAndStopsTheLocationUpdates() {
        ShadowLocationManager locations = shadowOf(BaileysApplication.getContext().getSystemService(LocationManager.class));
        // GPS is enabled first so the activity registers a location listener during setup.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MaskActivity> controller = controller().setup();
        MaskActivity mask = controller.get();
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        View button = mask.findViewById(R.id.rl_look4_car_button);
        touch(button, MotionEvent.ACTION_DOWN);
        // The button is released at once, with no time passed since the press.
        touch(button, MotionEvent.ACTION_UP);
        assertTrue(mask.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mask).getResultCode());
        // The rest of the lifecycle runs so the activity can remove its location listener.
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void offlineTheButtonsDoNothing() {
        // Marks the default network inactive before the activity is created.
        shadowOf(BaileysApplication.getContext().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        MaskActivity mask = open();
        assertEquals(View.VISIBLE, mask.findViewById(R.id.ll_network_unavailable).getVisibility());
        touch(mask.findViewById(R.id.rl_look4_car_button), MotionEvent.ACTION_DOWN);
        // 5000ms is past the four-second hold, so a press that counted would already have finished
        // the activity.
        Screens.idleFor(5000);
        assertFalse(mask.isFinishing());
    }
}
