/*
 * Lets the user choose how the car signals when it is being looked for, flashing lights (1) or
 * horn (2). The choice is stored as set_look4_car_mode in the "look4car" preferences and returned
 * with result code 200. initView selects the saved mode by calling onClick on its icon, the icon
 * clicks update look4CarMode, and the confirm text saves the mode and finishes.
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

import com.privator.baileys.R;

public class SetLook4CarActivity extends Activity implements View.OnClickListener {
	private ImageView ivLight;
	private ImageView ivRing;
	private TextView tvSetLook4Car;
	int look4CarMode = 1;// 1.闪灯 2.鸣笛

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_look4_car);
		initView();
	}

	private void initView() {
		SharedPreferences look4CarModeSp = getSharedPreferences("look4car",
				Context.MODE_PRIVATE);
		int currentLook4CarMode = look4CarModeSp.getInt("set_look4_car_mode", 1);
		ivLight = (ImageView) findViewById(R.id.iv_light);
		ivRing = (ImageView) findViewById(R.id.iv_ring);
		tvSetLook4Car = (TextView) findViewById(R.id.tv_set_look4_car);
		ivLight.setOnClickListener(this);
		ivRing.setOnClickListener(this);
		tvSetLook4Car.setOnClickListener(this);
		// Any saved value other than 1 selects the horn.
		if (currentLook4CarMode == 1) {
			onClick(ivLight);
		} else {
			onClick(ivRing);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_light:
			ivLight.setBackgroundResource(R.mipmap.icon_light);
			ivRing.setBackgroundResource(R.mipmap.icon_whistle2);
			look4CarMode = 1;
			break;
		case R.id.iv_ring:
			ivLight.setBackgroundResource(R.mipmap.icon_light2);
			ivRing.setBackgroundResource(R.mipmap.icon_whistle1);
			look4CarMode = 2;
			break;
		case R.id.tv_set_look4_car:
			SharedPreferences look4CarModeSp = getSharedPreferences("look4car",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = look4CarModeSp.edit();
			editor.putInt("set_look4_car_mode", look4CarMode);
			editor.commit();
			Intent intent = new Intent();
			// The caller must read this exact key, spelled loo4CarMode, to get the chosen mode.
			intent.putExtra("loo4CarMode", look4CarMode);
			setResult(200, intent);
			finish();
			break;
		}
	}
}
