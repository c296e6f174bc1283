/*
 * Walks a new account through the forgotten-password screens and back to login. It registers a
 * mobile with an old password and enters the find-password path from the login screen. It then
 * gets the SMS code through Screens.smsCode, sees a wrong code refused, and sets a new password
 * with the right one. The returning login screen then shows that only the new password works.
 */
package com.privator.baileys.activity.login;

import static com.privator.baileys.activity.login.LoginActivityTest.logIn;
import static com.privator.baileys.activity.login.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.privator.baileys.R;
import com.privator.baileys.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: forgotten password: mobile, code with countdown, verify, new password, back to login. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        String mobile = RegisterActivityTest.newAccount("old123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginPhoneNumber)).setText(mobile);
        login.findViewById(R.id.forgetPw_tv).performClick();
        FindPwMobileActivity mobileScreen = (FindPwMobileActivity) Screens.next(login);
        mobileScreen.findViewById(R.id.findPwToGetCode_btn).performClick();

        // A one-element array holds the screen because the lambda cannot assign a local; smsCode
        // runs the lambda, which opens the code screen, and returns the code sent to the mobile.
        FindPwGetCodeActivity[] opened = new FindPwGetCodeActivity[1];
        String sent = Screens.smsCode(mobile, () -> opened[0] = (FindPwGetCodeActivity) Screens.next(mobileScreen));
        FindPwGetCodeActivity codeScreen = opened[0];
        EditText code = codeScreen.findViewById(R.id.findPwCode);
        Button again = codeScreen.findViewById(R.id.findPwGetCode_btn);
        // The get-code button is disabled while the countdown runs; the 59s label shows it has
        // ticked once.
        Screens.waitFor(() -> !again.isEnabled());
        assertEquals("", code.getText().toString()); // only the phone gets the code
        Screens.waitFor(() -> again.getText().toString().equals("59s后重新获取"));
        code.setText("00000");
        // Clearing toasts first lets the wait below see only the answer to this attempt.
        ShadowToast.reset();
        codeScreen.findViewById(R.id.toReset).performClick();
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码不正确，请重试", toast());
        code.setText(sent);
        codeScreen.findViewById(R.id.toReset).performClick();
        Screens.waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null);
        FindPwResetActivity reset = (FindPwResetActivity) Screens.next(codeScreen);
        ((EditText) reset.findViewById(R.id.resetPw)).setText("new123");
        reset.findViewById(R.id.reset_btn).performClick();
        Screens.waitFor(reset::isFinishing);
        assertEquals("密码重置成功", toast());

        LoginActivity relogin = (LoginActivity) Screens.next(reset);
        assertEquals(mobile, ((EditText) relogin.findViewById(R.id.loginPhoneNumber)).getText().toString());
        // The old password is now refused with the server's message, which shows the reset took
        // effect.
        logIn(relogin, mobile, "old123", true);
        assertEquals("手机号或密码错误", toast());
        logIn(relogin, mobile, "new123", true);
        assertTrue(relogin.isFinishing());
    }
}
