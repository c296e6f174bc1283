/*
 * ACTION_SCREEN_OFF is delivered only to receivers registered in code, so this receiver registers
 * itself through its own helper. The register and unregister helpers should be called in pairs
 * with the same Context; unregistering a receiver that was never registered throws
 * IllegalArgumentException.
 */
package com.privator.baileys.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.fragment.MainFragment;

/**
 * 监听锁屏：屏幕关闭时，若当前界面需要手势密码（MainFragment.isVerifyGesture），
 * 标记回到应用时需验证手势密码，由 MainFragment.onResume 打开验证界面。
 */
public class ScreenActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked even though the filter names only screen-off, and the flag is only
        // ever set to true here.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && MainFragment.isVerifyGesture) {
            BaileysApplication.getBaileysApplication().setNeedVerifyGesture(true);
        }
    }

    public void registerScreenActionReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void unRegisterScreenActionReceiver(Context context) {
        context.unregisterReceiver(this);
    }
}
