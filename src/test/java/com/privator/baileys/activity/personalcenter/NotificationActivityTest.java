/*
 * Opens the notifications screen and checks its three badges, then goes into the charge reminder
 * list and clears it. Each badge is read from a static field on the screen and must sit in the
 * same parent as its row's badge anchor, hidden while there is nothing to count. The charge row
 * starts the list with a type extra, and the title's right button there asks before clearing.
 */
package com.privator.baileys.activity.personalcenter;

import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.clickDialog;
import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.dialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.view.CustomTitleLayout;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 31: notifications hold their badges, hidden as nothing is counted; the charge row opens its list, which clears after asking. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void badgesChargeListAndClear() {
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Rows and badges pair up by index: charge, speed, repair.
        int[] rows = {R.id.tv_badge_charge, R.id.tv_badge_speed, R.id.tv_badge_repair};
        BadgeView[] badges = {NotificationActivity.bvCharge, NotificationActivity.bvSpeed, NotificationActivity.bvRepair};
        for (int i = 0; i < rows.length; i++) {
            // Sharing a parent shows that each badge was attached next to its row.
            assertSame(notifications.findViewById(rows[i]).getParent(), badges[i].getParent());
            assertFalse(badges[i].isShown());
        }

        notifications.findViewById(R.id.rl_check_charge).performClick();
        // `peek` leaves the intent in place, so `Screens.next` can still start the list from it.
        Intent intent = shadowOf(notifications).peekNextStartedActivity();
        // Defaults to 0, so a missing extra would fail the check against 1.
        assertEquals(1, intent.getIntExtra("type", 0));
        assertTrue(Screens.next(notifications) instanceof NotificationListActivity);
        // The title's right button is read as a static field right after the list opens.
        assertEquals("清空", CustomTitleLayout.ivRight.getText().toString());
        CustomTitleLayout.ivRight.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认清空超高速行驶提醒通知吗", dialogTitle());
        clickDialog(R.id.btn_yes);
        // "Yes" closes the dialog once the list is cleared.
        assertFalse(ask.isShowing());
    }
}
