/*
 * Shows a splash screen for one second, then routes the user by cached login state. With a cached
 * user it sets that user on the application and opens either the first gesture-password setup,
 * when none is stored for the user's uid, or the gesture check flagged as a login check. Without
 * one it opens the login screen, and the splash then finishes.
 */
package com.privator.baileys.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.gesture.FirstSetGesturePwActivity;
import com.privator.baileys.activity.gesture.VerifyGesturePwActivity;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.UIHelper;

public class SplashActivity extends BaseActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same isBusinessCar switch as the register screen chooses the layout.
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_splash_business);
        } else {
            setContentView(R.layout.activity_splash);
        }
        // Read once, before the delay, so the runnable works on a final snapshot.
        final User user = LoginCache.getLoginInfo(getBaseContext());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (user != null) {
                    BaileysApplication.getBaileysApplication().setUser(user);
                    String gesturePwStr = LoginCache.getGesturePassword(SplashActivity.this, user.getUid());
                    if (gesturePwStr == null || TextUtils.equals("", gesturePwStr)) {
                        UIHelper.goToActivity(SplashActivity.this, FirstSetGesturePwActivity.class);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, VerifyGesturePwActivity.class);
                        // The isLoginVerify extra marks this check as part of app start; the
                        // post-registration path opens the same screen without it.
                        intent.putExtra("isLoginVerify", true);
                        startActivity(intent);
                    }
                } else {
                    UIHelper.goToActivity(SplashActivity.this, LoginActivity.class);
                }
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left during the splash (back): the next screen is not started.
        handler.removeCallbacksAndMessages(null);
    }

}
