/*
 * Sends feedback from the suggestion screen, started with an explicit intent, after logging in and
 * loading the car. Text of spaces only is refused with a toast and the screen stays open. Real
 * text is sent, and the screen closes with a thank-you toast.
 */
package com.privator.baileys.activity.personalcenter;

import static com.privator.baileys.activity.login.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: send feedback from the screen started by an explicit intent; empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    @Test
    public void emptyRefusedThenSentAndClosed() {
        // The login and car load give the feedback request the user it sends.
        ModifyLoginPwdActivityTest.logInAndOpenMain(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class,
                new Intent(BaileysApplication.getContext(), SuggestionActivity.class)).setup().get();
        EditText text = suggestion.findViewById(R.id.et_feed_back);
        // Spaces only count as empty.
        text.setText("   ");
        suggestion.findViewById(R.id.tv_submit_suggestion).performClick();
        assertEquals("内容不能为空", toast());
        assertFalse(suggestion.isFinishing());

        // Clears the refusal toast, so the toast read at the end is the thank-you.
        ShadowToast.reset();
        text.setText("空调遥控偶尔没有反应");
        suggestion.findViewById(R.id.tv_submit_suggestion).performClick();
        // Sending waits on the server, so the screen finishes later and the toast is read after
        // that.
        Screens.waitFor(suggestion::isFinishing);
        assertEquals("感谢您的反馈", toast());
    }
}
