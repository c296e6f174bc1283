/*
 * Settings tab that links to the password, version-info and system-setting screens and handles
 * logout. On creation it sends an empty message 0 to the host's handler, so the host must be a
 * MainActivity. Logout goes through a yes/no dialog: confirming clears the cached login, starts
 * LoginActivity and finishes the host, while declining only closes the dialog.
 */
package com.privator.baileys.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privator.baileys.R;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.activity.personalcenter.ModifyPasswordActivity;
import com.privator.baileys.activity.personalcenter.SystemSettingActivity;
import com.privator.baileys.activity.personalcenter.VersionInfoActivity;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.dialog.CustomYesOrNoDialog;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	private View view;

	private RelativeLayout rlModifyPassword;
	private RelativeLayout rlVersionInfo;
	private RelativeLayout rlSystemSetting;

	private TextView tvExit;
	private TextView logoutTv;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casting getActivity() to MainActivity throws ClassCastException if another activity
		// hosts this fragment.
		handler = ((MainActivity) getActivity()).handler;
		handler.sendEmptyMessage(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_settings, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * Runs from onActivityCreated, after onCreateView has inflated view.
	 */
	private void initView() {
		rlModifyPassword = (RelativeLayout) view
				.findViewById(R.id.rl_modify_password);
		rlModifyPassword.setOnClickListener(this);
		rlVersionInfo = (RelativeLayout) view
				.findViewById(R.id.rl_version_info);
		rlVersionInfo.setOnClickListener(this);
		rlSystemSetting = (RelativeLayout) view
				.findViewById(R.id.rl_system_setting);
		rlSystemSetting.setOnClickListener(this);
		tvExit = (TextView) view.findViewById(R.id.tv_exit);
		tvExit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_modify_password:
			UIHelper.goToActivity(getActivity(), ModifyPasswordActivity.class);
			break;
		case R.id.rl_version_info:
			UIHelper.goToActivity(getActivity(), VersionInfoActivity.class);
			break;
		case R.id.rl_system_setting:
			UIHelper.goToActivity(getActivity(), SystemSettingActivity.class);
			break;
		case R.id.tv_exit:
			final CustomYesOrNoDialog dialog = new CustomYesOrNoDialog(
					getActivity(), "确定退出登录吗？", "确定", "取消");
			dialog.show();
			// The listener is attached after show(), so the buttons react only through this
			// callback.
			dialog.setClicklistener(new CustomYesOrNoDialog.ClickListenerInterface() {

				@Override
				public void yes() {
					dialog.dismiss();
					// The cached login is cleared before LoginActivity starts, and the host is
					// finished afterwards.
					LoginCache.clearLoginInfo(getActivity());
					UIHelper.goToActivity(getActivity(), LoginActivity.class);
					getActivity().finish();
				}

				@Override
				public void no() {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

}
