/*
 * Checks where the splash screen leads after 1 s of idling, for three stored states: no login, a
 * login without a gesture, and a login with a gesture saved under the same uid.
 */
package com.privator.baileys.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.gesture.FirstSetGesturePwActivity;
import com.privator.baileys.activity.gesture.VerifyGesturePwActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash leads to login, gesture setup or gesture check. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds the splash, lets 1000 ms pass and returns the intent it started; the splash must
     * already be finishing by then.
     */
    private Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.idleFor(1000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private void saveLogin() {
        // A stored user with uid 7, matching the uid the gesture is saved under in the last test.
        LoginCache.saveLoginInfo(BaileysApplication.getContext(),
                new User("7", "t", Screens.DEMO_MOBILE, "n", "", "", "", "null"));
    }

    @Test
    public void noSavedLoginOpensLogin() {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void savedLoginWithoutGestureOpensGestureSetup() {
        saveLogin();
        assertEquals(FirstSetGesturePwActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void savedLoginAndGestureOpensGestureCheck() {
        saveLogin();
        LoginCache.saveGesturePassword(BaileysApplication.getContext(), "7", "0124");
        Intent next = afterSplash();
        assertEquals(VerifyGesturePwActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLoginVerify", false));
        // Besides picking the check, the splash loads the stored user into the application.
        assertEquals("7", BaileysApplication.getBaileysApplication().getLoginUser().getUid());
    }
}
