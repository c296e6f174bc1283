/*
 * Checks the change of gesture password, reached from the password menu. `open` logs in and stores
 * "0124" as the gesture for that uid, and then follows the menu row to the verify screen. A
 * correct old gesture finishes that screen and opens the first-set screen, where a new gesture
 * drawn twice is saved. A wrong one leaves everything as it was.
 */
package com.privator.baileys.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.gesture.FirstSetGesturePwActivity;
import com.privator.baileys.activity.gesture.Pad;
import com.privator.baileys.tools.LoginCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: change the gesture: the old one first, then a new one drawn twice. */
@RunWith(RobolectricTestRunner.class)
public class ModifyGesturePwdActivityTest {

    /**
     * The stored gesture is keyed by this uid, so the same value is used to save it and to read it
     * back.
     */
    private String uid;
    private Activity modify;

    @Before
    public void open() {
        uid = Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD).getUid();
        // Stored before the menu opens, so the verify screen compares what is drawn against a
        // known value.
        LoginCache.saveGesturePassword(BaileysApplication.getContext(), uid, "0124");
        Activity menu = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        menu.findViewById(R.id.rl_modify_gesture_pwd).performClick();
        // `Screens.next` returns the screen started by the row click.
        modify = Screens.next(menu);
    }

    @Test
    public void oldGestureThenNewOneIsSaved() {
        Pad.draw(modify.findViewById(R.id.lpwv), "0124");
        assertTrue(modify.isFinishing());
        Activity set = Screens.next(modify);
        assertEquals(FirstSetGesturePwActivity.class, set.getClass());
        // The new gesture is drawn twice, the second time as confirmation, before it is stored and
        // the main screen starts.
        Pad.draw(set.findViewById(R.id.mLocusPassWordView), "2468");
        Pad.draw(set.findViewById(R.id.mLocusPassWordView), "2468");
        assertEquals("2468", LoginCache.getGesturePassword(set, uid));
        assertEquals(MainActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOldGestureIsRefused() {
        // One point differs from the stored "0124": a tip is shown, nothing starts and the stored
        // gesture stays.
        Pad.draw(modify.findViewById(R.id.lpwv), "0125");
        assertEquals("密码错误,请重新输入!",
                ((TextView) modify.findViewById(R.id.tv_tips_gesture)).getText().toString());
        assertNull(shadowOf(modify).getNextStartedActivity());
        assertEquals("0124", LoginCache.getGesturePassword(modify, uid));
    }
}
