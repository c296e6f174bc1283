/*
 * Stateless static helpers: each takes the Context it needs from the caller and keeps nothing
 * between calls.
 */
package com.privator.baileys.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

/**
 * Small static helpers shared by the screens: navigation, toasts, phone-number checks, network
 * state, manifest meta-data and two animations.
 */
public class UIHelper {

    public static void goToActivity(Context context, Class<?> cls) {
        // The intent sets no FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity;
        // starting from another kind of Context needs that flag.
        context.startActivity(new Intent(context, cls));
    }

    public static void toastShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 手机号码：11位，以1开头，第二位为3-9
     */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string to fit, so 13812345678 passes, 12812345678 fails on its
        // second digit, and a 12-digit number fails on length.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 隐藏手机号中间4位，如 138****5678
     */
    public static String getHideMobile(String mobile) {
        // Needs at least 7 characters, or substring throws; indices 3 to 6 become stars, e.g.
        // 13812345678 gives 138 + **** + 5678.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * 手势密码错误时提示文字左右抖动
     */
    public static void gestureTipsShake(View view) {
        // CycleInterpolator(4) turns the 500 ms into four sine cycles that swing up to 10 px to
        // either side and end back at rest.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, and a network that is present but not yet connected also
        // gives false.
        return info != null && info.isConnected();
    }

    /**
     * The application's manifest meta-data value for key, or null when there is none.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            if (ai.metaData == null) {
                return null;
            }
            Object value = ai.metaData.get(key);
            // Values of any type, such as numbers, come back in their toString form.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is treated like a missing key.
            return null;
        }
    }

    /**
     * 体检时分数背景的旋转动画：绕中心匀速旋转，一直重复，直到调用方 clearAnimation。
     */
    public static Animation getUpdateScoreBgAnim() {
        // Pivots at half the view's own width and height, its centre; 1500 ms per turn with a
        // linear interpolator keeps the speed even across repeats.
        RotateAnimation anim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }
}
