/*
 * Checks the alert settings screen: three seek bars for charge, speed and service days, plus a
 * switch that shows or hides the speed row. `move` sets the bars and flips the switch, and
 * `labels` reads the shown texts together with the speed row's visibility. The title's right
 * button saves and closes the screen, while its back button closes it without saving. Reopening
 * shows either the saved settings or the defaults.
 */
package com.privator.baileys.activity.personalcenter;

import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.text;
import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.privator.baileys.R;
import com.privator.baileys.bean.NotificationParam;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.view.CustomTitleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 30: alert thresholds and the switch, with labels that follow the bars, saved. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    /**
     * Replaced on each `open`, so the helpers always act on the newest screen.
     */
    private SystemSettingActivity screen;

    private SystemSettingActivity open() {
        return screen = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
    }

    /**
     * The last part is true while the speed row shows, which follows the switch.
     */
    private String labels() {
        return text(screen, R.id.tv_percent) + " " + text(screen, R.id.tv_speed_setting) + " "
                + text(screen, R.id.tv_day) + " "
                + (screen.findViewById(R.id.ll_set_speed).getVisibility() == View.VISIBLE);
    }

    /**
     * The three bars are set first and the switch is clicked once, so each call flips it.
     */
    private void move(int charge, int speed, int day) {
        ((SeekBar) screen.findViewById(R.id.sb_charge)).setProgress(charge);
        ((SeekBar) screen.findViewById(R.id.sb_speed)).setProgress(speed);
        ((SeekBar) screen.findViewById(R.id.sb_repair)).setProgress(day);
        screen.findViewById(R.id.iv_switch).performClick();
    }

    @Test
    public void thresholdsAndSwitchAreSaved() {
        open();
        // The defaults, with the switch on and the speed row showing.
        assertEquals("20% 110km/h 7天 true", labels());
        move(8, 59, 0);
        // Labels follow the bars at once: the values 8, 59 and 0 show as 50%, 60km/h and 1天, and
        // the flipped switch hides the speed row.
        assertEquals("50% 60km/h 1天 false", labels());
        CustomTitleLayout.ivRight.performClick();
        assertEquals("设置已保存", toast());
        assertTrue(screen.isFinishing());
        NotificationParam saved = LoginCache.getNotificationParam();
        // The saved values are the raw bar positions, not the label texts.
        assertEquals("8 59 0 true", saved.charge + " " + saved.speed + " " + saved.day + " " + saved.switchOn);
        open();
        // A fresh screen reads the saved values back into the same labels.
        assertEquals("50% 60km/h 1天 false", labels());
    }

    @Test
    public void leavingWithoutSaveKeepsTheOldSettings() {
        open();
        move(8, 59, 0);
        // Back closes the screen without saving.
        CustomTitleLayout.llBack.performClick();
        assertTrue(screen.isFinishing());
        assertFalse(LoginCache.getNotificationParam().switchOn);
        open();
        // The changes were not saved, so the defaults show again.
        assertEquals("20% 110km/h 7天 true", labels());
    }
}
