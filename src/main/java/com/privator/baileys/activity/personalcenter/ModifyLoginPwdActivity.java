/*
 * Changes the login password by sending the old and new values through NetHelper.modifyPassword.
 * The server's description is shown whatever the result. On rspCode 0 the login screen is opened,
 * exitActivity runs, the cached login info is cleared and this screen finishes, so the user must
 * sign in again. The submit button has its own anonymous listener, and the layout is chosen by
 * isBusinessCar.
 */
package com.privator.baileys.activity.personalcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.login.LoginActivity;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyLoginPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etOldPwd;
	private EditText etNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			setContentView(R.layout.activity_modifyloginpw_business);
		} else {
			setContentView(R.layout.activity_modifyloginpw);
		}
		initView();
		MainFragment.isVerifyGesture = false;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		CustomTitleLayout.tvName.setText("修改登录密码");
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);

		TextView tvSubmitModifyPwd = (TextView) findViewById(R.id.tv_submit_modify_pwd);
		tvSubmitModifyPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPwd = etOldPwd.getText().toString().trim();
				final String newPwd = etNewPwd.getText().toString().trim();
				// Only emptiness is checked before sending; both fields must be filled in after
				// trimming.
				if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
					ToastUtil.getInstance().showToast(getApplicationContext(),
							"请输入密码");
				} else {
					NetHelper.getInstance().modifyPassword(oldPwd, newPwd,
							new ResponseCallback() {

								@Override
								public void onSuccess(JSONObject response)
										throws JSONException {
									ToastUtil.getInstance().showToast(getApplicationContext(),
											response.getString("rspDesc"));
									if (response.getInt("rspCode") == 0) {
										// LoginActivity is started first, then the other
										// activities are closed and the cached login is cleared.
										UIHelper.goToActivity(ModifyLoginPwdActivity.this, LoginActivity.class);
										// 退出所有activity
										BaileysApplication.exitActivity();
										LoginCache.clearLoginInfo(ModifyLoginPwdActivity.this);
										ModifyLoginPwdActivity.this.finish();
									}
								}

								@Override
								public void onFailure(VolleyError error) {
									// A network failure shows the VolleyError text and leaves both
									// fields as entered.
									ToastUtil.getInstance().showToast(getApplicationContext(),error.toString());
								}
							});
				}
			}
		});
	}

	/**
	 * Left empty: the submit button uses its own listener, and no view in this activity registers
	 * this one.
	 */
	@Override
	public void onClick(View v) {
	}
}
