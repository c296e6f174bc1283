/*
 * Menu screen for changing passwords, with one row that opens ModifyLoginPwdActivity and one that
 * opens ModifyGesturePwdActivity. onCreate picks the layout from the application's isBusinessCar
 * flag, registers the activity with BaileysApplication.addActivity, wires both rows to this
 * class's onClick, and sets MainFragment.isVerifyGesture to false. The title lives in the static
 * CustomTitleLayout.tvName, so it is written in initView and again in onRestart.
 */
package com.privator.baileys.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.view.CustomTitleLayout;

/**
 * @Description: 修改密码界面
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds ids that are in
        // the current content view.
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_modifypw_business);
        } else {
            setContentView(R.layout.activity_modifypw);
        }
        BaileysApplication.addActivity(this);
        initView();
        MainFragment.isVerifyGesture = false;
    }

    private void initView() {
        CustomTitleLayout.tvName.setText("修改密码");
        //修改登录密码
        rl_modify_login_pwd = (RelativeLayout) findViewById(R.id.rl_modify_login_pwd);
        rl_modify_login_pwd.setOnClickListener(this);
        //修改手势密码
        rl_modify_gesture_pwd = (RelativeLayout) findViewById(R.id.rl_modify_gesture_pwd);
        rl_modify_gesture_pwd.setOnClickListener(this);
    }

    //修改登录密码
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_modify_login_pwd:
                Intent i1 = new Intent(this, ModifyLoginPwdActivity.class);
                startActivity(i1);
                break;
            //修改手势密码
            case R.id.rl_modify_gesture_pwd:
                Intent i2 = new Intent(this, ModifyGesturePwdActivity.class);
                startActivity(i2);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The title view is static and shared, so a screen opened from here may leave its own
        // title in it; writing it again on return restores this screen's title.
        CustomTitleLayout.tvName.setText("修改密码");
    }

    private RelativeLayout rl_modify_login_pwd;
    private RelativeLayout rl_modify_gesture_pwd;
}
