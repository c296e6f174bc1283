/*
 * Checks a new car nickname (not empty, at most 6 characters) and sends it through
 * NetHelper.modifyCarName. On rspCode 0 the server's description is shown and the name is returned
 * to the caller as "newCarName" with RESULT_OK before the screen closes. A network failure shows
 * the error text and leaves the screen open, and the layout is chosen by isBusinessCar.
 */
package com.privator.baileys.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCarNameActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etModifyCarName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			setContentView(R.layout.activity_change_car_name_business);
		} else {
			setContentView(R.layout.activity_change_car_name);
		}
		iniView();
		MainFragment.isVerifyGesture = false;
	}

	/**
	 * 初始化布局
	 */
	private void iniView() {
		CustomTitleLayout.tvName.setText("修改爱车昵称");
		etModifyCarName = (EditText) findViewById(R.id.et_modify_car_name);

		TextView tvSubmitModifyCarName = (TextView) findViewById(R.id.tv_submit_modify_car_name);
		// The submit button is the only view registered with this listener, which is why onClick
		// does not check the view id.
		tvSubmitModifyCarName.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Declared final so the success callback can return the same trimmed name it sent.
		final String carName = etModifyCarName.getText().toString().trim();
		if (TextUtils.isEmpty(carName)) {
			ToastUtil.getInstance().showToast(ModifyCarNameActivity.this,"昵称不能为空");
		} else {
			// Same 6-character limit as when adding a car: "ABCDEF" passes, "ABCDEFG" is rejected.
			if (carName.length() > 6) {
				ToastUtil.getInstance().showToast(ModifyCarNameActivity.this,"昵称不能超过6个字符");
			} else {
				NetHelper.getInstance().modifyCarName(carName,
						new ResponseCallback() {
							@Override
							public void onSuccess(JSONObject response)
									throws JSONException {
								// With a non-zero rspCode nothing is shown and the screen stays
								// open.
								if (response.getInt("rspCode") == 0) {
									ToastUtil
											.getInstance()
											.showToast(ModifyCarNameActivity.this,
													response.getString("rspDesc"));
									Intent backIntent = new Intent();
									backIntent.putExtra("newCarName", carName);
									setResult(RESULT_OK, backIntent);
									ModifyCarNameActivity.this.finish();
								}
							}

							@Override
							public void onFailure(VolleyError error) {
								ToastUtil.getInstance().showToast(ModifyCarNameActivity.this,
										error.toString());
							}
						});
			}
		}
	}

}
