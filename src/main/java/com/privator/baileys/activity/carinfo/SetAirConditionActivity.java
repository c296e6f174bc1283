/*
 * Lets the user pick an air-conditioning mode (hot or cold) and a target temperature on a circular
 * seek bar, then saves both in the "setAirCondition" preferences and returns them to the caller
 * with result code 200. initView loads the saved values, draws them and selects the mode by
 * calling onClick on the matching icon. After that, the icon clicks and the seek-bar listener keep
 * airConditionMode and temp current until the confirm text is clicked. When the caller passed
 * airOpen as true, the result is returned only after the server accepts the new settings.
 */
package com.privator.baileys.activity.carinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.R;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.view.circularseekbar.CircularSeekBar;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAirConditionActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Mode codes stored in preferences and sent to the server as a decimal string; HOT is the
	 * default when nothing has been saved yet.
	 */
	private final static int COLD = 0;
	private final static int HOT = 1;
	private TextView tvTemp;
	private ImageView ivSetHot;
	private ImageView ivSetCold;
	/**
	 * Set only by the hot and cold branches of onClick, first during initView, so by the time
	 * confirm can be clicked it holds COLD or HOT.
	 */
	private int airConditionMode;
	/**
	 * This is the value that is saved and sent on confirm. initView starts it at the saved
	 * temperature, and the seek-bar listener below changes it.
	 */
	int temp = 26;
	boolean airOpen;
	int currentMode;// 当前的模式
	int currentTemp; // 当前的温度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_air_condition);
		initView();
	}

	private void initView() {
		SharedPreferences setAirConditionSP = getSharedPreferences(
				"setAirCondition", Context.MODE_PRIVATE);
		int airMode = setAirConditionSP.getInt("mode", HOT);
		int temps = setAirConditionSP.getInt("temp", 26);
		temp = temps;
		Intent i = getIntent();
		currentMode = i.getIntExtra("currentMode", 0);
		// The caller must put currentTemp as a numeric string; Integer.parseInt throws
		// NumberFormatException if it is absent or not a number, and the screen then fails to
		// open.
		currentTemp = Integer.parseInt(i.getStringExtra("currentTemp"));
		airOpen = i.getBooleanExtra("airOpen", false);
		TextView tvSetAir = (TextView) findViewById(R.id.tv_set_air);
		tvSetAir.setOnClickListener(this);
		CircularSeekBar csb = (CircularSeekBar) findViewById(R.id.csb);
		// Seek-bar progress counts degrees above 16, so a saved 26 puts the thumb at progress 10.
		csb.setProgress(temps - 16);
		tvTemp = (TextView) findViewById(R.id.tv_temp);
		tvTemp.setText(temps + "℃");
		ivSetHot = (ImageView) findViewById(R.id.iv_set_hot);
		ivSetCold = (ImageView) findViewById(R.id.iv_set_cold);
		ivSetHot.setOnClickListener(this);
		ivSetCold.setOnClickListener(this);
		// Reuses the click handler to highlight the saved mode and set airConditionMode; any saved
		// value other than COLD selects HOT.
		if (airMode == COLD)
			onClick(ivSetCold);
		else
			onClick(ivSetHot);
		csb.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(CircularSeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(CircularSeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(CircularSeekBar circularSeekBar,
					int progress, boolean fromUser) {
				// progress 0 corresponds to 16 degrees
				temp = progress + 16;
				tvTemp.setText(temp + "℃");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_air:
			SharedPreferences setAirConditionSP = getSharedPreferences(
					"setAirCondition", Context.MODE_PRIVATE);
			// Preferences are written before any request is made, so the saved choice changes even
			// when the server later rejects it or the call fails.
			SharedPreferences.Editor editor = setAirConditionSP.edit();
			editor.putInt("mode", airConditionMode);
			editor.putInt("temp", temp);
			editor.commit();
			// With the air conditioner on, the settings go to the server and the screen stays open
			// until it answers; with it off, they are only saved and returned.
			if (airOpen) {
				NetHelper.getInstance().openAirCondition("" + temp,
						"" + airConditionMode, new ResponseCallback() {

							@Override
							public void onSuccess(JSONObject response)
									throws JSONException {
								// A rspCode of 0 means accepted; any other code keeps the screen
								// open and shows the server's rspDesc text.
								if (response.getInt("rspCode") == 0) {
									Intent intent = new Intent();
									Bundle data = new Bundle();
									data.putInt("mode", airConditionMode);
									data.putInt("temp", temp);
									intent.putExtras(data);
									setResult(200, intent);
									finish();
								} else {
									ToastUtil.getInstance().showToast(
											SetAirConditionActivity.this,
											response.getString("rspDesc"));
								}
							}

							@Override
							public void onFailure(VolleyError error) {
								ToastUtil.getInstance().showToast(
										SetAirConditionActivity.this, error.toString());
							}

						});
			} else {
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putInt("mode", airConditionMode);
				data.putInt("temp", temp);
				intent.putExtras(data);
				setResult(200, intent);
				finish();
			}

			break;
		case R.id.iv_set_hot:
			ivSetHot.setBackgroundResource(R.mipmap.icon_hot_1);
			ivSetCold.setBackgroundResource(R.mipmap.icon_snow_2);
			airConditionMode = HOT;
			break;
		case R.id.iv_set_cold:
			ivSetHot.setBackgroundResource(R.mipmap.icon_hot_2);
			ivSetCold.setBackgroundResource(R.mipmap.icon_snow_1);
			airConditionMode = COLD;
			break;
		}
	}
}
