/*
 * Covers the my-car screen: showing the bound car, renaming it and changing to another car. It
 * also holds the small helpers that other tests in the package import: the latest toast's text, a
 * view's text, the latest dialog's title and a click on its button, and a car row lookup. Screens
 * started for a result are completed by `returned`, which hands the finished screen's result back
 * to the screen that opened it.
 */
package com.privator.baileys.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 27: my car shows the bound car; renaming it; changing to another car. */
@RunWith(RobolectricTestRunner.class)
public class MyCarActivityTest {

    /** Logs the demo account in as the main screen finds it. */
    static void loggedIn() {
        // Login first, then the car load, as the main screen does them.
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        Screens.loadCar();
    }

    /**
     * The toast uses a custom view, so its text is read from `tv_toast`; with no toast it returns
     * "" rather than null, which lets callers compare directly after a reset.
     */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : text(toast.getView(), R.id.tv_toast);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks through the decor view so that any id in the activity's window is found.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Only the most recently shown dialog is read, so it must be the one just opened.
     */
    static String dialogTitle() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTitle);
    }

    static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The row of change car that shows the named car, or null. */
    static TextView row(LinearLayout cars, String name) {
        // Every child is taken as a TextView; the first row whose text equals the name wins.
        for (int i = 0; i < cars.getChildCount(); i++) {
            if (name.equals(((TextView) cars.getChildAt(i)).getText().toString())) {
                return (TextView) cars.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens renaming from my car and submits the name; returns the rename screen. */
    private static Activity rename(MyCarActivity my, String name) {
        // Each call starts a new rename screen from my car and returns it, whether or not the
        // submit was accepted.
        my.findViewById(R.id.ll_change_car_name).performClick();
        Activity rename = Screens.next(my);
        ((EditText) rename.findViewById(R.id.et_modify_car_name)).setText(name);
        rename.findViewById(R.id.tv_submit_modify_car_name).performClick();
        return rename;
    }

    private static void returned(Activity to, Activity from) {
        // The request names the finished screen's class, so the result matches the screen that was
        // started.
        Intent request = new Intent(to, from.getClass());
        // Waits because the rename can finish only after the server answers.
        Screens.waitFor(from::isFinishing);
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void showsTheCarAndRenamesIt() {
        loggedIn();
        MyCarActivity my = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        Screens.waitFor(() -> text(my, R.id.tv_car_name).length() > 0);
        // The demo car has a VIN, so the VIN line is shown rather than a plate.
        assertEquals("小白 2016 VIN:LDEMV21K8G4000101", text(my, R.id.tv_car_name) + " "
                + text(my, R.id.tv_car_year) + " " + text(my, R.id.tv_VIN_code));

        // A name of spaces only counts as empty, so the screen stays open.
        assertFalse(rename(my, "  ").isFinishing());
        assertEquals("昵称不能为空", toast());
        assertFalse(rename(my, "一二三四五六七").isFinishing());
        assertEquals("昵称不能超过6个字符", toast());
        // Surrounding spaces are trimmed, so " 小白车 " is saved as "小白车".
        returned(my, rename(my, " 小白车 "));
        assertEquals("小白车", text(my, R.id.tv_car_name));
        // A fresh screen loads the new name again, which shows it was saved and not only shown.
        MyCarActivity reopened = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        Screens.waitFor(() -> "小白车".equals(text(reopened, R.id.tv_car_name)));
        // Restores the demo car's name, which other tests look for by row.
        returned(my, rename(my, "小白"));
    }

    @Test
    public void plateShownWhereNoVin() {
        User user = Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        // The second car is cached before the car load, so my car shows it.
        user.setVid("20002");
        LoginCache.saveLoginInfo(BaileysApplication.getContext(), user);
        Screens.loadCar();
        MyCarActivity my = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        Screens.waitFor(() -> text(my, R.id.tv_VIN_code).length() > 0);
        // That car has no VIN, so the line shows the plate instead.
        assertEquals("车牌号:京B·E5678", text(my, R.id.tv_VIN_code));
    }

    @Test
    public void changeCarAsksThenSwitches() {
        loggedIn();
        MyCarActivity my = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        my.findViewById(R.id.ll_change_car).performClick();
        Activity change = Screens.next(my);
        LinearLayout cars = change.findViewById(R.id.ll_cars);
        // Waits until both cars are listed.
        Screens.waitFor(() -> cars.getChildCount() >= 2);
        TextView white = row(cars, "小白"), blue = row(cars, "小蓝");
        // The current car's row is yellow and the other is grey.
        assertEquals(my.getColor(R.color.yellow), ((ColorDrawable) white.getBackground()).getColor());
        assertEquals(my.getColor(R.color.grey), ((ColorDrawable) blue.getBackground()).getColor());

        blue.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认切换吗？", dialogTitle());
        // "No" only closes the dialog: the change screen stays open and the current car is kept.
        clickDialog(R.id.btn_no);
        assertFalse(ask.isShowing() || change.isFinishing());
        assertEquals("20001", LoginCache.getLoginInfo(my).getVid());

        blue.performClick();
        // "Yes" switches the car in the cache and in the application's user, then finishes the
        // change screen.
        clickDialog(R.id.btn_yes);
        assertTrue(change.isFinishing());
        assertEquals("20002", LoginCache.getLoginInfo(my).getVid());
        assertEquals("20002", BaileysApplication.getBaileysApplication().getLoginUser().getVid());
        // Once the result comes back, my car reloads and shows the second car.
        returned(my, change);
        assertEquals("小蓝 2017 车牌号:京B·E5678", text(my, R.id.tv_car_name) + " " + text(my, R.id.tv_car_year)
                + " " + text(my, R.id.tv_VIN_code));
    }
}
