/*
 * Asks the user to redraw the saved gesture pattern, either right after login (isLoginVerify) or
 * at other times the caller opens it. A match finishes the screen, opening MainActivity first in
 * the login case. Five wrong drawings in a row, a confirmed forgot-password dialog or the
 * other-account link each clear the login data, close the app's activities and open LoginActivity.
 * The back key needs two presses within 2000 ms to close the app.
 */
package com.privator.baileys.activity.gesture;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.view.dialog.CustomYesOrNoDialog;
import com.privator.baileys.view.guesturepassword.customview.LocusPassWordView;

/**
 * @类描述：验证手势密码
 * 
 */
public class VerifyGesturePwActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_tips_gesture;
	private TextView tv_forget_gesture;
	private LocusPassWordView lpwv;
	private Context context;
	private long exitTime = 0;
	/**
	 * @描述： 是否是登录界面跳转过来的
	 */
	private boolean isLoginVerify = false;
	private TextView tv_login_other;

	/**
	 * Remaining tries shown to the user; starting at 4, the hints read 4, 3, 2 and 1, and the
	 * fifth wrong drawing, which finds 0, ends the session.
	 */
	private int faultTime = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			setContentView(R.layout.activity_modify_gesture_pwd_business);
		} else {
			setContentView(R.layout.activity_modify_gesture_pwd);
		}
		
		context = this;
		isLoginVerify = getIntent().getBooleanExtra("isLoginVerify", false);
		initView();
	}

	/**
	 * @描述：初始化View
	 * 
	 */
	private void initView() {
		// The layout's title bar is ModifyGesturePwdActivity's; its back would skip the check.
		CustomTitleLayout.llBack.setVisibility(View.GONE);
		tv_forget_gesture = (TextView) findViewById(R.id.tv_forget_gesture);
		tv_forget_gesture.setOnClickListener(this);
		tv_login_other = (TextView) findViewById(R.id.tv_login_other);
		tv_login_other.setOnClickListener(this);

		tv_tips_gesture = (TextView) findViewById(R.id.tv_tips_gesture);
		tv_tips_gesture.setText("请输入手势密码");
		lpwv = (LocusPassWordView) findViewById(R.id.lpwv);
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				if (lpwv.verifyPassword(mPassword)) {
					lpwv.clearPassword();
					// Only the login flow needs MainActivity opened here; otherwise finishing
					// simply returns to the screen underneath.
					if (isLoginVerify) {
						isLoginVerify = false;
						UIHelper.goToActivity(VerifyGesturePwActivity.this,
								MainActivity.class);
					}
					MainFragment.leaveCarInfoMoreThan5Minte = false;
					MainFragment.leaveTimeLineMoreThan5Minte = false;
					finish();
				} else {
					lpwv.markError();
					lpwv.clearPassword();
					UIHelper.gestureTipsShake(tv_tips_gesture);
					// The check comes before the decrement, so a 0 here means four earlier wrong
					// drawings have already used up the count.
					if (faultTime == 0) {
						UIHelper.toastLongMessage(context, "手势密码错误5次，请重新登录");
						LoginCache.clearLoginInfo(context);
						BaileysApplication.getBaileysApplication().exitActivity();
						UIHelper.goToActivity(context, LoginActivity.class);
						finish();
					} else {
						tv_tips_gesture.setText("密码错误，还可以再输入"
								+ faultTime + "次");
						faultTime--;
					}

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_gesture:
			final CustomYesOrNoDialog dialog = new CustomYesOrNoDialog(context,
					"忘记密码需要重新登录", "重新登录", "取消");
			dialog.show();
			dialog.setClicklistener(new CustomYesOrNoDialog.ClickListenerInterface() {
				@Override
				public void yes() {
					dialog.dismiss();
					// Here the gesture stored for the current uid is also cleared, so getLoginUser()
					// must not be null when the user confirms.
					BaileysApplication.exitActivity();
					LoginCache.clearLoginInfo(context);
					LoginCache.clearGestureInfo(context, BaileysApplication
							.getBaileysApplication().getLoginUser().getUid());
					UIHelper.goToActivity(context, LoginActivity.class);
					finish();
				}

				@Override
				public void no() {
					dialog.dismiss();
				}
			});
			break;
		case R.id.tv_login_other:
			// Unlike the forgot-password path, this keeps the stored gesture and clears only the
			// login info.
			BaileysApplication.exitActivity();
			LoginCache.clearLoginInfo(context);
			UIHelper.goToActivity(context, LoginActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press, or one more than 2000 ms after the last, only shows a hint and
			// records the time; a second press inside that window closes all activities.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIHelper.toastShortMessage(
						VerifyGesturePwActivity.this
								.getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				BaileysApplication.getBaileysApplication().exitActivity();
				finish();
			}
			// Every key, back included, returns false here, and none is passed on to
			// super.onKeyDown.
			return false;
		}
		return false;
	}
}
