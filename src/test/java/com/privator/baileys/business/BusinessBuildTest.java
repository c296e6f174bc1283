/*
 * Runs only in the build where BaileysApplication.isBusinessCar is true. The launch intent goes
 * through SplashActivity to LoginActivity, whose button uses the business colour. A login must
 * send vehicle type 0, which is read from the line the local server prints to System.out. The
 * business air-con screen clamps its temperature, mirrors it on the seek bar, saves its choices to
 * preferences and returns them with result code 200. The main screen's air-con tile opens that
 * screen and shows the temperature it returns.
 */
package com.privator.baileys.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.carinfo.BusinessCarSetAirConditionActivity;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.activity.login.SplashActivity;
import com.privator.baileys.view.circularseekbar.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Job 32: the business (MPV) build: its start, its login and its air-con screen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessBuildTest {

    /**
     * The application context is used for the package manager and the "setAirCondition"
     * preferences that the screen writes.
     */
    private final Context context = BaileysApplication.getContext();

    @Test
    public void startLeadsToBusinessLogin() {
        assertTrue(BaileysApplication.isBusinessCar);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Splash moves on after a delay; one second of idle time lets it start the next screen.
        Screens.idleFor(1000);
        Activity login = Screens.next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        // The cast assumes the business button's background is a plain colour drawable.
        assertEquals(context.getColor(R.color.business),
                ((ColorDrawable) login.findViewById(R.id.login_btn).getBackground()).getColor());
    }

    @Test
    public void loginSendsVehicleType0() {
        // The server must be running before the button is pressed so the login request reaches it.
        Screens.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is redirected with auto-flush so each line the server prints is
        // captured. The finally block restores it even if the wait fails.
        System.setOut(new PrintStream(server, true));
        try {
            ((EditText) login.findViewById(R.id.loginPhoneNumber)).setText(Screens.DEMO_MOBILE);
            ((EditText) login.findViewById(R.id.loginPassword)).setText(Screens.DEMO_PASSWORD);
            login.findViewById(R.id.login_btn).performClick();
            // The login screen may finish before or after the server prints its line, so the wait
            // needs both.
            Screens.waitFor(() -> login.isFinishing() && server.toString().contains("login of"));
        } finally {
            System.setOut(out);
        }
        String lines = new String(server.toByteArray(), StandardCharsets.UTF_8);
        // The whole captured output is the failure message, so a mismatch shows what was printed.
        assertTrue(lines, lines.contains("login of " + Screens.DEMO_MOBILE + ", vehicleType 0"));
    }

    @Test
    public void airConditionChoicesAreKeptInRangeSavedAndReturned() {
        BusinessCarSetAirConditionActivity air = Robolectric.buildActivity(BusinessCarSetAirConditionActivity.class).setup().get();
        TextView temp = air.findViewById(R.id.tv_temp_business);
        // A one-element array lets the anonymous listener record the last progress; -1 means it
        // was never called.
        int[] bar = {-1};
        ((CircularSeekBar) air.findViewById(R.id.csb_business)).setOnSeekBarChangeListener(
                new CircularSeekBar.OnCircularSeekBarChangeListener() {
                    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                        bar[0] = progress;
                    }

                    public void onStartTrackingTouch(CircularSeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(CircularSeekBar seekBar) {
                    }
                });
        assertEquals("26", temp.getText().toString());
        // Starting at 26, five up-clicks stop at 28, so the top of the range is 28 and extra
        // clicks are ignored.
        click(air, R.id.btn_up, 5);
        assertEquals("28", temp.getText().toString());
        // Progress is 28 minus the temperature: 28 gives 0, and 16 gives 12.
        assertEquals(0, bar[0]);
        // Fifteen down-clicks stop at 16, the bottom of the range.
        click(air, R.id.btn_down, 15);
        assertEquals("16", temp.getText().toString());
        assertEquals(12, bar[0]);
        // One up-click gives 17, the value returned and saved below.
        click(air, R.id.btn_up, 1);
        click(air, R.id.iv_cold, 1);
        click(air, R.id.et_minute, 1);
        assertEquals(View.VISIBLE, air.findViewById(R.id.ll_minutes).getVisibility());
        click(air, R.id.rb_30, 1);
        // Choosing 30 minutes hides the picker as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, air.findViewById(R.id.ll_minutes).getVisibility());
        click(air, R.id.tv_finish, 1);
        assertTrue(air.isFinishing());
        assertEquals(200, shadowOf(air).getResultCode());
        assertEquals(0, shadowOf(air).getResultIntent().getIntExtra("mode", -1));
        assertEquals(17, shadowOf(air).getResultIntent().getIntExtra("temp", -1));
        SharedPreferences saved = context.getSharedPreferences("setAirCondition", Context.MODE_PRIVATE);
        // Mode and temperature are saved as ints, while the minutes are saved as the string "30".
        assertEquals("0 17 30", saved.getInt("mode", -1) + " " + saved.getInt("temp", -1) + " " + saved.getString("minute", null));

        // A fresh screen reads the saved preferences, so it opens on 17 and 30 instead of 26.
        air = Robolectric.buildActivity(BusinessCarSetAirConditionActivity.class).setup().get();
        assertEquals("17", ((TextView) air.findViewById(R.id.tv_temp_business)).getText().toString());
        assertEquals("30", ((TextView) air.findViewById(R.id.et_minute)).getText().toString());
        click(air, R.id.iv_hot, 1);
        click(air, R.id.tv_finish, 1);
        // The hot button sets mode 1, against mode 0 for cold.
        assertEquals(1, shadowOf(air).getResultIntent().getIntExtra("mode", -1));
    }

    @Test
    public void carTabAirConOpensBusinessScreenAndShowsItsChoice() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_air_bus).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessCarSetAirConditionActivity.class.getName(), next.getComponent().getClassName());
        // Feeding back result code 200 runs the main screen's result handling, which puts the
        // temperature on a second line of the tile.
        shadowOf(main).receiveResult(next, 200, new Intent().putExtra("mode", 0).putExtra("temp", 18));
        assertEquals("空调\n18℃", ((TextView) main.findViewById(R.id.tv_air_bus)).getText().toString());
    }

    /**
     * Clicks one view the given number of times, with no idle time between clicks.
     */
    private static void click(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }
}
