/*
 * Opens the find-car setting screen four times in a row and checks the mode each one returns with
 * result 200. A screen where no button is clicked returns whatever was chosen last, so each
 * assertion depends on the calls before it: 1 at first, 2 after ring, still 2 with no click, then
 * 1 after light.
 */
package com.privator.baileys.activity.carinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the find-car setting, started by an explicit intent (it reads no extras). */
@RunWith(RobolectricTestRunner.class)
public class SetLook4CarActivityTest {

    /**
     * Builds a fresh screen, clicks a mode button when one is given, confirms and returns the mode
     * extra; the fallback 0 matches neither mode, so a missing extra fails the caller's check.
     */
    private int choose(Integer button) {
        Intent intent = new Intent(BaileysApplication.getContext(), SetLook4CarActivity.class);
        SetLook4CarActivity screen = Robolectric.buildActivity(SetLook4CarActivity.class, intent).setup().get();
        if (button != null) {
            screen.findViewById(button).performClick();
        }
        screen.findViewById(R.id.tv_set_look4_car).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(200, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getIntExtra("loo4CarMode", 0);
    }

    @Test
    public void returnsTheChoiceAndKeepsIt() {
        assertEquals(1, choose(null));
        assertEquals(2, choose(R.id.iv_ring));
        assertEquals(2, choose(null));
        assertEquals(1, choose(R.id.iv_light));
    }
}
