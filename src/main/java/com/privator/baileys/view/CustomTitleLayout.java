/*
 * Title bar that inflates the business or standard layout according to
 * BaileysApplication.isBusinessCar, and closes the hosting activity when the back area is tapped.
 */
package com.privator.baileys.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;

public class CustomTitleLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * These fields are static, so each new title bar overwrites them with its own views; code
     * reading them reaches the bar constructed most recently.
     */
    public static LinearLayout llBack;
    public static TextView ivRight;
    public static TextView tvName;

    public CustomTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (BaileysApplication.isBusinessCar) {
            LayoutInflater.from(context).inflate(R.layout.title_bar_layout_business, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.title_bar_layout, this);
        }

        initView();
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        ivRight = (TextView) findViewById(R.id.iv_map_button);
        tvName = (TextView) findViewById(R.id.tv_app_name);
        llBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Requires the view's context to be an Activity; any other context makes the cast
            // throw ClassCastException.
            case R.id.ll_back:
                ((Activity) getContext()).finish();
                break;
        }
    }
}
