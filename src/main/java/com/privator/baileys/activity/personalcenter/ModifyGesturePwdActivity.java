/*
 * Asks for the current gesture pattern before it can be changed: a correct pattern opens
 * FirstSetGesturePwActivity to set a new one and closes this screen, while a wrong one clears the
 * grid, marks the error and shakes the tip text. Two links leave for the login screen instead.
 * "Forgot gesture" asks for confirmation and then clears both the login info and the gesture
 * stored for the current uid. "Log in as another account" clears only the login info, with no
 * confirmation. The layout is chosen by isBusinessCar.
 */
package com.privator.baileys.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.gesture.FirstSetGesturePwActivity;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.view.dialog.CustomYesOrNoDialog;
import com.privator.baileys.view.guesturepassword.customview.LocusPassWordView;

public class ModifyGesturePwdActivity extends BaseActivity implements
		View.OnClickListener {
	/** 九宫格间加载图层 */
	private LocusPassWordView locusPassWordView;
	private TextView tvGesture;
	TextView tvLoginOther;
	TextView tvForgetGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			setContentView(R.layout.activity_modify_gesture_pwd_business);
		} else {
			setContentView(R.layout.activity_modify_gesture_pwd);
		}
		initView();
		MainFragment.isVerifyGesture = false;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		tvForgetGesture = (TextView) findViewById(R.id.tv_forget_gesture);
		tvForgetGesture.setOnClickListener(this);

		tvLoginOther = (TextView) findViewById(R.id.tv_login_other);
		tvLoginOther.setOnClickListener(this);

		tvGesture = (TextView) findViewById(R.id.tv_tips_gesture);
		CustomTitleLayout.tvName.setText("修改手势密码");
		locusPassWordView = (LocusPassWordView) findViewById(R.id.lpwv);
		locusPassWordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				// verifyPassword decides whether the drawn pattern matches; the tip text is
				// updated in both cases.
				if (locusPassWordView.verifyPassword(mPassword)) {
					tvGesture.setText("密码输入正确,请输入新密码!");
					// The drawn pattern is cleared before the next screen opens.
					locusPassWordView.clearPassword();
					UIHelper.goToActivity(ModifyGesturePwdActivity.this,
							FirstSetGesturePwActivity.class);
					ModifyGesturePwdActivity.this.finish();
				} else {
					tvGesture.setText("密码错误,请重新输入!");
					locusPassWordView.clearPassword();
					// The grid is cleared before the error is marked, so the user can draw again
					// straight away.
					locusPassWordView.markError();
					UIHelper.gestureTipsShake(tvGesture);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_forget_gesture:
			final CustomYesOrNoDialog dialog = new CustomYesOrNoDialog(
					ModifyGesturePwdActivity.this, "忘记密码需要重新登录", "重新登录",
					"取消");
			dialog.show();
			dialog.setClicklistener(new CustomYesOrNoDialog.ClickListenerInterface() {
				// 点击确定
				@Override
				public void yes() {
					dialog.dismiss();
					// 退出所有activity
					BaileysApplication.exitActivity();
					// The login info is cleared before the uid is read, but the uid comes from the
					// application's in-memory login user, so it still names the current user.
					LoginCache.clearLoginInfo(ModifyGesturePwdActivity.this);
					LoginCache
							.clearGestureInfo(
									ModifyGesturePwdActivity.this,
									BaileysApplication.getBaileysApplication()
											.getLoginUser()
											.getUid());
					ModifyGesturePwdActivity.this.finish();
					UIHelper.goToActivity(ModifyGesturePwdActivity.this,
							LoginActivity.class);
				}

				@Override
				public void no() {
					dialog.dismiss();
				}
			});
			break;
		// Unlike the forgot-gesture path, this one asks for no confirmation and keeps the stored
		// gesture.
		case R.id.tv_login_other:
			// 退出所有activity
			BaileysApplication.exitActivity();
			LoginCache.clearLoginInfo(this);
			UIHelper.goToActivity(ModifyGesturePwdActivity.this,
					LoginActivity.class);
			ModifyGesturePwdActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
