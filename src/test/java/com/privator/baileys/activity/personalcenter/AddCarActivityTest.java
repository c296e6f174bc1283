/*
 * Drives the add-car screen through its checks, its VIN lookup and the switch to the new car. Each
 * test logs the demo account in and builds the screen with `open`, fills its fields, and reads the
 * outcome from the latest toast, the latest dialog and the cached login. `submit` and `lookUp`
 * both act on the `add` field, so `open` must run first in every test. The refusals come in a
 * fixed order, and each one is checked before the next field is filled.
 */
package com.privator.baileys.activity.personalcenter;

import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.clickDialog;
import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.dialogTitle;
import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.text;
import static com.privator.baileys.activity.personalcenter.MyCarActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.tools.LoginCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 28: adding a car, its year and colour looked up by VIN, then switching to it. */
@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {

    /**
     * Set by `open`, then read by `submit`, `lookUp` and the assertions.
     */
    private AddCarActivity add;

    /**
     * Logs in as the main screen would, builds a fresh screen and types the VIN and nickname; the
     * year and colour stay empty until `lookUp` runs.
     */
    private AddCarActivity open(String vin, String name) {
        MyCarActivityTest.loggedIn();
        add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etVINCode)).setText(vin);
        ((EditText) add.findViewById(R.id.etCarName)).setText(name);
        return add;
    }

    private void submit() {
        add.findViewById(R.id.tv_submit_add_new_car).performClick();
    }

    /** Taps the nickname field, which looks the VIN up, and waits for the answer. */
    private void lookUp() {
        // Clears the old toast so that an earlier refusal cannot end the wait below at once.
        ShadowToast.reset();
        add.findViewById(R.id.etCarName).performClick();
        // Stops on either outcome: a filled year means the VIN was found, and a toast means it was
        // refused.
        Screens.waitFor(() -> text(add, R.id.et_year).length() > 0 || !toast().isEmpty());
    }

    @Test
    public void fillsFromVinRefusesInOrderBindsAndSwitches() {
        // Both fields empty is refused first; the next steps fill one field at a time so that each
        // later refusal shows in turn.
        open("", "");
        submit();
        assertEquals("VIN码和车牌号不能同时为空", toast());
        ((EditText) add.findViewById(R.id.etVINCode)).setText("LDEMV21K0H4000202");
        submit();
        assertEquals("昵称不能为空", toast());
        ((EditText) add.findViewById(R.id.etCarName)).setText("一二三四五六七");
        submit();
        // Seven characters is one more than the six allowed.
        assertEquals("昵称不能超过6个字符", toast());
        ((EditText) add.findViewById(R.id.etCarName)).setText("小红");
        submit();
        // Nickname and VIN now pass, but the year is still blank because no lookup has run.
        assertEquals("年份不能为空", toast());

        lookUp();
        assertEquals("2017", text(add, R.id.et_year));
        assertEquals("红色", text(add, R.id.et_color));
        submit();
        Screens.waitFor(() -> "添加成功".equals(toast()));
        assertEquals("20001", LoginCache.getLoginInfo(add).getVid()); // kept until 是 (否 only closes)
        assertEquals("是否切换到新绑定的车辆？", dialogTitle());

        // A fresh change-car screen lists the new car once it loads, which shows that the binding
        // reached the server before any switch.
        ChangeCarActivity change = Robolectric.buildActivity(ChangeCarActivity.class).setup().get();
        LinearLayout cars = change.findViewById(R.id.ll_cars);
        Screens.waitFor(() -> MyCarActivityTest.row(cars, "小红") != null);

        clickDialog(R.id.btn_yes);
        assertTrue(add.isFinishing());
        String vid = LoginCache.getLoginInfo(add).getVid();
        // The confirmation moves the current vid off the old car, and the cache and the
        // application's user agree.
        assertNotEquals("20001", vid);
        assertEquals(vid, BaileysApplication.getBaileysApplication().getLoginUser().getVid());
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownVinIsRefusedAndItsYearAndColourAreTypedIn() {
        // A VIN with no record gives a toast and leaves year and colour for the user to fill in.
        open("LDEMV00000X0000000", "小灰");
        lookUp();
        assertEquals("未找到该VIN码对应的车辆信息", toast());
        EditText year = add.findViewById(R.id.et_year);
        assertEquals("", year.getText().toString()); // nothing made up
        assertEquals("请输入年份", year.getHint().toString());
        submit();
        assertEquals("年份不能为空", toast());
    }

    @Test
    public void carBoundAlreadyIsRefused() {
        // The demo account's own car, already bound, is refused by the server; the screen stays
        // open and the current car is kept.
        open("LDEMV21K8G4000101", "小白");
        lookUp();
        submit();
        Screens.waitFor(() -> "该车辆已被绑定".equals(toast()));
        assertFalse(add.isFinishing());
        assertEquals("20001", LoginCache.getLoginInfo(add).getVid());
    }
}
