/*
 * Checks the login screen against the test server. A right password starts gesture setup and saves
 * the login, a wrong one shows the server's message, and malformed input is refused before any
 * request. logIn and toast are shared with the other login-area tests.
 */
package com.privator.baileys.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.gesture.FirstSetGesturePwActivity;
import com.privator.baileys.tools.LoginCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in with mobile and password, and the field checks before any request. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        // Each test needs the server running before the screen sends anything.
        Screens.startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Fills the fields and clicks log in; with wait, idles until the server's answer is handled. */
    public static void logIn(LoginActivity login, String mobile, String password, boolean wait) {
        // Toasts are reset so that the wait and toast() see only what this attempt shows.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.loginPhoneNumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        if (wait) {
            // Stops on whichever comes first: the screen closing after success, or any toast for a
            // refusal.
            Screens.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        }
    }

    /** The text of the latest toast, plain (UIHelper) or custom (ToastUtil). */
    public static String toast() {
        // Plain toasts carry their own text; custom ones have none, so their text is read from the
        // tv_toast view.
        String plain = ShadowToast.getTextOfLatestToast();
        return plain != null ? plain
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private String password() {
        return ((EditText) login.findViewById(R.id.loginPassword)).getText().toString();
    }

    @Test
    public void rightPasswordOpensGestureSetupAndSavesLogin() {
        logIn(login, Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD, true);
        assertEquals(FirstSetGesturePwActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Screens.DEMO_MOBILE, LoginCache.getLoginInfo(BaileysApplication.getContext()).getMobile());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndClearsIt() {
        logIn(login, Screens.DEMO_MOBILE, "654321", true);
        assertEquals("手机号或密码错误", toast());
        assertEquals("", password());
        assertFalse(login.isFinishing());
        // A refused login leaves nothing in the cache.
        assertNull(LoginCache.getLoginInfo(BaileysApplication.getContext()));
    }

    @Test
    public void emptyBadMobileOrShortPasswordRefused() {
        // These calls pass wait as false: the input is refused before any request, so the toast is
        // there right after the click.
        logIn(login, "", "123456", false);
        assertEquals("账户或密码不能为空！", toast());
        // A mobile starting with 128 fails the format check, and the password is cleared just as
        // it is for a short one.
        logIn(login, "12800000000", "123456", false);
        assertEquals("手机号码格式不正确，请重新输入", toast());
        assertEquals("", password());
        logIn(login, Screens.DEMO_MOBILE, "12345", false);
        assertEquals("密码少于6位，请重新输入！", toast());
        assertEquals("", password());
    }
}
