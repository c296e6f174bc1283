/*
 * Logs in the demo account, stores the gesture "0124" for its uid and builds the main screen,
 * which every test then drives through the shared `controller` and `main` fields. `leaveAndReturn`
 * sends a broadcast, stops the screen, restarts it and reports which screen was started. The tests
 * use it, along with tab clicks and the five-minute timer's handler, to check when the gesture
 * screen appears. Drawing the gesture on that screen closes it again.
 */
package com.privator.baileys.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.gesture.Pad;
import com.privator.baileys.activity.gesture.VerifyGesturePwActivity;
import com.privator.baileys.tools.LoginCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 10: leaving the car or timeline tab (screen off, home key, 5 minutes) asks for the gesture again. */
@RunWith(RobolectricTestRunner.class)
public class ReLockTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void open() {
        // The uid returned by the login keys the gesture password, and it is saved before the
        // activity is built so it is already stored when the screen starts.
        String uid = Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD).getUid();
        LoginCache.saveGesturePassword(BaileysApplication.getContext(), uid, "0124");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Screens.idleFor(100);
    }

    /** Leaves the app after the broadcast and comes back; returns the screen that was opened. */
    private String leaveAndReturn(Intent broadcast) {
        // The broadcast goes out while the screen is still resumed. Only then is the pause/stop,
        // restart/resume cycle run, which acts out leaving the app and coming back.
        main.sendBroadcast(broadcast);
        controller.pause().stop();
        Screens.idleFor(100);
        controller.restart().resume();
        Screens.idleFor(100);
        // `peek` leaves the intent queued, so a test can still open that screen with
        // `Screens.next`; null means nothing was started.
        Intent next = shadowOf(main).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private Intent homeKey() {
        // A home key press arrives as `ACTION_CLOSE_SYSTEM_DIALOGS` with the `reason` extra set to
        // `homekey`.
        return new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        Screens.idleFor(100);
    }

    @Test
    public void screenOffOnTheCarTabAsksForTheGestureOnReturn() {
        // The screen-off test runs on the tab the main screen opens with, the car tab.
        assertEquals(VerifyGesturePwActivity.class.getName(), leaveAndReturn(new Intent(Intent.ACTION_SCREEN_OFF)));
        Activity verify = Screens.next(main);
        Pad.draw(verify.findViewById(R.id.lpwv), "0124");
        assertTrue(verify.isFinishing());
        // Drawing the saved gesture closes the verify screen without opening another one, so the
        // user lands back where they left.
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void homeKeyAsksOnTheCarTabButNotOnTheMapTab() {
        tab(R.id.rl_map_mainactivity);
        // On the map tab the same home key leaves nothing started, which is why null is expected
        // here.
        assertNull(leaveAndReturn(homeKey()));
        tab(R.id.rl_info_mainactivity);
        assertEquals(VerifyGesturePwActivity.class.getName(), leaveAndReturn(homeKey()));
    }

    @Test
    public void backOnTheCarTabAfterFiveMinutesAsksForTheGesture() {
        tab(R.id.rl_map_mainactivity);
        tab(R.id.rl_info_mainactivity);
        // A quick switch back to the car tab asks nothing; `getNextStartedActivity` also empties
        // the queue for the check below.
        assertNull(shadowOf(main).getNextStartedActivity());
        tab(R.id.rl_map_mainactivity);
        // the 5-minute timer's message (a java.util.Timer runs in real time)
        ((MainFragment) main.getFragmentManager().findFragmentById(R.id.content_frame)).timeHandler.sendEmptyMessage(1);
        Screens.idleFor(100);
        tab(R.id.rl_info_mainactivity);
        assertEquals("离开车况界面时间长于5分钟，请输入手势密码", ShadowToast.getTextOfLatestToast());
        assertEquals(VerifyGesturePwActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
