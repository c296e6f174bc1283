/*
 * Settings menu with rows for changing passwords, version info and system settings, plus a logout
 * entry. onCreate picks the layout from isBusinessCar and then runs initView, which sets the
 * shared title and points every row at this class's onClick. Each row opens its screen through
 * UIHelper.goToActivity, and the system-settings row first requires a bound vehicle in the cached
 * login info. Logout is confirmed through a yes/no dialog before the cached login is cleared.
 */
package com.privator.baileys.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.view.dialog.CustomYesOrNoDialog;

/**
 * @Description: 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_setting_business);
        } else {
            setContentView(R.layout.activity_setting);
        }
        initView();
    }

    private void initView() {
        /**
         * 设置
         */
        CustomTitleLayout.tvName.setText("设置");

        /**
         * 修改密码
         */
        rl_modify_password = (RelativeLayout) findViewById(R.id.rl_modify_password);
        //为修改密码增加点击事件
        rl_modify_password.setOnClickListener(this);

        /**
         * 版本信息
         */
        rl_version_info = (RelativeLayout) findViewById(R.id.rl_version_info);
        //为版本信息增加点击事件
        rl_version_info.setOnClickListener(this);

        /**
         * 系统设置
         */
        rl_system_setting = (RelativeLayout) findViewById(R.id.rl_system_setting);
        //为系统设置增加点击事件
        rl_system_setting.setOnClickListener(this);
        /**
         * 确定退出登录
         */
        tv_exit= (TextView) findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(this);
    }

    //各选项的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_modify_password:
                UIHelper.goToActivity(this, ModifyPasswordActivity.class);
                break;
            case R.id.rl_version_info:
                UIHelper.goToActivity(this, VersionInfoActivity.class);
                break;
            case R.id.rl_system_setting:
                // A vid that is null or the literal string "null" means no vehicle is bound, so
                // only a toast is shown.
                if (LoginCache.getLoginInfo(this).getVid()==null ||
                        LoginCache.getLoginInfo(this).getVid().equals("null")){
                    ToastUtil.getInstance().showToast(this,"还没有绑定车辆");
                }else{
                    UIHelper.goToActivity(this, SystemSettingActivity.class);
                }
                break;
            case R.id.tv_exit:
                // Declared final because the anonymous listener below captures it in order to
                // dismiss it.
                final CustomYesOrNoDialog dialog = new CustomYesOrNoDialog(this, "确定退出登录吗？", "确定", "取消");
                dialog.show();
                dialog.setClicklistener(new CustomYesOrNoDialog.ClickListenerInterface() {
                    @Override
                    public void yes() {
                        // Order matters here: the dialog is dismissed before this activity
                        // finishes, the cached login is cleared before LoginActivity starts, and
                        // LoginActivity is launched while this activity is still alive, before
                        // exitActivity and finish run.
                        dialog.dismiss();
                        LoginCache.clearLoginInfo(SettingActivity.this);
                        UIHelper.goToActivity(SettingActivity.this, LoginActivity.class);
                        BaileysApplication.exitActivity();
                        finish();
                    }

                    @Override
                    public void no() {
                        // Cancelling only closes the dialog; login state is left as it was.
                        dialog.dismiss();
                    }
                });
                break;

        }

    }

    /**
     * Row views bound in initView; they are only used to attach click listeners.
     */
    private RelativeLayout rl_modify_password;
    private RelativeLayout rl_version_info;
    private RelativeLayout rl_system_setting;
    private TextView tv_exit;
}
