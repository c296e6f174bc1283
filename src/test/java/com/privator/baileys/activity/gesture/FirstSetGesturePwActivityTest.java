/*
 * Checks first-time gesture setup for the demo account. A pattern drawn once is only a reference
 * shown in a small preview, and it is saved for the logged-in user only when a second drawing
 * matches it. Each test logs in, builds a fresh screen, draws through Pad, and reads the outcome
 * from the hint text and the saved gesture.
 */
package com.privator.baileys.activity.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.tools.LoginCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: set the gesture by drawing it twice. */
@RunWith(RobolectricTestRunner.class)
public class FirstSetGesturePwActivityTest {

    private FirstSetGesturePwActivity activity;
    private View pad;

    @Before
    public void open() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        // Login comes first so that the logged-in user's uid exists when saved() reads it.
        activity = Robolectric.buildActivity(FirstSetGesturePwActivity.class).setup().get();
        pad = activity.findViewById(R.id.mLocusPassWordView);
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.gesturePwHint)).getText().toString();
    }

    /**
     * Reads the gesture stored under the logged-in user's uid; it stays null until a matching
     * second drawing.
     */
    private String saved() {
        return LoginCache.getGesturePassword(activity,
                BaileysApplication.getBaileysApplication().getLoginUser().getUid());
    }

    @Test
    public void drawingTwiceSavesTheGestureAndOpensTheMainScreen() {
        Pad.draw(pad, "0124");
        assertEquals("再次绘制解锁密码", hint());
        View preview = activity.findViewById(R.id.previewGesView);
        assertEquals(View.VISIBLE, preview.getVisibility());
        Canvas drawn = new Canvas();
        // The preview is given a 60 × 60 layout so that drawing it records paint calls on the
        // canvas.
        preview.layout(0, 0, 60, 60);
        preview.draw(drawn);
        assertEquals(9, shadowOf(drawn).getCirclePaintHistoryCount()); // the pad's 3 x 3 points
        assertNull(saved());
        Pad.draw(pad, "0124");
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0124", saved());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class, Screens.next(activity).getClass());
    }

    @Test
    public void aDifferentSecondDrawingIsRefusedAndCanBeDrawnAgain() {
        Pad.draw(pad, "0124");
        Pad.draw(pad, "0125");
        assertEquals("与上次绘制不一致，请重新绘制", hint());
        assertNull(saved());
        // Nothing is started: a mismatch keeps the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first drawing is still the reference, so a third drawing that matches it is saved.
        Pad.draw(pad, "0124");
        assertEquals("0124", saved());
    }

    @Test
    public void resetStartsOver() {
        Pad.draw(pad, "0124");
        TextView bottom = activity.findViewById(R.id.bottomHint);
        assertEquals("重新设置手势密码", bottom.getText().toString());
        // After the first drawing the bottom hint becomes a reset link; clicking it drops the
        // reference, so an unrelated pattern can be set.
        bottom.performClick();
        assertEquals("绘制解锁图案", hint());
        Pad.draw(pad, "3678");
        Pad.draw(pad, "3678");
        assertEquals("3678", saved());
    }
}
