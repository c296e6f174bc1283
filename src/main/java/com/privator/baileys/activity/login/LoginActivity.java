/*
 * Sign-in screen: checks the typed mobile and password locally, hashes the password with MD5, and
 * sends both through NetHelper.userLogin. On rspCode 0 it builds a User from the data object and
 * saves it through LoginCache and the application. It then opens gesture setup when no gesture
 * password is stored for that uid, or otherwise the main screen, and finishes. The static mobile
 * field is refilled from the intent on create and on restart, so a number handed over by the reset
 * screen appears in the phone field. The two links open password recovery, carrying the typed
 * number, and registration.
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
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.gesture.FirstSetGesturePwActivity;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomProgress;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText loginPhoneNumber,loginPassword;
	private Button login_btn;
	/**
	 * Static, so its value outlives this instance; onRestart falls back to it when the intent
	 * carries no mobile.
	 */
	public static String mobile = "";
	private CustomProgress customProgress;
	private TextView forgetPw_tv,register_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BaileysApplication.isBusinessCar){
			setContentView(R.layout.activity_login_business);
		}else {
			setContentView(R.layout.activity_login);
		}
		initView();
	}

	private void initView(){
		
		loginPhoneNumber = (EditText) findViewById(R.id.loginPhoneNumber);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		login_btn = (Button) findViewById(R.id.login_btn);
		
		forgetPw_tv = (TextView) findViewById(R.id.forgetPw_tv);
		register_tv = (TextView) findViewById(R.id.register_tv);
		
		login_btn.setOnClickListener(this);
		forgetPw_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		
		// Overwrites the static value, and may set it to null when no extra is given;
		// TextUtils.isEmpty treats null as empty below.
		mobile = getIntent().getStringExtra("mobile");
		if(!TextUtils.isEmpty(mobile)){
			loginPhoneNumber.setText(mobile);
		}
		
		findViewById(R.id.login_layout).setOnTouchListener(new View.OnTouchListener() {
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
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.login_btn:
			String num = loginPhoneNumber.getText().toString().trim();
			String pw = loginPassword.getText().toString().trim();
			// Checks run in this order: both fields non-empty, then the mobile format, then a
			// minimum password length of 6.
			if(!TextUtils.isEmpty(num)&&!TextUtils.isEmpty(pw)){
				if(UIHelper.isMobileNO(num)){
					// Example: a 5-character password stops here with a toast, the password field
					// is cleared, and no request is sent.
					if (pw.length()<6) {
						UIHelper.toastShortMessage(this, "密码少于6位，请重新输入！");
						loginPassword.setText("");
						return;
					}
					// The dialog is shown here and dismissed in each callback branch in
					// loginToMain.
					customProgress = CustomProgress.show(LoginActivity.this, "请稍等", false, null);
					// Only the MD5 hash of the trimmed password is passed on.
					String pwStrMd5 = MD5.getMD5Str(pw);
					loginToMain(num, pwStrMd5);
				}else {
					UIHelper.toastShortMessage(this, "手机号码格式不正确，请重新输入");
					// A badly formed number clears both fields, while a short password clears only
					// the password.
					loginPhoneNumber.setText("");
					loginPassword.setText("");
				}
			}else {
				UIHelper.toastShortMessage(this, "账户或密码不能为空！");
			}
			break;
		case R.id.forgetPw_tv:
			Intent intent = new Intent(LoginActivity.this,FindPwMobileActivity.class);
			// The typed number, if any, becomes the phone extra that pre-fills the recovery
			// screen.
			if(!TextUtils.isEmpty(loginPhoneNumber.getText().toString().trim())){
				intent.putExtra("phone", loginPhoneNumber.getText().toString().trim());
			}
			startActivity(intent);
			break;
		case R.id.register_tv:
			UIHelper.goToActivity(this, RegisterActivity.class);
			break;
		}
	}
	
	/**
	 * pw arrives already hashed by onClick.
	 */
	private void loginToMain(String num,String pw){
		
		NetHelper.getInstance().userLogin(num, pw, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				if(response.getInt("rspCode") == 0){
					customProgress.dismiss();
					JSONObject userInfo = response.getJSONObject("data");
					Log.i("appdebug", userInfo.toString());
					User user = new User(userInfo);
					// The same User instance is cached through LoginCache with the application
					// context and also set on the application object.
					LoginCache.saveLoginInfo(getApplication(), user); //保存登录用户信息
					BaileysApplication.getBaileysApplication().setUser(user);
					// The gesture password is looked up per uid, so each account is sent to setup
					// on its own first login; null and empty both count as not set.
					String gestureStr = LoginCache.getGesturePassword(LoginActivity.this, userInfo.getString("uid"));
					if(gestureStr == null || TextUtils.equals("", gestureStr)){
						//第一次设置手势密码
						UIHelper.goToActivity(LoginActivity.this, FirstSetGesturePwActivity.class);
					}else{
						//跳转主页
						UIHelper.goToActivity(LoginActivity.this, MainActivity.class);
					}
					
					// The screen finishes after either route, which removes it from the back
					// stack.
					LoginActivity.this.finish();
				}else{
					customProgress.dismiss();
					// The server's rspDesc text is shown as is, and only the password is cleared
					// so the number can be used again.
					ToastUtil.getInstance().showToast(LoginActivity.this, response.getString("rspDesc"));
					loginPassword.setText("");
				}
			}
			@Override
			public void onFailure(VolleyError error) {
				customProgress.dismiss();
				Log.i("appdebug", error.toString());
				// The raw VolleyError text is shown to the user.
				UIHelper.toastShortMessage(LoginActivity.this, error.toString());
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(!TextUtils.isEmpty(getIntent().getStringExtra("mobile"))){
			mobile = getIntent().getStringExtra("mobile");
		}
		if(!TextUtils.isEmpty(mobile)){
			loginPhoneNumber.setText(mobile);
		}
		
	}

}
