/*
 * Only a broadcast that passes all three tests sets the application's gesture-verification flag.
 * Nothing here clears it, so clearing is left to the code that reads the flag.
 */
package com.privator.baileys.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.fragment.MainFragment;

/**
 * 监听home键（MainActivity 以 Intent.ACTION_CLOSE_SYSTEM_DIALOGS 注册）：按下home键时，
 * 若当前界面需要手势密码（MainFragment.isVerifyGesture），标记回到应用时需验证手势密码。
 */
public class ClickHomeReceiver extends BroadcastReceiver {

    /**
     * Extra key and value that the close-system-dialogs broadcast uses to give its reason; only
     * the home-key reason counts here.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared first, so a missing reason extra (null) just fails the test.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))
                && MainFragment.isVerifyGesture) {
            BaileysApplication.getBaileysApplication().setNeedVerifyGesture(true);
        }
    }
}
