/*
 * Shows the app's label and version name, choosing one of two layouts by the application's
 * isBusinessCar flag. onCreate sets the layout before initView, because initView looks up its
 * views in that layout.
 */
package com.privator.baileys.activity.personalcenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.view.CustomTitleLayout;

/**
 * @Description: 版本信息：应用名称与当前版本号（取自本应用的包信息）
 */
public class VersionInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts need views with the ids tv_version_app_name and tv_version_name, since
        // initView looks them up whichever layout was chosen.
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_version_info_business);
        } else {
            setContentView(R.layout.activity_version_info);
        }
        initView();
    }

    private void initView() {
        // The title is set through a static tvName field of CustomTitleLayout rather than by a
        // lookup in this layout.
        CustomTitleLayout.tvName.setText("版本信息");

        PackageManager pm = getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags 0 asks for no extra package data; versionName is filled in either way.
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed while it runs.
            throw new IllegalStateException(e);
        }
        TextView tvVersionAppName = (TextView) findViewById(R.id.tv_version_app_name);
        // The label is the manifest's application label, loaded through the package manager.
        tvVersionAppName.setText(getApplicationInfo().loadLabel(pm));
        TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
        tvVersionName.setText("当前版本：" + packageInfo.versionName);
    }
}
