/*
 * First step of password recovery: shows a mobile field, pre-filled from an optional phone extra,
 * and checks it with UIHelper.isMobileNO when the button is pressed. A valid number is passed as
 * the mobile extra to the code screen. An invalid one shows a toast and clears the field. Tapping
 * the layout hides the soft keyboard.
 */
package com.privator.baileys.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.tools.UIHelper;

public class FindPwMobileActivity extends BaseActivity{

	private EditText findPwMobile;
	/**
	 * Starts empty so setText always receives a string when no phone extra arrives.
	 */
	private String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BaileysApplication.isBusinessCar){
			setContentView(R.layout.activity_findpwmobile_business);
		}else{
			setContentView(R.layout.activity_findpwmobile);
		}
		findViewById(R.id.findPwLayout1).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				IBinder iBinder = null;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				try {
					iBinder = getCurrentFocus().getWindowToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return imm.hideSoftInputFromWindow(iBinder, 0);
			}
		});
		// An absent or empty extra leaves phone as the empty string.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("phone"))){
			phone = getIntent().getStringExtra("phone");
		}
		findPwMobile = (EditText) findViewById(R.id.findPwMobile);
		findPwMobile.setText(phone);
		Button findPwToGetCode_btn = (Button) findViewById(R.id.findPwToGetCode_btn);
		findPwToGetCode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UIHelper.isMobileNO(findPwMobile.getText().toString().trim())){
					//跳转获取验证码页面
					Intent intent = new Intent(FindPwMobileActivity.this, FindPwGetCodeActivity.class);
					// The number is trimmed again here, so the passed value matches what was
					// validated.
					intent.putExtra("mobile", findPwMobile.getText().toString().trim());
					startActivity(intent);
				}else{
					UIHelper.toastShortMessage(FindPwMobileActivity.this, "手机号格式不正确，请重新输入");
					findPwMobile.setText("");
				}
			}
		});
	}
}
