/*
 * Checks the gesture check shown after login for the demo account, whose gesture is saved as 0124
 * before each test. A correct drawing opens the main screen; wrong drawings count down and the
 * fifth logs out; forgot and other account both log out and differ only in whether the gesture is
 * wiped; two back presses quit. assertLoggedOut holds the outcome the logout paths share.
 */
package com.privator.baileys.activity.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.tools.LoginCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: check the gesture: right, wrong five times, forgot, other account, double back. */
@RunWith(RobolectricTestRunner.class)
public class VerifyGesturePwActivityTest {

    private String uid;
    private VerifyGesturePwActivity activity;

    @Before
    public void open() {
        // The login's uid keys the gesture saved next, so the screen finds 0124 as this user's
        // gesture.
        uid = Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD).getUid();
        LoginCache.saveGesturePassword(BaileysApplication.getContext(), uid, "0124");
        Intent intent = new Intent(BaileysApplication.getContext(), VerifyGesturePwActivity.class)
                .putExtra("isLoginVerify", true);
        activity = Robolectric.buildActivity(VerifyGesturePwActivity.class, intent).setup().get();
    }

    private void draw(String pattern) {
        Pad.draw(activity.findViewById(R.id.lpwv), pattern);
    }

    /**
     * gestureLeft is the gesture expected to remain for the uid after logout: 0124 when it is
     * kept, null when it is wiped.
     */
    private void assertLoggedOut(String gestureLeft) {
        assertNull(LoginCache.getLoginInfo(activity));
        assertEquals(gestureLeft, LoginCache.getGesturePassword(activity, uid));
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class, Screens.next(activity).getClass());
    }

    @Test
    public void rightGestureOpensTheMainScreen() {
        draw("0124");
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class, Screens.next(activity).getClass());
    }

    @Test
    public void fifthWrongGestureLogsOut() {
        TextView tips = activity.findViewById(R.id.tv_tips_gesture);
        // Four wrong drawings show the remaining tries 4, 3, 2 and 1 and keep the screen open.
        for (int left = 4; left >= 1; left--) {
            draw("0125");
            assertEquals("密码错误，还可以再输入" + left + "次", tips.getText().toString());
            assertFalse(activity.isFinishing());
        }
        // The fifth wrong drawing logs out but keeps the saved gesture.
        draw("0125");
        assertEquals("手势密码错误5次，请重新登录", ShadowToast.getTextOfLatestToast());
        assertLoggedOut("0124");
    }

    @Test
    public void forgotGestureAsksThenClearsLoginAndGesture() {
        activity.findViewById(R.id.tv_forget_gesture).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("忘记密码需要重新登录",
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // The dialog only asks; nothing is started until the user confirms.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.btn_yes).performClick();
        assertLoggedOut(null);
    }

    @Test
    public void otherAccountOpensLoginAndKeepsTheGesture() {
        activity.findViewById(R.id.tv_login_other).performClick();
        assertLoggedOut("0124");
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() {
        // The back row is hidden on this screen, so the back key is the only way out.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_back).getVisibility());
        // Both presses are sent with no clock advance between them, so the second falls inside the
        // two-second window.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
