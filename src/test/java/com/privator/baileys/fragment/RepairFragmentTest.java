/*
 * Opens the main screen's repair tab as a copy of the demo user whose vid picks the car, then
 * waits until the battery and charge time have loaded. The tests then read the tab's text views
 * and follow the maintenance button to the store search. A score stored in `SharedPreferences`
 * beforehand must show as the last check. With vid "null" the tab shows a dialog asking to bind a
 * car, and its positive button opens the car form.
 */
package com.privator.baileys.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.personalcenter.AddCarActivity;
import com.privator.baileys.activity.repair.HotSpotSearchActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.view.CustomTitleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 21: the repair tab's battery, range, last charge and last check; go to maintenance; no car. */
@RunWith(RobolectricTestRunner.class)
public class RepairFragmentTest {

    /** Opens the main screen's repair tab for the logged-in user. */
    public static MainActivity repairTab() {
        // `setup()` takes the activity through create, start and resume. The repair tab is then
        // chosen by clicking the static `MainFragment.rbRepair`.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment.rbRepair.performClick();
        // The tab counts as shown once `textview_lastscore` can be found in the screen's views.
        Screens.waitFor(() -> main.findViewById(R.id.textview_lastscore) != null);
        return main;
    }

    /** Opens the repair tab as the demo account with the given car, once power and charge time are in. */
    private static MainActivity repairTabWithCar(String vid, String battery) {
        User demo = Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        // Keeps the demo account's uid, token, mobile and name, blanks the next three fields and
        // sets the vid. The user is saved both to the login cache and to the application, so
        // either source gives the same car.
        User user = new User(demo.getUid(), demo.getToken(), demo.getMobile(), demo.getName(), "", "", "", vid);
        LoginCache.saveLoginInfo(BaileysApplication.getContext(), user);
        BaileysApplication.getBaileysApplication().setUser(user);
        MainActivity main = repairTab();
        // With a null battery (no car) the wait ends at once. Otherwise it waits for the battery
        // text and for the charge time to leave its "--" placeholder.
        Screens.waitFor(() -> battery == null
                || text(main, R.id.textview_dumpenergy).equals(battery) && !text(main, R.id.textview_time).equals("--"));
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** 今天 or the date of a charge the given hours ago. */
    private static String chargeDay(int hoursAgo) {
        // Example: run at 01:00, a charge 2 hours ago falls on yesterday, so its yy/MM/dd date is
        // expected; run at 15:00 it gives 今天. A 50-hour-old charge is always more than two days
        // back, so it always gives a date.
        SimpleDateFormat day = new SimpleDateFormat("yy/MM/dd");
        // The `L` suffix makes the product a long, for example 50 × 3,600,000 = 180,000,000 ms.
        String charged = day.format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        return charged.equals(day.format(new Date())) ? "今天" : charged;
    }

    @Test
    public void showsBatteryRangeAndLastChargeAndGoesToTheStoresAroundTheCar() {
        MainActivity main = repairTabWithCar("20001", "78%");
        assertEquals("186Km", text(main, R.id.textview_continue_km));
        assertEquals(chargeDay(2), text(main, R.id.textview_time));
        // Only the HH:mm shape is checked, since the exact clock time depends on when the test
        // runs.
        assertTrue(text(main, R.id.textview_lastchargingtime).matches("\\d\\d:\\d\\d"));
        assertEquals("安全驾驶，从体检开始", text(main, R.id.textview_lastscore));

        main.findViewById(R.id.button_gotomaintain).performClick();
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // Type and both coordinates are joined into one string, so a mismatch shows all three at
        // once.
        assertEquals("2 39.9151 116.4039", intent.getIntExtra("type", -1) + " "
                + intent.getStringExtra("latitude") + " " + intent.getStringExtra("longitude"));
        HotSpotSearchActivity stores = (HotSpotSearchActivity) Screens.next(main);
        assertEquals("4S店 1.东城新能源4S店", CustomTitleLayout.tvName.getText() + " " + MapFragmentTest.rows(stores, 5).get(0).get(0));
    }

    @Test
    public void unknownRangeShowsNoDataAndAnOlderChargeItsDateAndTheLastScore() {
        // `commit` writes at once and before the screen opens, storing 90 under the car's vid so
        // the tab can show it as the last score.
        BaileysApplication.getContext().getSharedPreferences("LasTimeCheck", Context.MODE_PRIVATE)
                .edit().putInt("20002", 90).commit();
        MainActivity main = repairTabWithCar("20002", "35%");
        assertEquals("暂无数据", text(main, R.id.textview_continue_km));
        assertEquals(chargeDay(50), text(main, R.id.textview_time));
        assertEquals("上次体检90分", text(main, R.id.textview_lastscore));
    }

    @Test
    public void withoutACarItAsksToBindOne() {
        // The vid is the text "null", meaning no car is bound, and the null battery skips the wait
        // for car data.
        MainActivity main = repairTabWithCar("null", null);
        assertEquals("您还未绑定车辆", text(main, R.id.textview_lastscore));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未绑定车辆，是否绑定？", shadowOf(dialog).getMessage().toString());
        // The positive button accepts the offer to bind a car.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleFor(0);
        // Newest first: the car form opens over a new main screen.
        assertEquals(AddCarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Answering the dialog also finishes the old main screen.
        assertTrue(main.isFinishing());
    }
}
