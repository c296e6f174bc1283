/*
 * Notification settings editor with an on/off switch and three seek bars for a charge percentage,
 * a speed and a number of days, loaded from LoginCache.getNotificationParam and stored with
 * LoginCache.saveNotificationParams. onCreate picks the layout and the two switch drawables from
 * isBusinessCar, runs initView, and only then creates param and seeds its switchOn from switchON,
 * which initView has just read from the cache. The switch click handler flips switchON and mirrors
 * it into param, while the title's "保存" button copies the three progress values into param, saves
 * them, and finishes. Labels are derived from progress: charge is progress*5+10 percent, speed is
 * progress+1 km/h, and days is progress+1.
 */
package com.privator.baileys.activity.personalcenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.NotificationParam;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.view.CustomTitleLayout;

/**
 * @Description: 系统设置
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_system_setting_business);
            // The drawable ids must be set before initView, which uses them for the switch's first
            // image.
            swtichON = R.mipmap.icon_switch_on_business;
            swtichOFF = R.mipmap.icon_switch_off_business;
        } else {
            setContentView(R.layout.activity_system_setting);
            swtichON = R.mipmap.icon_switch_on;
            swtichOFF = R.mipmap.icon_switch_off;
        }

        initView();
        MainFragment.isVerifyGesture = false;
        // Created after initView; the click handlers that read param can only run once onCreate
        // has returned, so it is set by then.
        param = new NotificationParam();
        param.switchOn = switchON;

    }

    private void initView() {
        NotificationParam mParam;
        mParam = LoginCache.getNotificationParam();
        // start from the saved switch state so toggling and saving stay consistent
        switchON = mParam.switchOn;

        CustomTitleLayout.tvName.setText("系统设置");
        CustomTitleLayout.ivRight.setText("保存");
        CustomTitleLayout.ivRight.setTextColor(0xffbb926e);
        CustomTitleLayout.ivRight.setVisibility(View.VISIBLE);

        if (BaileysApplication.isBusinessCar) {
            CustomTitleLayout.ivRight.setTextColor(Color.parseColor("#BB926E"));
        }

        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        llSetSpeed = (LinearLayout) findViewById(R.id.ll_set_speed);
        // A saved switchOn of true hides the speed row and shows the swtichOFF image; false shows
        // the row and the swtichON image, matching the toggle in onClick.
        if (mParam.switchOn) {
            llSetSpeed.setVisibility(View.GONE);
            ivSwitch.setBackgroundResource(swtichOFF);
        } else {
            llSetSpeed.setVisibility(View.VISIBLE);
            ivSwitch.setBackgroundResource(swtichON);
        }
        ivSwitch.setOnClickListener(this);

        sbCharge = (SeekBar) findViewById(R.id.sb_charge);
        tvCharge = (TextView) findViewById(R.id.tv_percent);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvSpeed = (TextView) findViewById(R.id.tv_speed_setting);

        // The charge bar stores a step index, not a percentage: progress 0 shows 10% and progress
        // 8 shows 8*5+10 = 50%.
        sbCharge.setProgress(mParam.charge);
        tvCharge.setText((mParam.charge * 5 + 10) + "%");
        sbCharge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label changes while dragging; the value itself is read from the bar
                // when saving.
                tvCharge.setText((progress * 5 + 10) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbSpeed = (SeekBar) findViewById(R.id.sb_speed);
        sbSpeed.setProgress(mParam.speed);
        // Speed is shown as one more than the progress, so progress 59 reads as 60km/h.
        tvSpeed.setText((mParam.speed + 1) + "km/h");
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSpeed.setText((progress + 1) + "km/h");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbRepair = (SeekBar) findViewById(R.id.sb_repair);
        sbRepair.setProgress(mParam.day);
        // Days are also one more than the progress, so progress 0 reads as 1天.
        tvDay.setText((mParam.day + 1) + "天");
        sbRepair.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvDay.setText((progress + 1) + "天");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        CustomTitleLayout.ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raw progress indices are saved, not the displayed values, so reloading applies
                // the same label formulas.
                param.charge = sbCharge.getProgress();
                param.speed = sbSpeed.getProgress();
                param.day = sbRepair.getProgress();
                LoginCache.saveNotificationParams(param.charge, param.speed, param.day, param.switchOn);
                ToastUtil.getInstance().showToast(SystemSettingActivity.this, "设置已保存");
                finish();
            }
        });
    }

    private ImageView ivSwitch;
    private LinearLayout llSetSpeed;
    private SeekBar sbCharge, sbSpeed, sbRepair;
    private TextView tvDay, tvSpeed;
    TextView tvCharge;
    /**
     * Drawable resource ids for the two switch images, 0 until onCreate picks the variant.
     */
    int swtichON = 0;
    int swtichOFF = 0;
    /**
     * Current in-memory switch state; it only reaches the cache through param when the save button
     * is tapped.
     */
    boolean switchON = false;
    NotificationParam param;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch:
                // Flipping from true to false shows the speed row and the swtichON image, and
                // flipping from false to true hides it; param is updated either way so a later
                // save keeps the new state.
                if (switchON) {
                    ivSwitch.setBackgroundResource(swtichON);
                    llSetSpeed.setVisibility(View.VISIBLE);
                    switchON = false;
                } else {
                    ivSwitch.setBackgroundResource(swtichOFF);
                    llSetSpeed.setVisibility(View.GONE);
                    switchON = true;
                }
                param.switchOn = switchON;
                break;
        }
    }
}
