/*
 * Registers a new account by phone number, SMS verification code and password, then logs straight
 * in. Taps go through onClick, which checks the input and shows a blocking progress dialog before
 * handing off to getCode or registerUser. Each network callback dismisses that same
 * customProgress, so it must be set before any request starts. After a successful registration,
 * loginToMain sends an MD5 digest of the password, stores the returned user in LoginCache and on
 * the application, and then opens a gesture-password screen. It opens the first-time setup when no
 * gesture password is stored for that uid, and the gesture check otherwise.
 */
package com.privator.baileys.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.gesture.FirstSetGesturePwActivity;
import com.privator.baileys.activity.gesture.VerifyGesturePwActivity;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneNumber; // 手机号码
    private EditText code; // 验证码
    private EditText password; // 密码

    private Button code_btn; // 发送验证码
    private Button register_btn; // 注册

    private TextView deal; // 用户协议
    private TextView login_tv; // 登录

    /**
     * Shared progress dialog: each request path assigns it just before its call, and every
     * callback of that call dismisses it.
     */
    private CustomProgress customProgress;

    private CheckBox agreeDeal;

    /**
     * The activity itself, kept so the anonymous callbacks can pass it to toasts and screen
     * changes.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's isBusinessCar flag picks between two layouts, and both must hold every
        // view id looked up in initView.
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_register_business);
        } else {
            setContentView(R.layout.activity_register);
        }

        context = this;
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Touching anywhere on the root layout hides the soft keyboard.
        findViewById(R.id.registerLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                IBinder windowToken = null;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus returns null when no view has focus; the resulting exception is
                // caught and the token stays null.
                try {
                    windowToken = getCurrentFocus().getWindowToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result of the hide request doubles as the listener's return value, which
                // tells the view whether the touch was consumed.
                return imm.hideSoftInputFromWindow(windowToken, 0);
            }
        });

        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        code = (EditText) findViewById(R.id.code);
        password = (EditText) findViewById(R.id.password);

        code_btn = (Button) findViewById(R.id.code_btn);
        register_btn = (Button) findViewById(R.id.register_btn);

        deal = (TextView) findViewById(R.id.deal);
        login_tv = (TextView) findViewById(R.id.login_tv);

        code_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);

        deal.setOnClickListener(this);
        login_tv.setOnClickListener(this);

        agreeDeal = (CheckBox) findViewById(R.id.agreeDeal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_btn:
                String mobile = phoneNumber.getText().toString().trim();
                // The number is checked before the dialog opens, so a malformed number sends no
                // request and just clears the field.
                if (UIHelper.isMobileNO(mobile)) {
                    customProgress = CustomProgress.show(RegisterActivity.this, "请稍等", false, null);
                    getCode(mobile);
                } else {
                    UIHelper.toastShortMessage(RegisterActivity.this, "手机号码格式不正确，请重新输入");
                    phoneNumber.setText("");
                }
                break;

            case R.id.register_btn:

                String mobile_re = phoneNumber.getText().toString().trim();
                String code_re = code.getText().toString().trim();
                String password_re = password.getText().toString().trim();

                // Checks run in order: any empty field, then the unticked agreement box, then the
                // phone format, then the password length.
                if (TextUtils.isEmpty(mobile_re) || TextUtils.isEmpty(code_re) || TextUtils.isEmpty(password_re)) {
                    UIHelper.toastLongMessage(RegisterActivity.this, "您的信息不完整，请确认");
                } else if (!agreeDeal.isChecked()) {
                    UIHelper.toastShortMessage(this, "请勾选用户注册协议");
                } else if (UIHelper.isMobileNO(mobile_re)) {
                    // Length is taken from the field's raw text, not the trimmed password_re; 6 to
                    // 20 characters inclusive pass, so 5 or 21 clear the field.
                    if (password.length() < 6 || password.length() > 20) {
                        UIHelper.toastShortMessage(RegisterActivity.this, "密码太短");
                        password.setText("");
                    } else if (agreeDeal.isChecked()) {
                        customProgress = CustomProgress.show(RegisterActivity.this, "请稍等", false, null);
                        // Sends the trimmed password, and loginToMain later hashes this same
                        // string for the login.
                        registerUser(mobile_re, password_re, code_re);
                    } else {
                        UIHelper.toastShortMessage(RegisterActivity.this, "请勾选同意用户注册协议");
                    }

                } else {
                    UIHelper.toastShortMessage(RegisterActivity.this, "手机号码格式不正确，请重新输入");
                    phoneNumber.setText("");
                }
                break;
            case R.id.deal:
                UIHelper.toastShortMessage(context, "《用户注册协议》");
                break;
            case R.id.login_tv:
                // There is no break here, but the fall-through reaches only default, which does
                // nothing.
                finish();
            default:
                break;
        }
    }

    private void getCode(String mobile) {
        NetHelper.getInstance().getVerificationCode(mobile, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Dismissed first, so the dialog closes whatever the response holds.
                customProgress.dismiss();
                Log.i("liubit", "rspCode: " + response.optInt("rspCode"));
                // The code goes to the phone by SMS, and the user types it in.
                if (response.getInt("rspCode") == 0) {
                    // On success the server's own rspDesc text is shown unchanged.
                    UIHelper.toastShortMessage(RegisterActivity.this, response.getString("rspDesc"));
                } else {
                    phoneNumber.setText("");
                    UIHelper.toastShortMessage(RegisterActivity.this, "您的号码不正确，请重新输入");
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                customProgress.dismiss();
                Log.i("liubit", error.toString());
            }
        });
    }

    private void registerUser(final String num, final String pw, String code) {
        NetHelper.getInstance().registerUser(num, pw, code, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                customProgress.dismiss();
                Log.i("liubit", response.toString());
                // rspCode 0 means registered and 10003 means the number already has an account;
                // any other value is a generic failure that leaves the screen open for another
                // try.
                if (response.getInt("rspCode") == 0) {
                    UIHelper.toastShortMessage(context, "注册成功");
                    loginToMain(num, pw);
                    finish();
                } else if (response.getInt("rspCode") == 10003){
                    UIHelper.toastLongMessage(context, "此手机号已经注册，不可重复注册");
                    // Hands the number to LoginActivity through its static mobile field before
                    // this screen closes.
                    LoginActivity.mobile = num;
                    finish();
                } else {
                    UIHelper.toastShortMessage(context, "注册失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                customProgress.dismiss();
                UIHelper.toastShortMessage(context, "注册失败，请稍后再试");
                Log.i("liubit", error.toString());
            }
        });
    }

    private void loginToMain(String num, String pw) {
        // The login request carries the digest from MD5.getMD5Str, not the plain password.
        String pwStrMd5 = MD5.getMD5Str(pw);

        NetHelper.getInstance().userLogin(num, pwStrMd5, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (response.getInt("rspCode") == 0) {
                    customProgress.dismiss();
                    JSONObject object = response.getJSONObject("data");
                    Log.i("liubit", object.toString());

                    User user = new User(object);
                    // This cached login is what SplashActivity reads on the next start to skip the
                    // login screen.
                    LoginCache.saveLoginInfo(RegisterActivity.this.getApplication(), user);

                    BaileysApplication.getBaileysApplication().setUser(user);

                    // An absent or empty stored gesture password for this uid means none has been
                    // set yet.
                    String gesturePwStr = LoginCache.getGesturePassword(RegisterActivity.this.context, object.getString("uid"));
                    if (gesturePwStr == null || TextUtils.equals("", gesturePwStr)) {
                        UIHelper.goToActivity(RegisterActivity.this.context, FirstSetGesturePwActivity.class);
                    } else {
                        UIHelper.goToActivity(RegisterActivity.this.context, VerifyGesturePwActivity.class);
                    }
                    finish();
                } else {
                    customProgress.dismiss();
                    ToastUtil.getInstance().showToast(RegisterActivity.this.context, "用户名或密码错误！");
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                customProgress.dismiss();
                Log.i("liubit", error.toString());
                UIHelper.toastShortMessage(context, error.toString());
            }
        });
    }

    /**
     * Running this calls registerUser directly and skips onClick's checks; customProgress must
     * already hold a shown dialog, since every callback dismisses it.
     */
    class MyThread implements Runnable {
        @Override
        public void run() {
            registerUser("13900000000", "123456", "1660");
        }
    }
}
