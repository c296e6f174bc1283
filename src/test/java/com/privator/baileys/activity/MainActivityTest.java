/*
 * Each test logs in the demo account, builds MainActivity and drives its drawer and action-bar
 * buttons by clicking them. Tab changes are checked through MainFragment's static radio buttons,
 * and screen changes through the intents the activity starts, read back from the Robolectric
 * shadow. The helper started returns the next queued intent, so each check uses the click just
 * before it.
 */
package com.privator.baileys.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.baidu.android.pushservice.PushManager;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.personalcenter.MyCarActivity;
import com.privator.baileys.activity.personalcenter.NotificationActivity;
import com.privator.baileys.activity.personalcenter.SettingActivity;
import com.privator.baileys.activity.repair.EmergencyCallActivity;
import com.privator.baileys.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 11 and 12: the drawer, the action bar buttons, the push binding and the emergency call. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh activity is built for each test by setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Login saves the user and sets it on the application before the activity is built, so
        // MainActivity starts logged in.
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup run before the test clicks anything.
        Screens.idleFor(100);
    }

    private void drawer(int id) {
        // The short idle after the click lets posted tab switches and activity starts settle
        // before the assertions.
        main.findViewById(id).performClick();
        Screens.idleFor(100);
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so a later call only sees
        // activities started after it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void drawerSwitchesTabsOpensScreensAndPushIsBound() {
        // Binding happens while the activity is set up, so it is checked before any click.
        assertEquals("PUSH_API_KEY", PushManager.boundApiKey);
        // The car tab is selected by default.
        assertTrue(MainFragment.rbCar.isChecked());
        drawer(R.id.tv_map_person);
        assertTrue(MainFragment.rbMap.isChecked());
        drawer(R.id.ll_car_name);
        // Only the intent is checked; these screens are not built.
        assertEquals(MyCarActivity.class.getName(), started());
        drawer(R.id.ll_set_up);
        assertEquals(SettingActivity.class.getName(), started());
        drawer(R.id.ll_notice);
        assertEquals(NotificationActivity.class.getName(), started());
        drawer(R.id.ll_my_car);
        assertTrue(MainFragment.rbCar.isChecked());
    }

    @Test
    public void repairTabShowsEmergencyButtonWhichDials() {
        View emergency = main.getSupportActionBar().getCustomView().findViewById(R.id.action_emergencyCall);
        // The button is INVISIBLE, not GONE, outside the repair tab, so it still takes up its
        // space in the action bar.
        assertEquals(View.INVISIBLE, emergency.getVisibility());
        drawer(R.id.tv_repair_person);
        assertTrue(MainFragment.rbRepair.isChecked());
        assertEquals(View.VISIBLE, emergency.getVisibility());
        emergency.performClick();
        // Screens.next builds the started EmergencyCallActivity so its buttons can be clicked.
        Activity call = Screens.next(main);
        assertTrue(call instanceof EmergencyCallActivity);
        call.findViewById(R.id.rescueCall).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number and does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:120", dial.getDataString());
        call.findViewById(R.id.consultCall).performClick();
        assertEquals("tel:114", shadowOf(call).getNextStartedActivity().getDataString());
    }

    @Test
    public void timelineTabShowsDateFilterWhoseDialogReportsTheDate() {
        View filter = main.getSupportActionBar().getCustomView().findViewById(R.id.filterDate);
        drawer(R.id.tv_timeline_person);
        assertTrue(MainFragment.rbTimeline.isChecked());
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<View> views = new ArrayList<>();
        all(dialog.getWindow().getDecorView(), views);
        for (View view : views) {
            // The dialog's views are collected first, and then the date is set on every DatePicker
            // found in them.
            if (view instanceof DatePicker) {
                ((DatePicker) view).updateDate(2016, 4, 20);
            }
        }
        for (View view : views) {
            // The confirm button is found by its text; contentEquals compares the CharSequence
            // without converting it.
            if (view instanceof Button && "确定".contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
        // DatePicker months start at zero, so month 4 is May and the toast shows 5.
        assertEquals("2016---5---20", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /**
     * Adds the view and then its descendants, depth first, parents before children.
     */
    private static void all(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
