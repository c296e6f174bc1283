/*
 * Notification list screen whose only wired behaviour is the shared title button. initViews
 * relabels CustomTitleLayout.ivRight as "清空", makes it visible, and gives it a click listener that
 * opens a yes/no confirmation dialog; both the yes and the no callbacks only dismiss that dialog.
 */
package com.privator.baileys.activity.personalcenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.privator.baileys.R;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.view.dialog.CustomYesOrNoDialog;

public class NotificationListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        initViews();
    }

    private void initViews() {
        // ivRight is static and shared, so this text, visibility and listener stay on it until
        // another screen sets them again.
        CustomTitleLayout.ivRight.setText("清空");
        CustomTitleLayout.ivRight.setVisibility(View.VISIBLE);
        CustomTitleLayout.ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomYesOrNoDialog dialog = new CustomYesOrNoDialog(NotificationListActivity.this,
                        "确认清空超高速行驶提醒通知吗", "确定", "取消");
                dialog.show();
                dialog.setClicklistener(new CustomYesOrNoDialog.ClickListenerInterface() {
                    @Override
                    public void yes() {
                        dialog.dismiss();
                    }

                    @Override
                    public void no() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
