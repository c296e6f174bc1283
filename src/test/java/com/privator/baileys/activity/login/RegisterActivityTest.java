/*
 * Registers mobiles through the register screen against the test server, using the SMS code the
 * server sends. open fills the form after asking for a code, and register adds the agreement tick
 * and waits for the screen to close. newAccount wraps both for other tests and leaves a fresh
 * mobile with no saved login.
 */
package com.privator.baileys.activity.login;

import static com.privator.baileys.activity.login.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.gesture.FirstSetGesturePwActivity;
import com.privator.baileys.tools.LoginCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Job 3: register a new mobile with the code the server sends, then the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** Opens the register screen, asks for the code, types the one sent by SMS and the password. */
    private static RegisterActivity open(String mobile, String password) {
        // Starting the server here lets tests in other classes call newAccount without their own
        // setup.
        Screens.startServer();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText code = register.findViewById(R.id.code);
        ((EditText) register.findViewById(R.id.phoneNumber)).setText(mobile);
        ShadowToast.reset();
        // The click runs inside smsCode, which returns the code sent for this mobile.
        String sent = Screens.smsCode(mobile, () -> register.findViewById(R.id.code_btn).performClick());
        // Toasts were reset before the click, so this wait can only match the toast from this
        // request.
        Screens.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", code.getText().toString()); // only the phone gets the code
        code.setText(sent);
        ((EditText) register.findViewById(R.id.password)).setText(password);
        return register;
    }

    /** Registers the mobile through the screen and waits until the screen has closed. */
    private static RegisterActivity register(String mobile, String password) {
        RegisterActivity register = open(mobile, password);
        ((CheckBox) register.findViewById(R.id.agreeDeal)).setChecked(true);
        register.findViewById(R.id.register_btn).performClick();
        // The screen closes both on success and on a duplicate mobile, so this wait serves both
        // tests.
        Screens.waitFor(register::isFinishing);
        return register;
    }

    /** Registers a new mobile through the screen, which logs it in; the saved login is then cleared. */
    public static String newAccount(String password) {
        // 139 plus eight zero-padded random digits: nextInt giving 42 yields 13900000042, always
        // 11 digits, so each run most likely gets an unregistered mobile.
        String mobile = String.format("139%08d", new Random().nextInt(100000000));
        RegisterActivity register = register(mobile, password);
        Screens.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(FirstSetGesturePwActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(mobile, LoginCache.getLoginInfo(BaileysApplication.getContext()).getMobile());
        // Clearing the saved login returns the app to logged out, so callers start from the login
        // screen.
        LoginCache.clearLoginInfo(BaileysApplication.getContext());
        return mobile;
    }

    @Test
    public void registersLogsInAndRefusesTheSameMobileAgain() {
        String mobile = newAccount("abc123");
        register(mobile, "abc123");
        assertEquals("此手机号已经注册，不可重复注册", toast());
        // The refused mobile is left in LoginActivity's static mobile field.
        assertEquals(mobile, LoginActivity.mobile);
    }

    @Test
    public void incompleteOrUncheckedAgreementIsRefused() {
        // A random 137 mobile with an empty password leaves the form incomplete.
        RegisterActivity register = open(String.format("137%08d", new Random().nextInt(100000000)), "");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("您的信息不完整，请确认", toast());
        ((EditText) register.findViewById(R.id.password)).setText("abc123");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("请勾选用户注册协议", toast());
        assertFalse(register.isFinishing());
    }
}
