/*
 * Sets a new gesture unlock pattern in two rounds. The first drawing is stored in the pattern view
 * and shown in a small preview. The second drawing must match it before the pattern is saved for
 * the logged-in user and MainActivity opens. firstSet and secondSet track which round the next
 * completed drawing belongs to; a mismatch stays in the second round, and clicking the bottom hint
 * after the first round starts over.
 */
package com.privator.baileys.activity.gesture;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.PreviewGestureView;
import com.privator.baileys.view.guesturepassword.customview.LocusPassWordView;

/**
 * @类描述：设置手势密码
 * 
 */
public class FirstSetGesturePwActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private LocusPassWordView lpwv;
	private TextView bottomHint;
	private TextView gesturePwHint;
	private PreviewGestureView previewGesView;

	/**
	 * Exactly one of these two flags is true at any time, and every branch that changes them
	 * switches both together.
	 */
	private boolean firstSet = true;
	private boolean secondSet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			setContentView(R.layout.activity_setgesturepw_business);
		} else {
			setContentView(R.layout.activity_setgesturepw);
		}
		context = this;
		initView();
	}

	/**
	 * @描述：初始化View
	 * 
	 */
	private void initView() {
		previewGesView = (PreviewGestureView) this
				.findViewById(R.id.previewGesView);
		gesturePwHint = (TextView) this.findViewById(R.id.gesturePwHint);
		bottomHint = (TextView) this.findViewById(R.id.bottomHint);
		bottomHint.setOnClickListener(this);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				 if (firstSet) {
					// Keeps the first drawing inside the view so that verifyPassword can compare
					// the second drawing against it.
					lpwv.resetPassWord(mPassword);
					lpwv.clearPassword();
					gesturePwHint.setText("再次绘制解锁密码");
					bottomHint.setText("重新设置手势密码");
					previewGesView.setVisibility(View.VISIBLE);
					previewGesView.setData(mPassword);
					firstSet = false;
					secondSet = true;
				}else if (secondSet) {
					if (lpwv.verifyPassword(mPassword)) {
						lpwv.clearPassword();
						UIHelper.toastShortMessage(context, "手势密码设置成功");
						User user = BaileysApplication.getBaileysApplication()
								.getLoginUser();
						// The pattern is stored under the current user's uid only after both
						// drawings match, so getLoginUser() must not be null here.
						LoginCache.saveGesturePassword(context,
								user.getUid(), mPassword);
						UIHelper.goToActivity(context, MainActivity.class);
						finish();
					} else {
						// On a mismatch the flags stay unchanged, so the user can retry the second
						// drawing any number of times.
						gesturePwHint.setText("与上次绘制不一致，请重新绘制");
						UIHelper.gestureTipsShake(gesturePwHint);
						lpwv.clearPassword();
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottomHint:
			String bottomHintStr = bottomHint.getText().toString();
			// The hint only carries this text after a first drawing, so clicks before that do
			// nothing; after a reset, the next drawing replaces the stored pattern through
			// resetPassWord.
			if (bottomHintStr.equals("重新设置手势密码")) {
				firstSet = true;
				secondSet = false;
				gesturePwHint.setText("绘制解锁图案");
				bottomHint.setText("设置手势密码，防止他人未经授权查看");
				previewGesView.setData("");
			}
			break;
		}
	}

}
