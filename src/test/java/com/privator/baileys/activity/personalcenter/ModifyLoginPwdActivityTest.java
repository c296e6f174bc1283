/*
 * Changes a login password on a freshly registered account and then logs in with the new one.
 * `submit` types both passwords, clicks submit and waits for the toast, because the answer comes
 * back from the server. A wrong old password leaves the screen open. The right one closes the
 * change screen and its menu, clears the cached login and opens the login screen, where the new
 * password must work.
 */
package com.privator.baileys.activity.personalcenter;

import static com.privator.baileys.activity.login.LoginActivityTest.logIn;
import static com.privator.baileys.activity.login.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.activity.login.RegisterActivityTest;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.volley.NetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: change the login password, then log in again with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ModifyLoginPwdActivityTest {

    /** Logs in, then loads the car as the main screen does first, which gives NetHelper the uid it sends. */
    static void logInAndOpenMain(String mobile, String password) {
        Screens.login(mobile, password);
        // Runs after login, because loading the car uses the user it set up.
        Screens.loadCar();
    }

    private static void submit(ModifyLoginPwdActivity modify, String oldPwd, String newPwd) {
        // Without the reset, the wait below would end at once on the previous submit's toast.
        ShadowToast.reset();
        ((EditText) modify.findViewById(R.id.et_old_pwd)).setText(oldPwd);
        ((EditText) modify.findViewById(R.id.et_new_pwd)).setText(newPwd);
        modify.findViewById(R.id.tv_submit_modify_pwd).performClick();
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void wrongOldRefusedThenNewPasswordLogsIn() {
        // A new account keeps the demo account's password unchanged for the other tests that log
        // in with it.
        String mobile = RegisterActivityTest.newAccount("old123");
        logInAndOpenMain(mobile, "old123");
        ModifyPasswordActivity menu = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        menu.findViewById(R.id.rl_modify_login_pwd).performClick();
        ModifyLoginPwdActivity modify = (ModifyLoginPwdActivity) Screens.next(menu);

        // A wrong old password is refused by the server, and the screen stays open for another
        // try.
        submit(modify, "wrong1", "new123");
        assertEquals("原密码错误", toast());
        assertFalse(modify.isFinishing());

        submit(modify, "old123", "new123");
        assertEquals("密码修改成功，请重新登录", toast());
        // Success closes both screens and drops the cached login, so the next screen is the login
        // screen.
        assertTrue(modify.isFinishing() && menu.isFinishing());
        assertNull(LoginCache.getLoginInfo(BaileysApplication.getContext()));
        LoginActivity login = (LoginActivity) Screens.next(modify);
        logIn(login, mobile, "new123", true);
        assertTrue(login.isFinishing());
    }
}
