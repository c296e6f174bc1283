/*
 * Notification categories screen with charge, speed and repair rows, each carrying a BadgeView
 * attached to a text view in the layout. The three badges are public static fields so other code
 * can update them, and onDestroy sets them back to null. Only the charge row navigates, opening
 * NotificationListActivity with the extra "type" set to 1. It extends the plain Activity rather
 * than BaseActivity and always uses the same layout.
 */
package com.privator.baileys.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privator.baileys.R;
import com.privator.baileys.view.CustomTitleLayout;
import com.readystatesoftware.viewbadger.BadgeView;

public class NotificationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        CustomTitleLayout.tvName.setText("通知");
        initViews();
    }

    private void initViews() {

        TextView tvBadgeCharge = (TextView) findViewById(R.id.tv_badge_charge);
        TextView tvBadgeSpeed = (TextView) findViewById(R.id.tv_badge_speed);
        TextView tvBadgeRepair = (TextView) findViewById(R.id.tv_badge_repair);
        // Each badge wraps its target text view and gets a fixed 20 by 20 size; the targets stay
        // local because only the badges need to be kept.
        bvCharge = new BadgeView(this, tvBadgeCharge);
        bvCharge.setWidth(20);
        bvCharge.setHeight(20);
        bvSpeed = new BadgeView(this, tvBadgeSpeed);
        bvSpeed.setWidth(20);
        bvSpeed.setHeight(20);
        bvRepair = new BadgeView(this, tvBadgeRepair);
        bvRepair.setWidth(20);
        bvRepair.setHeight(20);

        RelativeLayout rlCheckCharge = (RelativeLayout) findViewById(R.id.rl_check_charge);
        RelativeLayout rlCheckSpeed = (RelativeLayout) findViewById(R.id.rl_check_speed);
        RelativeLayout rlCheckRepair = (RelativeLayout) findViewById(R.id.rl_check_repair);

        rlCheckCharge.setOnClickListener(this);
        rlCheckSpeed.setOnClickListener(this);
        rlCheckRepair.setOnClickListener(this);

    }

    /**
     * Static so that other code can reach the badges. They are null while this screen is not
     * there: created with it, they are let go in onDestroy.
     */
    public static BadgeView bvCharge, bvSpeed, bvRepair;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the static fields would keep the destroyed screen's views, and through them
        // the activity, reachable.
        bvCharge = bvSpeed = bvRepair = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_check_charge:
                Intent intent = new Intent();
                intent.setClass(this, NotificationListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.rl_check_speed:
                break;
            case R.id.rl_check_repair:
                break;
            default:
        }
    }
}
