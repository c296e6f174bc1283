package com.privator.baileys.base;

import android.app.Activity;

/**
 * Common superclass of the app's plain (non-AppCompat) screens. It adds nothing of its own and
 * does not register the screen with BaileysApplication.addActivity: screens that want
 * BaileysApplication.exitActivity to close them call addActivity themselves.
 */
public class BaseActivity extends Activity {
}
