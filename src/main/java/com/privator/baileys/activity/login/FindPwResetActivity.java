/*
 * Last step of password recovery: reads mobile and code from the intent, shows the mobile masked,
 * and sends a new password for that mobile when the button is pressed. The password is trimmed and
 * hashed with MD5.getMD5Str before it goes to NetHelper.resetPassword. On rspCode 0 it opens the
 * login screen with the mobile extra, so the number is pre-filled there, and then finishes itself.
 * Any other code or a network error shows a failure toast.
 */
package com.privator.baileys.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwResetActivity extends BaseActivity{

	private EditText resetPw;
	private TextView resetMobile;
	private String mobile,code;
	private Button reset_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BaileysApplication.isBusinessCar){
			setContentView(R.layout.activity_findpwreset_business);
		}else{
			setContentView(R.layout.activity_findpwreset);
		}
		// initView must run before the extras are read, because resetMobile has to be bound before
		// it is set.
		initView();
		Intent intent = getIntent();
		// getExtras() must be non-null; the code screen puts both mobile and code.
		Bundle bundle = intent.getExtras();
		mobile = bundle.getString("mobile");
		code = bundle.getString("code");
		if(!TextUtils.isEmpty(mobile)){
			resetMobile.setText(UIHelper.getHideMobile(mobile));
		}
		
	}
	
	private void initView(){
		findViewById(R.id.findPwLayout3).setOnTouchListener(new View.OnTouchListener() {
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
		resetPw = (EditText) findViewById(R.id.resetPw);
		resetMobile = (TextView) findViewById(R.id.resetMobile);
		reset_btn = (Button) findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, and whitespace-only input counts as empty after the
				// trim.
				if(!TextUtils.isEmpty(resetPw.getText().toString().trim())){
					resetPassword();
				}else{
					UIHelper.toastShortMessage(FindPwResetActivity.this, "请输入登录密码");
				}
				
			}
		});
		
		
	}

	private void resetPassword(){
		// Hashes the trimmed text, so leading or trailing spaces never reach the server.
		final String pwMD5 = MD5.getMD5Str(resetPw.getText().toString().trim());
		NetHelper.getInstance().resetPassword(mobile, pwMD5, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				Log.i("appdebug", response.toString());
				if(response.getInt("rspCode") == 0){
					UIHelper.toastShortMessage(FindPwResetActivity.this, "密码重置成功");
					
					Intent intent = new Intent(FindPwResetActivity.this, LoginActivity.class);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
					// Only this screen is finished here; the earlier recovery screens are not
					// finished in this step.
					FindPwResetActivity.this.finish();
					
				}else{
					UIHelper.toastShortMessage(FindPwResetActivity.this, "密码重置失败，请稍后再试");
				}
			}
			
			@Override
			public void onFailure(VolleyError error) {
				Log.i("appdebug", error.toString());
				UIHelper.toastShortMessage(FindPwResetActivity.this, "密码重置失败，请稍后再试");
			}
		});
	}
}
