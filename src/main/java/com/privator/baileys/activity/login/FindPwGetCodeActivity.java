/*
 * Second step of password recovery: reads the mobile number passed in the intent, shows it masked,
 * and requests a verification code for it as soon as the screen opens. A successful request
 * disables the resend button and starts a background thread that ticks once a second for 60
 * seconds. Each tick posts the remaining seconds to the main-thread handler, which relabels the
 * button and re-enables it at zero. Submitting a typed code checks it with the server, and on
 * success the mobile and code are passed on to the reset screen. Both network calls share the
 * customProgress field, which is shown before each request and dismissed in each callback.
 */
package com.privator.baileys.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomProgress;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwGetCodeActivity extends BaseActivity implements View.OnClickListener{

	private EditText findPwCode;
	private CustomProgress customProgress;
	private TextView findPwmobileTv;
	private Button findPwGetCode_btn,toReset;
	/**
	 * mobile comes from the intent extra in initView; code holds the last submitted input and is
	 * forwarded to the reset screen.
	 */
	private String mobile,code;
	
	/**
	 * Message what-code for one countdown tick; the handler matches on it.
	 */
	private final int SECOND_FLAG = 0;
	/**
	 * Countdown thread started after a successful code request, kept so onDestroy can interrupt
	 * it.
	 */
	private Thread countdown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BaileysApplication.isBusinessCar){
			setContentView(R.layout.activity_findpwgetcode_business);
		}else{
			setContentView(R.layout.activity_findpwgetcode);
		}
		initView();
		// Requests the first code immediately, so initView must run first to read mobile from the
		// intent.
		getCode(mobile);
	}
	
	private void initView(){
		findViewById(R.id.findPwLayout2).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// If nothing has focus, getCurrentFocus() returns null, the exception is caught,
				// and iBinder stays null for the hide call.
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
		findPwmobileTv = (TextView) findViewById(R.id.findPwmobileTv);
		findPwCode = (EditText) findViewById(R.id.findPwCode);
		findPwGetCode_btn = (Button) findViewById(R.id.findPwGetCode_btn);
		toReset = (Button) findViewById(R.id.toReset);
		findPwGetCode_btn.setOnClickListener(this);
		toReset.setOnClickListener(this);
		
		Intent intent = getIntent();
		// getExtras() must be non-null; the mobile-entry screen always puts the mobile extra.
		mobile = intent.getExtras().getString("mobile");
		if(!TextUtils.isEmpty(mobile)){
			findPwmobileTv.setText(UIHelper.getHideMobile(mobile));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findPwGetCode_btn:
			// The button is disabled while a countdown runs, so a resend can't start
			// mid-countdown.
			getCode(mobile);
			break;
		case R.id.toReset:
			// An empty field stops here before any request; non-empty input is sent trimmed, with
			// no length check.
			if(TextUtils.isEmpty(findPwCode.getText().toString().trim())){
				UIHelper.toastShortMessage(this, "您还未获取验证码");
			}else {
				next();
			}
			break;
		}
	}
	
	private void getCode(String mobile){
		// Each request replaces customProgress with a new dialog, and the callback dismisses
		// whichever dialog the field holds at that time.
		customProgress = CustomProgress.show(FindPwGetCodeActivity.this, "请稍等", false, null);
		NetHelper.getInstance().getVerificationCode(mobile, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				Log.i("appdebug", response.toString());
				customProgress.dismiss();
				// The code goes to the phone by SMS, and the user types it in.
				if(response.getInt("rspCode") == 0){
					// A zero rspCode is the only success case, and only then does the resend
					// countdown start.
					changeButtonState();
				}else{
					// Any other rspCode shows the same message as a network failure.
					UIHelper.toastShortMessage(FindPwGetCodeActivity.this, "获取验证码失败，请稍后重试");
				}
			}
			
			@Override
			public void onFailure(VolleyError error) {
				customProgress.dismiss();
				Log.i("appdebug", error.toString());
				UIHelper.toastShortMessage(FindPwGetCodeActivity.this, "获取验证码失败，请稍后重试");
			}
		});
	}
	
	/**
	 * Runs on the main thread from the success callback and sets the 60s label itself, because the
	 * thread's first post comes only after one second.
	 */
	private void changeButtonState(){
		findPwGetCode_btn.setEnabled(false);
		findPwGetCode_btn.setText("60s"+"后重新获取");
		countdown = new Thread(){
			public void run() {
				super.run();
				// Example: the first message arrives after one second carrying 59, and the last
				// arrives after sixty seconds carrying 0, which re-enables the button.
				for(int i = 59; i >=0; i--){
					try {
						Thread.sleep(1000);
						// Message.obtain takes a pooled Message; i is boxed into obj, and the
						// handler unboxes it as Integer.
						Message msg = Message.obtain();
						msg.what = SECOND_FLAG;
						msg.obj = i;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			};
		};
		countdown.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown, which would otherwise go on posting to this screen.
		if(countdown != null){
			countdown.interrupt();
		}
	}
	
	/**
	 * Stores the trimmed input in code before sending, so the same value reaches the reset screen
	 * on success.
	 */
	private void next(){
		code = findPwCode.getText().toString().trim();
		customProgress = CustomProgress.show(FindPwGetCodeActivity.this, "请稍等", false, null);
		NetHelper.getInstance().getVerifyCode(mobile, code, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				customProgress.dismiss();
				Log.i("appdebug", response.toString());
				if(response.getInt("rspCode") == 0){
					Intent intent = new Intent(FindPwGetCodeActivity.this, FindPwResetActivity.class);
					intent.putExtra("mobile", mobile);
					intent.putExtra("code", code);
					// This screen is not finished, so it stays on the back stack under the reset
					// screen.
					startActivity(intent);
				}else{
					UIHelper.toastShortMessage(FindPwGetCodeActivity.this, "验证码不正确，请重试");
				}
			}
			
			@Override
			public void onFailure(VolleyError error) {
				customProgress.dismiss();
				Log.i("appdebug", error.toString());
			}
		});
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the button.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SECOND_FLAG:
				int second = (Integer) msg.obj;
				findPwGetCode_btn.setText(second + "s" + "后重新获取");
				// At zero the countdown label is replaced by the idle label and the button is
				// enabled again.
				if(second == 0){
					findPwGetCode_btn.setEnabled(true);
					findPwGetCode_btn.setText("获取验证码");
				}
				break;
			}
		};
	};
	
}
