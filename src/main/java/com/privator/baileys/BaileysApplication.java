/*
 * Holds process-wide state for the app: static references to the application and its context, a
 * list of open activities that exitActivity can finish together, the logged-in user, a
 * gesture-check flag and flags set at startup. onCreate stores those references, initializes the
 * map SDK, caches the package info that getPkgName reads, and then calls setisBusinessCar.
 * setisBusinessCar compares the package name with a fixed name to set isBusinessCar, which other
 * code uses to pick layouts and colors. The static getters return null until onCreate has run.
 */
package com.privator.baileys;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.privator.baileys.bean.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaileysApplication extends Application {

    private static Context context;
    private static BaileysApplication baileysApplication;
    /**
     * Static, so every activity shares one list, and each activity stays referenced until it is
     * pruned in addActivity or cleared by exitActivity.
     */
    private static List<Activity> list = new ArrayList<Activity>();
    private User user;
    /**
     * Static, so the instance setter below writes the one value that the static getter reads.
     */
    private static boolean needVerifyGesture = false;

    /**
     * Starts true in each new process, and MainActivity clears it the first time the timeline
     * entry is opened.
     */
    public static boolean isFirstIntoTimeLine = true;
    public static boolean isBusinessCar = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // This must be set before the getBaileysApplication calls below and in setisBusinessCar,
        // which read it.
        baileysApplication = this;
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        //获取包管理器
        PackageManager pm = getBaileysApplication().getPackageManager();
        //获取包信息
        try {
            // Fills the static packInfo field that getPkgName returns; if the lookup throws, the
            // field stays null.
            packInfo = pm.getPackageInfo(getBaileysApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs last because it reads the application reference stored above.
        setisBusinessCar();
    }


    /**
     * Activities added here are the ones exitActivity finishes. Those destroyed since are let go
     * here, and exitActivity lets go of all.
     */
    public static void addActivity(Activity a) {
        // Removal goes through the iterator, because removing from the list inside this loop would
        // throw ConcurrentModificationException.
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        list.add(a);
    }

    public static void exitActivity() {
        for (Activity a : list) {
            a.finish();
        }
        list.clear();
    }


    public static BaileysApplication getBaileysApplication(){
        return baileysApplication;
    }

    public static Context getContext() {
        return context;
    }


    public User getLoginUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static boolean isNeedVerifyGesture() {
        return needVerifyGesture;
    }

    public void setNeedVerifyGesture(boolean needVerifyGesture) {
        BaileysApplication.needVerifyGesture = needVerifyGesture;
    }


    private static PackageInfo packInfo = null;
    public static void setisBusinessCar() {
        PackageManager pm = getBaileysApplication().getPackageManager();
        // This local hides the static packInfo field, so the lookup here does not update what
        // getPkgName returns.
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(getBaileysApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(TextUtils.equals(packInfo.packageName,"com.chelingkeji.baileys.mpv")){
            //说明为商务车流程
            BaileysApplication.isBusinessCar = true;
        }else{
            BaileysApplication.isBusinessCar = false;
        }
    }
    public static String getPkgName(){
        // Reads the field cached in onCreate, not a fresh lookup.
        return  packInfo.packageName;
    }

}
