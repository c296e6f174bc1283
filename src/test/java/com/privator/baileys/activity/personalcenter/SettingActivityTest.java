/*
 * Walks the settings screen's rows and its log-out. `opened` takes the class of the screen each
 * click started, so the clicks are checked in turn. The version row shows the app name and
 * version. Log-out asks first, and then clears the cached login, opens the login screen and
 * finishes settings. A cached user without a bound car is kept out of the system settings with a
 * toast.
 */
package com.privator.baileys.activity.personalcenter;

import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.clickDialog;
import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.dialogTitle;
import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.text;
import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 29: settings open password change, version info and system settings, and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * `getNextStartedActivity` removes the intent it returns, so each call reads the screen
     * started by the click just before it.
     */
    private static String opened(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuVersionSystemSettingsAndLogOut() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // These rows start their screens without closing settings, so the same screen is clicked
        // again afterwards.
        settings.findViewById(R.id.rl_modify_password).performClick();
        assertEquals(ModifyPasswordActivity.class.getName(), opened(settings));
        settings.findViewById(R.id.rl_system_setting).performClick();
        assertEquals(SystemSettingActivity.class.getName(), opened(settings));

        settings.findViewById(R.id.rl_version_info).performClick();
        Activity version = Screens.next(settings);
        // Name and version are shown in two views; here they are joined with a space.
        assertEquals("Baileys 当前版本：1.0",
                text(version, R.id.tv_version_app_name) + " " + text(version, R.id.tv_version_name));

        settings.findViewById(R.id.tv_exit).performClick();
        assertEquals("确定退出登录吗？", dialogTitle());
        // "Yes" logs out; the next three checks read its effects.
        clickDialog(R.id.btn_yes);
        assertNull(LoginCache.getLoginInfo(settings));
        assertEquals(LoginActivity.class.getName(), opened(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void systemSettingsNeedABoundCar() {
        // The user is cached directly instead of logged in, and is built without a bound car.
        LoginCache.saveLoginInfo(BaileysApplication.getContext(),
                new User("10001", "t", Screens.DEMO_MOBILE, "n", "", "", "", "null"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_system_setting).performClick();
        assertEquals("还没有绑定车辆", toast());
        // Refused with a toast, so no screen starts.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
