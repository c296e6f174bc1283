/*
 * Collects a new car's VIN, plate number, nickname, year and colour, checks them in a fixed order
 * and submits them through NetHelper.addCar while a progress dialog is shown. Year and colour can
 * be filled in from the server by looking up the typed VIN, which happens when the year or
 * nickname field is tapped. After a successful add the user is asked whether to switch to the new
 * car: yes stores its vid in the application's login user and in LoginCache, opens MainActivity
 * and calls exitActivity, while no just closes this screen. The layout is chosen by the
 * application's isBusinessCar flag.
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
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomProgress;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.view.dialog.CustomYesOrNoDialog;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

	private EditText etVINCode;
	private EditText etCarNo;
	private EditText etCarName;
	private TextView etYear;
	private TextView etColor;
	/**
	 * Progress dialog for the add request; it is assigned just before the request is sent so that
	 * both callbacks can dismiss it.
	 */
	CustomProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			setContentView(R.layout.activity_add_car_business);
		} else {
			setContentView(R.layout.activity_add_car);
		}
		initView();
		MainFragment.isVerifyGesture = false;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// The title text is set through the static CustomTitleLayout.tvName rather than through a
		// view found in this activity.
		CustomTitleLayout.tvName.setText("新增一辆车");
		etVINCode = (EditText) findViewById(R.id.etVINCode);
		etCarNo = (EditText) findViewById(R.id.etCarNo);
		etCarName = (EditText) findViewById(R.id.etCarName);
		etYear = (TextView) findViewById(R.id.et_year);
		etColor = (TextView) findViewById(R.id.et_color);

		TextView tvSubmitAddCar = (TextView) findViewById(R.id.tv_submit_add_new_car);
		tvSubmitAddCar.setOnClickListener(this);

		// Only the year, nickname and VIN fields get this listener; the plate and colour fields
		// never reach onClick.
		etYear.setOnClickListener(this);
		etCarName.setOnClickListener(this);
		etVINCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交
		case R.id.tv_submit_add_new_car:
			String VINCode = etVINCode.getText().toString().trim();
			String carNo = etCarNo.getText().toString().trim();
			String carName = etCarName.getText().toString().trim();
			String year = etYear.getText().toString().trim();
			String color = etColor.getText().toString().trim();
			// At least one of VIN and plate is required, and either one alone is enough; the
			// remaining checks run only after this one passes, so only the first failing rule is
			// reported.
			if (TextUtils.isEmpty(VINCode) && TextUtils.isEmpty(carNo)) {
				ToastUtil.getInstance().showToast(AddCarActivity.this,
						"VIN码和车牌号不能同时为空");
			} else {
				if (TextUtils.isEmpty(carName)) {
					ToastUtil.getInstance().showToast(AddCarActivity.this,
							"昵称不能为空");
				} else {
					// length() counts characters, so a 6-character nickname passes and a
					// 7-character one such as "ABCDEFG" is rejected.
					if (carName.length() > 6) {
						ToastUtil.getInstance().showToast(AddCarActivity.this,
								"昵称不能超过6个字符");
					} else {
						if (TextUtils.isEmpty(year)) {
							ToastUtil.getInstance().showToast(
									AddCarActivity.this, "年份不能为空");
						} else {
							if (TextUtils.isEmpty(color)) {
								ToastUtil.getInstance().showToast(
										AddCarActivity.this, "颜色不能为空");
							} else {
								cp = CustomProgress.show(AddCarActivity.this,
										"正在提交数据", false, null);
								NetHelper.getInstance().addCar(carName,
										VINCode, carNo, color, year,
										new ResponseCallback() {

											@Override
											public void onSuccess(
													JSONObject response)
													throws JSONException {
												// The server's description is shown whatever rspCode
												// is, so failures are reported through the same
												// toast.
												ToastUtil
														.getInstance()
														.showToast(
																AddCarActivity.this,
																response.getString("rspDesc"));
												// On rspCode 0, "data" holds the new car id. It is
												// written to the in-memory user and to the cached
												// login only when the user switches to it.
												if (response.getInt("rspCode") == 0) {
													final String vid = response
															.getString("data");

													CustomYesOrNoDialog dialog = new CustomYesOrNoDialog(
															AddCarActivity.this,
															"是否切换到新绑定的车辆？",
															"是", "否");
													dialog.show();
													dialog.setClicklistener(new CustomYesOrNoDialog.ClickListenerInterface() {
														// 点击确定
														@Override
														public void yes() {

															// 更新全局车辆ID
															BaileysApplication
																	.getBaileysApplication()
																	.getLoginUser()
																	.setVid(vid);
															// The vid is saved here, then MainActivity is
															// started before exitActivity is called.
															User user = LoginCache
																	.getLoginInfo(AddCarActivity.this);
															user.setVid(vid);
															LoginCache
																	.saveLoginInfo(
																			AddCarActivity.this,
																			user);

															// MainActivity is started before this screen
															// finishes and before exitActivity runs.
															UIHelper.goToActivity(
																	AddCarActivity.this,
																	MainActivity.class);
															AddCarActivity.this
																	.finish();
															// 退出所有activity
															BaileysApplication
																	.exitActivity();

														}

														@Override
														public void no() {
															// Declining only closes this screen and keeps the
															// current car.
															AddCarActivity.this
																	.finish();
														}
													});
												}
												// Dismissed after the switch dialog is shown, and
												// also when rspCode is non-zero, so the progress
												// never outlives the response.
												cp.dismiss();
											}

											@Override
											public void onFailure(
													VolleyError error) {
												// A network failure only removes the progress; no
												// message is shown and the entered data stays for
												// another try.
												cp.dismiss();
											}

										});
							}
						}
					}
				}
			}
			break;
		// 年份
		case R.id.et_year:
			// Tapping the year field looks up year and colour from whatever VIN is currently
			// typed, even if it is empty.
			getCarColorAndYear();
			break;
		// 昵称
		case R.id.etCarName:
			// Tapping the nickname field triggers the same VIN lookup as the year field.
			getCarColorAndYear();
			break;
		// vin码
		case R.id.etVINCode:
			// Tapping the VIN field sends no request; it only repeats the 6-character nickname
			// check.
			String mcarName = etCarName.getText().toString().trim();
			if (mcarName.length() > 6) {
				ToastUtil.getInstance().showToast(AddCarActivity.this,
						"昵称不能超过6个字符");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取车的年份和颜色
	 */
	public void getCarColorAndYear() {
		String vin = etVINCode.getText().toString().trim();
		NetHelper.getInstance().getCarColorAndYear(vin, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// On rspCode 0 the returned year and colour replace any text already in the two
				// fields.
				if (response.getInt("rspCode") == 0) {
					JSONObject jsonObject = response.getJSONObject("data");
					etYear.setText(jsonObject.getString("year"));
					etColor.setText(jsonObject.getString("color"));
				} else {
					ToastUtil.getInstance().showToast(getApplicationContext(),
							response.getString("rspDesc"));
					// Nothing is known of this VIN: the user types the year and colour in.
					etYear.setHint("请输入年份");
					etColor.setHint("请输入颜色");
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				// On a network failure only the hints change, so any year or colour already shown
				// is kept.
				etYear.setHint("请输入年份");
				etColor.setHint("请输入颜色");
			}
		});
	}
}
