/*
 * Lets the user choose an air-conditioning mode (hot or cold), a temperature from 16 to 28 and a
 * minute value of 10, 20 or 30, starting from what was last saved in the "setAirCondition"
 * preferences. initView restores the saved values and calls onClick with the hot or cold image so
 * the highlight and airConditionMode match the stored mode. The temp string is the shared current
 * temperature: the up and down buttons parse it, change it by one, and mirror it into the label
 * and the seek bar. The finish action saves all three values and returns mode and temp with result
 * code 200.
 */
package com.privator.baileys.activity.carinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.view.circularseekbar.CircularSeekBar;

public class BusinessCarSetAirConditionActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private TextView tvTemp;
	
	private CircularSeekBar csb;
	private ImageView ivHot, ivCold;
	/**
	 * Mode codes stored under "mode" and returned in the result bundle.
	 */
	private static final int HOT = 1;
	private static final int COLD = 0;
	/**
	 * Set only by the hot and cold branches of onClick, so initView must call onClick once before
	 * the finish action can save a meaningful mode.
	 */
	private int airConditionMode;
	/**
	 * Current temperature as a decimal string, kept equal to tvTemp's text and parsed again on
	 * every button press.
	 */
	String temp="26";
	private TextView etMinute;
	RelativeLayout llMinutes;
	RadioGroup rgMinute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_car_set_air_condition);
		initView();
	}


	/**
	    * 初始化数据
	    */
	private void initView() {
		llMinutes=(RelativeLayout) findViewById(R.id.ll_minutes);
		rgMinute=(RadioGroup) findViewById(R.id.rg_minute);
		rgMinute.setOnCheckedChangeListener(this);
		SharedPreferences sharedPreferences = getSharedPreferences("setAirCondition", Context.MODE_PRIVATE);
		int airMode = sharedPreferences.getInt("mode", HOT);
		int temps = sharedPreferences.getInt("temp", 26);
		String minute = sharedPreferences.getString("minute", "10");
		Button btnUp = (Button) findViewById(R.id.btn_up);
		Button btnDown = (Button) findViewById(R.id.btn_down);
		ivHot = (ImageView) findViewById(R.id.iv_hot);
		ivCold = (ImageView) findViewById(R.id.iv_cold);
		btnUp.setOnClickListener(this);
		btnDown.setOnClickListener(this);
		ivHot.setOnClickListener(this);
		ivCold.setOnClickListener(this);
		csb = (CircularSeekBar) findViewById(R.id.csb_business);
		csb.setIsTouchEnabled(false);
		csb.anticlockwise = true;
		tvTemp = (TextView) findViewById(R.id.tv_temp_business);
		tvTemp.setText(temps+"");
		// Progress runs opposite to temperature: 26 gives 2, 28 gives 0 and 16 gives 12, which is
		// why the bar is drawn anticlockwise.
		csb.setProgress(28-temps);
		temp =tvTemp.getText().toString();
		// Defaults to HOT when nothing is stored, because the getInt default above is HOT.
		if (airMode == COLD) {
			onClick(ivCold);
		} else {
			onClick(ivHot);
		}
		TextView tvFinish = (TextView) findViewById(R.id.tv_finish);
		tvFinish.setOnClickListener(this);
		etMinute=(TextView) findViewById(R.id.et_minute);
		etMinute.setText(minute);
		etMinute.setOnClickListener(this);
		// Any stored minute other than "10" or "20" checks the 30 button. If a check changes the
		// group's selection, onCheckedChanged copies that button's label into etMinute.
		if(minute.equals("10"))
		{
			RadioButton rb_10=(RadioButton) findViewById(R.id.rb_10);
			rb_10.setChecked(true);
		}else if(minute.equals("20"))
		{
			RadioButton rb_20=(RadioButton) findViewById(R.id.rb_20);
			rb_20.setChecked(true);
		}else{
			RadioButton rb_30=(RadioButton) findViewById(R.id.rb_30);
			rb_30.setChecked(true);
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_up:
			// Upper bound 28: at 27 a press gives 28 and progress 0, and at 28 the press does
			// nothing.
			if (Integer.parseInt(temp) < 28) {
				int curtemp = Integer.parseInt(temp)+1;
				tvTemp.setText(curtemp+"");
				temp=curtemp+"";
				csb.setProgress(28-curtemp);
			}
			break;
		case R.id.btn_down:
			// Lower bound 16: at 17 a press gives 16 and progress 12, and at 16 the press does
			// nothing.
			if (Integer.parseInt(temp) > 16) {
				int curtemp = Integer.parseInt(temp)-1;
				tvTemp.setText(curtemp+"");
				temp=curtemp+"";
				csb.setProgress(28-curtemp);
			}
			break;
		case R.id.iv_cold: // 冷
			ivHot.setBackgroundResource(R.mipmap.icon_air_btn_default_right);
			ivCold.setBackgroundResource(R.mipmap.icon_air_btn_pressed_left);
			this.airConditionMode = COLD;
			break;
		case R.id.iv_hot: // 热
			ivHot.setBackgroundResource(R.mipmap.icon_air_btn_pressed_right);
			ivCold.setBackgroundResource(R.mipmap.icon_air_btn_default_left);
			this.airConditionMode = HOT;
			break;
		case R.id.tv_finish:
			// The same preference file and keys that initView reads, so the next launch starts
			// from these values.
			SharedPreferences setAirConditionSP = getSharedPreferences(
					"setAirCondition", Context.MODE_PRIVATE);			
			SharedPreferences.Editor edit = setAirConditionSP	.edit();
			edit.putInt("mode", airConditionMode);
			edit.putInt("temp", Integer.parseInt(temp));
			// The minute is saved as the displayed text, which initView later compares with "10"
			// and "20".
			edit.putString("minute", etMinute.getText().toString());
			edit.commit();
			getIntent().getBooleanExtra("airOpen", false);
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				bundle.putInt("mode", airConditionMode);
				bundle.putInt("temp",Integer.parseInt(temp));
				intent.putExtras(bundle);
				// The caller receives mode and temp but not the minute.
				setResult(200, intent);
				finish();
			break;
		case R.id.et_minute:
			// Shows the radio panel; onCheckedChanged hides it again once a choice is made.
			llMinutes.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button's visible label becomes the minute value.
		RadioButton radioButton = (RadioButton) findViewById(checkedId);
		etMinute.setText(radioButton.getText().toString());
		llMinutes.setVisibility(View.INVISIBLE);
	} 
	

	
}
