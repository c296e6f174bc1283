/*
 * Shows the bound vehicle's last charging time, remaining charge and driving range, and offers a
 * vehicle check and a nearby-spot search from the car's position. onCreate either asks the user to
 * bind a car (no usable vid) or opens one progress dialog and fires two parallel requests, signed
 * with the MD5 of uid+vid+token. Their callbacks share the flagTime/flagPower pair so that the
 * dialog is dismissed once both have succeeded. onCreateView picks one of two layouts, and
 * initView then binds widgets that both layouts must provide under the same ids.
 */
package com.privator.baileys.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.personalcenter.AddCarActivity;
import com.privator.baileys.activity.repair.CheckActivity;
import com.privator.baileys.activity.repair.HotSpotSearchActivity;
import com.privator.baileys.activity.repair.PoorSignalActivity;
import com.privator.baileys.base.BaseFragment;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomProgress;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private TextView textview_gotocheck;
	private TextView textview_dumpenergy;
	private TextView textview_continue_km;
	private TextView textview_lastchargingtime;
	private TextView textview_time;
	private ImageView imageview_pointer;
	private TextView textview_lastscore;
	private Button button_gotomaintain;
	private SharedPreferences sp;
	/**
	 * Set by the charge-time success callback and cleared again once both requests have reported
	 * success.
	 */
	private boolean flagTime=false;
	/**
	 * Set by the power/mileage success callback and cleared again once both requests have reported
	 * success.
	 */
	private boolean flagPower=false;
	/**
	 * One shared progress dialog, reassigned each time a request batch starts and dismissed from
	 * the network callbacks.
	 */
	private CustomProgress cp;
	/**
	 * Vehicle id of the logged-in user; an empty value or the literal text "null" both mean no car
	 * is bound.
	 */
	private String vid="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaileysApplication baileysApplication = BaileysApplication
				.getBaileysApplication();
		User user = baileysApplication.getLoginUser();
		String uid=user.getUid();
		vid=user.getVid();
		String token=user.getToken();
		String MD5CipherStr = MD5.getMD5Str(uid + vid + token);
		// A missing car shows a non-cancelable dialog instead of loading data, so the user must
		// pick one of its two buttons.
		if(TextUtils.isEmpty(vid)||TextUtils.equals("null", vid)){
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setMessage("您还未绑定车辆，是否绑定？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Starts MainActivity and then AddCarActivity, and finishes the host activity.
					UIHelper.goToActivity(getActivity(), MainActivity.class);
					UIHelper.goToActivity(getActivity(), AddCarActivity.class);
					getActivity().finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					UIHelper.goToActivity(getActivity(), MainActivity.class);
					getActivity().finish();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}else{
			// The dialog is created before the requests because their callbacks dismiss it.
			cp = CustomProgress.show(getActivity(), "请稍等", false, null);
			getChargeTime(uid, vid, MD5CipherStr);
			getPowerMileage(uid, vid, MD5CipherStr);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The business layout also switches setPowerMileage to its own color bands.
		if(BaileysApplication.getBaileysApplication().isBusinessCar){
			view = inflater.inflate(R.layout.fragment_repair_business, container, false);
		}else{
			view = inflater.inflate(R.layout.fragment_repair, container, false);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		textview_gotocheck=(TextView) view.findViewById(R.id.textview_gotocheck);
		textview_dumpenergy=(TextView) view.findViewById(R.id.textview_dumpenergy);
		textview_continue_km=(TextView) view.findViewById(R.id.textview_continue_km);
		textview_lastchargingtime=(TextView) view.findViewById(R.id.textview_lastchargingtime);
		textview_time=(TextView) view.findViewById(R.id.textview_time);
		imageview_pointer=(ImageView) view.findViewById(R.id.imageview_pointer);
		textview_lastscore=(TextView) view.findViewById(R.id.textview_lastscore);
		button_gotomaintain=(Button) view.findViewById(R.id.button_gotomaintain);
		button_gotomaintain.setOnClickListener(this);
		textview_gotocheck.setOnClickListener(this);
		// Without a bound car no score lookup is done; the stored score is keyed by vid.
		if(TextUtils.isEmpty(vid)||TextUtils.equals("null", vid)){
			textview_lastscore.setText("您还未绑定车辆");
		}else{
			sp = getActivity().getSharedPreferences("LasTimeCheck", Context.MODE_PRIVATE);
			// A score of 0 (also the default when nothing is stored) is treated as no check yet.
			int score = sp.getInt(vid, 0);
			if(score==0){
				textview_lastscore.setText("安全驾驶，从体检开始");
			}else{
				textview_lastscore.setText("上次体检"+score+"分");
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_gotocheck:
			// Without a network connection the user is sent to PoorSignalActivity instead of the
			// check screen.
			if(UIHelper.isNetworkAvailable(getActivity())){
				UIHelper.goToActivity(getActivity(),CheckActivity.class);
			}else{
				UIHelper.goToActivity(getActivity(), PoorSignalActivity.class);
			}
			
			break;
		case R.id.button_gotomaintain:
			cp = CustomProgress.show(getActivity(), "请稍等", false, null);
			getCarCurentLocation();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取最近一次充电时间
	 * @param uid 用户ID
	 * @param carId 车辆ID
	 * @param MD5CipherStr 签名 
	 */
	private void getChargeTime(String uid,String carId,String MD5CipherStr){
		NetHelper.getInstance().chargeTime(uid, carId, MD5CipherStr,
				new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException {
						// Whichever of the two requests succeeds second sees both flags set,
						// dismisses the dialog and clears its own flag.
						flagTime=true;
						if(flagTime&&flagPower){
							cp.dismiss();
							flagTime=false;
						}
						// The charge time is shown only when rspCode is 0; a nonzero code just
						// leaves the labels unchanged.
						int rspCode = json.getInt("rspCode");
						if (rspCode == 0) {
							Log.i("RepairFragment", json.toString());
							setChargeTime(json.getLong("data"));
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						// A failed request dismisses the dialog at once, whatever state the other
						// request is in.
						cp.dismiss();
						Log.i("RepairFragment",
								error.toString());
					}
				});
	}
	
	/**
	 * 获取剩余电量和里程 
	 * @param uid 用户ID
	 * @param carId 车辆ID
	 * @param MD5CipherStr 签名
	 */
	private void getPowerMileage(String uid,String carId,String MD5CipherStr){
		NetHelper.getInstance().powerMileage(uid, carId, MD5CipherStr,
				new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException {
						flagPower =true;
						if(flagTime&&flagPower){
							cp.dismiss();
							flagPower=false;
						}
						Log.i("RepairFragment", json.toString());
						int rspCode = json.getInt("rspCode");
						if (rspCode == 0) {
							JSONObject jsonObject = json.getJSONObject("data");
							// currPower and totalPower are read but their values are not used.
							jsonObject.getDouble("currPower");
							jsonObject.getDouble("totalPower");
							int drvMile = jsonObject.getInt("drvMile");
							// soc is truncated to an int before display and before computing the
							// needle angle.
							int soc = (int) jsonObject.getDouble("soc");
							setPowerMileage(soc, drvMile);

							// Maps soc onto a 240-degree dial: 0 gives -120 degrees, 50 gives 0,
							// and 100 gives +120.
							float value = (float) (soc*2.4-120);
							RotateAnimation animation = new RotateAnimation(
									0, value, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.95f);
							animation.setDuration(1000);
							animation.setFillAfter(true);
							imageview_pointer.startAnimation(animation);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						cp.dismiss();
						Log.i("RepairFragment",
								error.toString());
					}
				});
	}

	
	/**
	 * 显示最近一次充电时间
	 */
	private void setChargeTime(long time){
		Date d=new Date(time);
		
		// The pattern puts the yy/MM/dd part in characters 0 to 7 and a space at index 8, so
		// substring(9,14) is HH:mm.
		SimpleDateFormat sf=new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		String lastTime = sf.format(d);
		String date = lastTime.substring(0, 8);
		String time1 = lastTime.substring(9,14);
		// Today is formatted with the same pattern, so a plain string match tells whether the
		// charge happened today.
		String today = sf.format(new Date(System.currentTimeMillis())).substring(0, 8);
		textview_lastchargingtime.setText(time1);
		
		if(TextUtils.equals(date, today)){
			textview_time.setText("今天");
		}else{
			textview_time.setText(date);
		}
	}
	
	/**
	 * 显示剩余电量和里程 
	 */
	private void setPowerMileage(int soc,int drvMile){
		textview_dumpenergy.setText(soc+"%");
		
		if(BaileysApplication.getBaileysApplication().isBusinessCar){
			// Because the bands are checked in order, the business colors apply to soc below 25,
			// 25 to 44, 45 to 59, and 60 to 64, with any other value, negatives included, taking
			// the last color.
			if(0<=soc&&soc<25){
				textview_dumpenergy.setTextColor(Color.parseColor("#560105"));
			}else if(25<=soc&&soc<45){
				textview_dumpenergy.setTextColor(Color.parseColor("#B34D1A"));
			}else if(45<=soc&&soc<60){
				textview_dumpenergy.setTextColor(Color.parseColor("#E7B748"));
			}else if(50<=soc&&soc<65){
				textview_dumpenergy.setTextColor(Color.parseColor("#C7C237"));
			}else{
				textview_dumpenergy.setTextColor(Color.parseColor("#3DA61D"));
			}
		}else{
			// Private-car bands: below 35, 35 to 49, 50 to 64, and anything else, negatives
			// included.
			if(0<=soc&&soc<35){
				textview_dumpenergy.setTextColor(Color.parseColor("#c15e02"));
			}else if(35<=soc&&soc<50){
				textview_dumpenergy.setTextColor(Color.parseColor("#d9771d"));
			}else if(50<=soc&&soc<65){
				textview_dumpenergy.setTextColor(Color.parseColor("#de9b29"));
			}else{
				textview_dumpenergy.setTextColor(Color.parseColor("#F5C735"));
			}
		}
		// A range of -1 is shown as no data available.
		if(drvMile==-1){
			textview_continue_km.setText("暂无数据");
		}else{
			textview_continue_km.setText(drvMile+"Km");
		}
	}
	
	/**
	 * 获取车辆当前位置
	 */
	private void getCarCurentLocation(){
		NetHelper.getInstance().getCarLocation(
				new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
						cp.dismiss();
						// Only rspCode 0 opens the search screen; otherwise the dialog just
						// closes.
						int rspCode = response.getInt("rspCode");
						if (rspCode == 0) {
							JSONObject jsonObject = response.getJSONObject("data");
							// The server sends coordinates as strings; Double.valueOf throws
							// NumberFormatException on text that is not a number.
							double longitude=Double.valueOf(jsonObject.getString("longitude"));
							double latitude=Double.valueOf(jsonObject.getString("latitude"));
							Intent intent=new Intent(getActivity(), HotSpotSearchActivity.class);
							Bundle bundle=new Bundle();
							// type 2 together with the car's coordinates is passed to
							// HotSpotSearchActivity as extras.
							bundle.putInt("type", 2);
							bundle.putString("latitude", String.valueOf(latitude));
							bundle.putString("longitude", String.valueOf(longitude));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						cp.dismiss();
						Log.i("RepairFragment",
								error.toString());
					}
				});
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Repeats initView's score lookup so the label reflects any newly stored check score; it
		// runs on both hiding and showing.
		if(TextUtils.isEmpty(vid)||TextUtils.equals("null", vid)){
			textview_lastscore.setText("您还未绑定车辆");
		}else{
			sp = getActivity().getSharedPreferences("LasTimeCheck", Context.MODE_PRIVATE);
			int score = sp.getInt(vid, 0);
			if(score==0){
				textview_lastscore.setText("安全驾驶，从体检开始");
			}else{
				textview_lastscore.setText("上次体检"+score+"分");
			}
		}
	}
}
