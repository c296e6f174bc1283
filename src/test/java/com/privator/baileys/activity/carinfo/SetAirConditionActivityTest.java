/*
 * Drives the car tab's air-con button through two rounds of the settings screen, first with the
 * air-con off and then with it on. Each round opens the settings, picks cooling at 22 ℃, confirms,
 * checks the returned result and hands it back to the main screen, then toggles the air-con with a
 * long press. The rounds must run in this order, because the air-con state left by the previous
 * long press decides whether confirming closes the settings at once or sends a request first.
 */
package com.privator.baileys.activity.carinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.volley.NetHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: the air-con settings, opened by a tap on the car tab's air-con button. */
@RunWith(RobolectricTestRunner.class)
public class SetAirConditionActivityTest {

    /**
     * The main screen built in the test; every helper reads or touches it, so it must be set
     * before any of them runs.
     */
    private MainActivity main;

    /** Opens the settings with a tap, picks cooling and 22 ℃ (the top of the dial) and confirms. */
    private SetAirConditionActivity pickCold22() {
        View air = main.findViewById(R.id.ll_air_bus);
        // A raw down and up, 10 ms apart at (1, 1), reach the button's touch handling the way a
        // finger tap would.
        air.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        air.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // The settings start asynchronously, so this waits until the main screen has a started
        // activity to take.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        SetAirConditionActivity settings = (SetAirConditionActivity) Screens.next(main);
        // Idles for 100 ms so the settings screen settles before its views are touched.
        Screens.idleFor(100);
        settings.findViewById(R.id.iv_set_cold).performClick();
        View dial = settings.findViewById(R.id.csb);
        // x at half the dial's width with y = 0 is the top-centre point of the dial, where the 22
        // ℃ reading sits.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 0, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, dial.getWidth() / 2f, 0, 0));
        assertEquals("22℃", ((TextView) settings.findViewById(R.id.tv_temp)).getText().toString());
        settings.findViewById(R.id.tv_set_air).performClick();
        return settings;
    }

    /** The settings returned cooling at 22 ℃ with result 200, and the car tab took them. */
    private void assertReturned(SetAirConditionActivity settings) {
        // In the second round the settings finish only after a request, so waiting here covers
        // both rounds.
        Screens.waitFor(settings::isFinishing);
        assertEquals(200, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(0, result.getIntExtra("mode", -1));
        assertEquals(22, result.getIntExtra("temp", -1));
        // Feeds the same intent and result back into the main screen as if the settings had
        // returned to it; this is what updates the car tab's label.
        shadowOf(main).receiveResult(settings.getIntent(), 200, result);
        assertEquals("空调\n22℃", ((TextView) main.findViewById(R.id.tv_air_bus)).getText().toString());
    }

    /** Long-presses the air-con button through the 4 s overlay and waits for its new label. */
    private void longPressAirCon(String label) {
        main.findViewById(R.id.ll_air_bus).performLongClick();
        Screens.idleFor(1);
        Screens.waitFor(() -> label.equals(((TextView) main.findViewById(R.id.tv_air_bus)).getText().toString()));
    }

    @Test
    public void returnsAtOnceWhenOffAndSendsFirstWhenOn() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9151);
        here.setLongitude(116.4039);
        // The location service gets a last known GPS fix before the main screen is built, so a
        // location is already available when the screen starts.
        shadowOf(BaileysApplication.getContext().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the latest dialog shown during start-up is dismissed, so the taps below do
        // not race with it.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        SetAirConditionActivity settings = pickCold22();
        // Off case: the settings are already finishing right after confirm, with no request
        // needed.
        assertTrue(settings.isFinishing());
        assertReturned(settings);
        longPressAirCon("关空调"); // the air-con was off, so the long press opens it with the setting
        Screens.Answer answer = new Screens.Answer();
        // Reads the status the server last stored, to show that the long press sent the chosen
        // settings.
        NetHelper.getInstance().lastAirConditionStatus(answer);
        Screens.waitFor(() -> answer.response != null);
        JSONObject last = answer.response.getJSONObject("data");
        // Joined as temperature/mode/on-off so one assertion checks all three: 22 ℃ and mode 0 as
        // picked, and the on-off value stored by the long press.
        assertEquals("22/0/3", last.optString("param_temp") + "/" + last.optInt("mode") + "/" + last.optInt("onOffStatus"));
        settings = pickCold22();
        // On case: confirming does not finish the screen at once; it sends first, and
        // assertReturned waits for the close.
        assertFalse(settings.isFinishing());
        assertReturned(settings);
        // The second long press turns the air-con off again, so the label goes back to the one for
        // turning it on.
        longPressAirCon("开空调");
    }
}
