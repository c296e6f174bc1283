/*
 * Shows the current week's driving summary and a list of parking log entries, both fetched over
 * the network. onCreateView inflates one of two layouts, binds the views, then calls getInfo,
 * which resets two completion flags, shows a progress dialog and sends both requests, each signed
 * with an MD5 over its parameters and the user's token. Each callback sets its own flag and closes
 * the dialog once both have answered or one has failed. Pull-to-refresh runs getInfo again and
 * starts a thread that waits for both flags, then posts message 1 so the handler stops the refresh
 * animation. The summary values kept in fields are passed on to DriveAnalyseActivity when the
 * summary area is tapped.
 */
package com.privator.baileys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.timeline.DriveAnalyseActivity;
import com.privator.baileys.adapter.ParkingLogListAdapter;
import com.privator.baileys.base.BaseFragment;
import com.privator.baileys.bean.ParkingLogItem;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.tools.TimeHelper;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomProgress;
import com.privator.baileys.view.circularseekbar.CircularSeekBar;
import com.privator.baileys.view.refresh.XListView;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineFragment extends BaseFragment implements XListView.IXListViewListener {
	
	/**
	 * Root of the inflated layout; initView looks up every child view from it, so it must be set
	 * before initView runs.
	 */
	private View view;
	
	// 本周一的时间戳
	private String mondayTime = "";
	
	// 本周安全驾驶评分
	private int weeklyScore = 0;
	
	// 本周驾驶距离
	private int weeklyDriveDistance = 0;
	
	// 本周驾驶时长
	private String weeklyDriveTime = "";
	
	/**
	 * Tappable summary area that opens the analysis screen.
	 */
	private RelativeLayout dataAnalyse;
	
	private XListView xlv_timeLine;
	
	// 安全驾驶评分
	private TextView driveAnalyseScore;
	
	/**
	 * Its progress is set directly to the weekly score.
	 */
	private CircularSeekBar circularSeekBar;
	
	/**
	 * Shows the weekly distance followed by "km".
	 */
	private TextView mileage;
	
	// 最近一周时间
	private TextView lastWeek;
	
	// 驾驶时长
	private TextView driveTimeLength;
	
	/**
	 * Set true when the matching request has been answered or has failed. getInfo resets both to
	 * false before sending the requests.
	 */
	private volatile boolean flag_DriveInfo = false;
	
	/**
	 * Both flags are written by the response callbacks and polled by the refresh thread; volatile
	 * makes those writes visible to the polling loop.
	 */
	private volatile boolean flag_ParkingLogs = false;
	
	/**
	 * Replaced on every getInfo call; the callbacks dismiss whichever dialog is current.
	 */
	private CustomProgress cp;
	
	/**
	 * Rebuilt empty on every getInfo, so a refresh replaces the shown entries instead of appending
	 * to them.
	 */
	private List<ParkingLogItem> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start of the summary window in epoch millis: this week's Monday at 00:00:00, formatted and
		// parsed back.
		mondayTime = String.valueOf(TimeHelper.strToTimestamp(TimeHelper.getPreAndNextMonday(0, "yyyyMMdd") + "000000"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView looks up the same ids whichever layout is chosen here.
		if(BaileysApplication.getBaileysApplication().isBusinessCar){
			view = inflater.inflate(R.layout.fragment_time_line_business, container, false);
		}
		else{
			view = inflater.inflate(R.layout.fragment_time_line, container, false);
		}
		// Views must be bound before the requests start, because the callbacks write into them.
		initView();
		getInfo();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 获取网络数据
	 */
	private void getInfo(){
		// Reset before sending so the refresh thread waits for the new responses, not the previous
		// ones.
		flag_ParkingLogs = false;
		flag_DriveInfo = false;
		list = new ArrayList<ParkingLogItem>();
		// Shown before the requests go out; the callbacks close it.
		cp = CustomProgress.show(getActivity(), "请稍等", false, null);
		getDriveInfo();
		getParkingLogs();
	}
	
	private void initView(){
		dataAnalyse = (RelativeLayout) view.findViewById(R.id.dataAnalyse);
		dataAnalyse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String vid = BaileysApplication.getBaileysApplication().getLoginUser().getVid();
				// An empty vid and the literal string "null" both count as no bound vehicle.
				if(TextUtils.isEmpty(vid) || TextUtils.equals("null", vid)){
					UIHelper.toastShortMessage(getActivity(), "您还未绑定车辆");
				}else {
					Intent intent;
					intent = new Intent(getActivity(), DriveAnalyseActivity.class);
					// These are the last values stored by setDriveInfo; before any successful
					// response they are 0, 0 and "".
					intent.putExtra("weeklyScore", weeklyScore);
					intent.putExtra("weeklyDriveDistance", weeklyDriveDistance);
					intent.putExtra("weeklyDriveTime", weeklyDriveTime);
					startActivity(intent);
				}
			}
		});
		driveAnalyseScore = (TextView) view.findViewById(R.id.driveAnalyseScore);
		circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
		mileage = (TextView) view.findViewById(R.id.mileage);
		lastWeek = (TextView) view.findViewById(R.id.lastWeek);
		// Label spanning this week's Monday to Sunday, each formatted as MM.dd.
		String lastWeekStr = "最近一周：" + TimeHelper.getPreAndNextMonday(0, "MM.dd") + "-" + TimeHelper.getPreAndNextSunday(0, "MM.dd");
		lastWeek.setText(lastWeekStr);
		driveTimeLength = (TextView) view.findViewById(R.id.driveTimeLength);
		xlv_timeLine = (XListView) view.findViewById(R.id.xlv_timeLine);
    	xlv_timeLine.changeHeaderBg();
    	// Pull-to-refresh on and load-more off; the fragment registers itself so it receives
    	// onRefresh.
    	xlv_timeLine.setPullRefreshEnable(true);
    	xlv_timeLine.setPullLoadEnable(false);
    	xlv_timeLine.setScrollbarFadingEnabled(true);
    	xlv_timeLine.setXListViewListener(this);
	}
	
	/**
	 * Lets the background refresh thread stop the list's refresh on the thread that created this
	 * handler; message 1 is the only case handled.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				xlv_timeLine.stopRefresh();
				break;

			default:
				break;
			}
		};
	};
	
	public void onRefresh() {
		Log.i("liubit", "----------Refresh-----------");
		getInfo();
		// Waits off the calling thread so the refresh animation keeps running until both requests
		// have finished.
		new Thread(){
			public void run() {
				super.run();
				// 等待两个请求都返回后再停止刷新
				while(!flag_DriveInfo | !flag_ParkingLogs){}
				// Both flags are now true, either by success or by failure.
				mHandler.sendEmptyMessage(1);
			};
		}.start();
	}
	
	public void onLoadMore() {
		
	}
	
	private void getDriveInfo(){
		User user = BaileysApplication.getBaileysApplication().getLoginUser();
		String uid = user.getUid();
		String vid = user.getVid();
		String token = user.getToken();
		String startTime = mondayTime;
		String endTime = String.valueOf(System.currentTimeMillis());
		// Signature over endTime, startTime, uid, vid and token, concatenated in that order;
		// changing the order changes the hash.
		String MD5Str = MD5.getMD5Str(endTime + startTime + uid + vid + token);
		NetHelper netHelper = NetHelper.getInstance();
		netHelper.getDriveInfo(uid, vid, startTime, endTime, MD5Str, new ResponseCallback(){
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// The flag is set before the check, so whichever callback arrives second closes
				// the dialog.
				flag_DriveInfo = true;
				if(flag_DriveInfo && flag_ParkingLogs){
					cp.dismiss();
				}
				Log.i("liubit", response.toString());
				int rspCode = response.getInt("rspCode");
				// Only rspCode 0 updates the summary; any other code leaves the earlier values and
				// views unchanged.
				if(rspCode == 0){
					setDriveInfo(response);
				}
			}
			
			@Override
			public void onFailure(VolleyError error) {
				// A failure still counts as finished so the refresh thread can end; the dialog is
				// closed at once, even if the other request is pending.
				flag_DriveInfo = true;
				Log.i("liubit", error.toString());
				cp.dismiss();
			}
		});
	}
	
	private void getParkingLogs(){
		User user = BaileysApplication.getBaileysApplication().getLoginUser();
		String uid = user.getUid();
		String vid = user.getVid();
		String token = user.getToken();
		// Unlike the drive info request, this signature covers only uid, vid and token, with no
		// time window.
		String MD5Str = MD5.getMD5Str(uid + vid + token);
		NetHelper netHelper = NetHelper.getInstance();
		netHelper.getParkingLogs(uid, vid, MD5Str, new ResponseCallback(){

			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				flag_ParkingLogs = true;
				if(flag_DriveInfo && flag_ParkingLogs){
					cp.dismiss();
				}
				Log.i("liubit", response.toString());
				// Parsed without checking any response code.
				analyseParkingLog(response);
			}

			@Override
			public void onFailure(VolleyError error) {
				flag_ParkingLogs = true;
				cp.dismiss();
				Log.i("liubit", error.toString());
			}
			
		});
	}
	
	/**
	 * Appends one item per element of "data", in array order, then sets a new adapter over the
	 * whole list; a missing or mistyped field throws before the adapter is set.
	 */
	private void analyseParkingLog(JSONObject jsonObject) throws JSONException{
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for(int i=0; i<jsonArray.length(); i++){
			ParkingLogItem parkingLogItem = new ParkingLogItem();
			JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
			parkingLogItem.id = jsonObject2.getInt("id");
			parkingLogItem.stopFromTime = jsonObject2.getLong("stopFromTime");
			parkingLogItem.stopEndTime = jsonObject2.getLong("stopEndTime");
			parkingLogItem.driveFromTime = jsonObject2.getLong("driveFromTime");
			parkingLogItem.carbonSave = jsonObject2.getDouble("carbonSave");
			parkingLogItem.moneySave = jsonObject2.getDouble("moneySave");
			parkingLogItem.driveTime = jsonObject2.getLong("driveTime");
			parkingLogItem.picUrl = jsonObject2.getString("picUrl");
			parkingLogItem.driveDistance = jsonObject2.getInt("driveDistance");
			// Kept as a raw JSONArray for the adapter to read.
			parkingLogItem.historyComboList = jsonObject2.getJSONArray("historyComboList");
			list.add(parkingLogItem);
		}
		xlv_timeLine.setAdapter(new ParkingLogListAdapter(getActivity(), list));
	}
	
	private void setDriveInfo(JSONObject jsonObject) throws JSONException {
		JSONObject jsonObject2 = jsonObject.getJSONObject("data");
		long weeklyDriveTimeStamp = jsonObject2.getLong("weeklyDriveTime");
		// The duration in ms becomes hours and minutes; for example 5,400,000 ms is 1.5 h and
		// shows as "01小时30分".
		weeklyDriveTime = TimeHelper.getTimestampToDate_HHmm(weeklyDriveTimeStamp);
		weeklyDriveDistance = jsonObject2.getInt("weeklyDriveDistance");
		weeklyScore = jsonObject2.getInt("weeklyScore");
		mileage.setText(weeklyDriveDistance + "km");
		driveTimeLength.setText(weeklyDriveTime);
		driveAnalyseScore.setText(String.valueOf(weeklyScore));
		// The score is used unchanged as the seek bar's progress.
		circularSeekBar.setProgress(weeklyScore);
	}
	
	public void onResume() {
		super.onResume();
	};
}
