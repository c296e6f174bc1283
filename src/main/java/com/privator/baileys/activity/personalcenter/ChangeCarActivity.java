/*
 * Lists the user's cars returned by NetHelper.getCarList as one TextView row per car inside
 * llCars, highlighting the row whose vid matches the login user's vid. Tapping a row asks for
 * confirmation; on yes the highlight moves to that row, the vid is stored in the application's
 * login user and saved through LoginCache, and the chosen VehicleInfo is returned under
 * "vehicleInfo" with RESULT_OK before the activity finishes. bgColor and tempTv are shared between
 * the list building and the click handlers: bgColor holds the highlight colour chosen by
 * isBusinessCar, and tempTv holds the row that is currently highlighted.
 */
package com.privator.baileys.activity.personalcenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.bean.VehicleInfo;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.view.dialog.CustomYesOrNoDialog;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCarActivity extends BaseActivity {

	private LinearLayout llCars;
	/**
	 * Row currently highlighted; it starts as a detached TextView, so greying it in yes() has no
	 * visible effect when no row matched the current vid.
	 */
	private TextView tempTv;
	/**
	 * Holds a colour resource id, not a colour value, which is why it is passed to
	 * setBackgroundResource.
	 */
	private int bgColor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_car);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			bgColor = R.color.actionbarBgTitle_business;
		} else {
			bgColor = R.color.yellow;
		}
		
		CustomTitleLayout.tvName.setText("切换车辆");
		llCars = (LinearLayout) findViewById(R.id.ll_cars);
		getCarList();
		tempTv = new TextView(getBaseContext());
		MainFragment.isVerifyGesture = false;
	}

	/**
	 * 获取车辆列表
	 */
	private void getCarList() {
		NetHelper.getInstance().getCarList(new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// With a non-zero rspCode, or on failure, the list stays empty and no message is
				// shown.
				if (response.getInt("rspCode") == 0) {
					
					JSONArray jsonArray = response.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						final VehicleInfo vehicleInfo = new VehicleInfo(
								((JSONObject) jsonArray.get(i)));
						final TextView textView = new TextView(
								getApplicationContext());
						new TextView(getApplicationContext());
						// 设置上下左右距离
						final float scale = getResources().getDisplayMetrics().density;
						// Converts 48dp to pixels, with the added 0.5 rounding the int cast: at
						// density 2.0 this gives 96.5, which becomes 96 px; at 1.5 it gives 72.5,
						// which becomes 72 px.
						final float height = 48 * scale + 0.5f;
						final LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
						// These margins are raw pixels, unlike the height, which is scaled by
						// density.
						para.setMargins(0, 20, 0, 20);
						textView.setLayoutParams(para);
						textView.setText(vehicleInfo.model);
						textView.setGravity(Gravity.CENTER);

						// 将当前车辆置于选中背景
						if (vehicleInfo.vid
								.equals(BaileysApplication.getBaileysApplication()
										.getLoginUser().getVid())) {
							textView.setBackgroundResource(bgColor);
							tempTv = textView;
						} else {
							textView.setBackgroundResource(R.color.grey);
						}
						textView.setTextColor(Color.parseColor("#ffffff"));

						// 点击车辆
						textView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final CustomYesOrNoDialog dialog = new CustomYesOrNoDialog(
										ChangeCarActivity.this, "确认切换吗？",
										"确定", "取消");
								dialog.show();
								dialog.setClicklistener(new CustomYesOrNoDialog.ClickListenerInterface() {
									@Override
									public void yes() {
										// The new row is highlighted first, then the previous row
										// is greyed, and tempTv is moved to the new row.
										textView.setBackgroundResource(bgColor);
										// 将之前的车辆置于灰白色背景
										tempTv.setBackgroundResource(R.color.grey);
										tempTv = textView;

										dialog.dismiss();

										// 更新全局变量
										BaileysApplication.getBaileysApplication()
												.getLoginUser()
												.setVid(vehicleInfo.vid);
										LoginCache
												.getLoginInfo(
														ChangeCarActivity.this)
												.setVid(vehicleInfo.vid);

										// 存储当前车辆，用于重启后车辆的状态保持为上次切换后的车辆
										User user = LoginCache
												.getLoginInfo(ChangeCarActivity.this);
										user.setVid(vehicleInfo.vid);
										LoginCache.saveLoginInfo(
												ChangeCarActivity.this, user);

										// The chosen VehicleInfo travels back to the caller as a
										// Serializable extra, alongside the vid already saved
										// above.
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("vehicleInfo",
												vehicleInfo);
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);

										finish();
									}

									@Override
									public void no() {
										dialog.dismiss();
									}
								});
							}
						});
						llCars.addView(textView);
					}
				}
			}

			@Override
			public void onFailure(VolleyError error) {

			}
		});
	}

}
