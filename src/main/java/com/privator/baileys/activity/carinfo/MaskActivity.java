/*
 * Shows one of several full-screen control panels for a car (window, door lock, find car, air or
 * reversing), picked by the "type" intent extra, and runs a press-and-hold action on that panel's
 * button. On ACTION_DOWN, onTouch slides the car image 450 px and widens a progress strip to 510
 * px over 4000 ms. It also starts three staggered ripple rings: the first starts at once and the
 * panel's Handler starts the other two at 800 and 1600 ms. If the slide completes, the phone
 * vibrates and the activity returns result 200 and finishes; an ACTION_UP before then finishes it
 * early. With no connected network, the offline banner is shown and the buttons get no touch
 * listener. The activity tracks the user's position from the network or GPS provider until
 * onDestroy.
 */
package com.privator.baileys.activity.carinfo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privator.baileys.R;
import com.privator.baileys.view.ButtonWaveView;

import java.util.List;

/**
 * Serves as the touch listener for all five panel buttons.
 */
public class MaskActivity extends Activity implements View.OnTouchListener{
	/**
	 * Values of the "type" extra that initViews compares to decide which panel to make visible.
	 */
	private static final int CAR_BACK = 4; //返回车模式
	private static final int SET_AIR = 5; //设置空调模式
	private static final int LOCK_WINDOW = 2;//车窗模式
	private static final int LOOK4_CAR = 3;//寻找车模式
	private static final int LOCK_DOOR = 1;//车门模式
	private static final int CLOSE_OR_OPEN_AIR = 6; //开关空调模式
	private RelativeLayout rlCarWindow;
	private RelativeLayout rlCarDoor;
	private RelativeLayout rlLook4Car;
	private RelativeLayout rlSetAir;
	private RelativeLayout rlBackCar;
	private ImageView rlButton; //关窗按钮
	private ImageView rlCarBackButton;//倒车按钮
	private ImageView rlLockButton;//锁车按钮
	private ImageView rlLook4CarButton;//寻车按钮
	private ImageView rlSetAirButton; //空调按钮
	private ImageView ivMoveCar;
	private LinearLayout llCarProgress;
	private ImageView ivWave1;//圈圈效果3个
	private ImageView ivWave2;//圈圈效果3个
	private ImageView ivWave3;//圈圈效果3个
	private ImageView ivWave4;//圈圈效果3个
	private ImageView ivWave5;//圈圈效果3个
	private ImageView ivWave6;//圈圈效果3个
	private ImageView ivWave7;//圈圈效果3个
	private ImageView ivWave8;//圈圈效果3个
	private ImageView ivWave9;//圈圈效果3个
	private ImageView ivWave10;//圈圈效果3个
	private ImageView ivWave11;//圈圈效果3个
	private ImageView ivWave12;//圈圈效果3个
	private ImageView ivWave13;//圈圈效果3个
	private ImageView ivWave14;//圈圈效果3个
	private ImageView ivWave15;//圈圈效果3个
	private LinearLayout llOnLine;//网络可用
	private LinearLayout llOffLine;//网络不可用
	private LinearLayout llFar;
	/**
	 * Written by getLocation and locationListener; both stay null when no provider is enabled and
	 * no fix has arrived.
	 */
	private Double currentLongitude;//当前用户位置
	private Double currentLatitude;
	/**
	 * Delay in ms between the starts of the three rings: 0, 800 and 1600.
	 */
	private static final int ANIMATIONEACHOFFSET = 800;
	private Vibrator vibrator;
	//渐变效果
	private AnimationSet aniSet;
	private AnimationSet aniSet2;
	private AnimationSet aniSet3;
	/**
	 * Radius in metres that getDistance multiplies the central angle by.
	 */
	private static final double EARTH_RADIUS = 6378137.0;//地球半径
	private ButtonWaveView buttonWaveView;
	private String locationProvider;
	private LocationManager locationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mask);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener registered in getLocation, which assigns locationManager before
		// checking providers.
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// Runs before the views are found, so a missing provider shows its toast during startup.
		getLocation();
		rlCarWindow=(RelativeLayout) findViewById(R.id.rl_car_window);
		rlCarDoor=(RelativeLayout) findViewById(R.id.rl_car_door);
		rlLook4Car=(RelativeLayout) findViewById(R.id.rl_look4_car);
		rlSetAir=(RelativeLayout) findViewById(R.id.rl_set_air);
		rlBackCar=(RelativeLayout) findViewById(R.id.rl_back_car);
		rlButton=(ImageView) findViewById(R.id.rl_button);
		rlButton.setOnTouchListener(this);
		ivMoveCar=(ImageView) findViewById(R.id.iv_move_car);
		rlCarBackButton=(ImageView) findViewById(R.id.rl_back_car_button);
		rlCarBackButton.setOnTouchListener(this);
		rlLockButton=(ImageView) findViewById(R.id.rl_lock_car_button);
		rlLockButton.setOnTouchListener(this);
		rlLook4CarButton=(ImageView) findViewById(R.id.rl_look4_car_button);
		rlLook4CarButton.setOnTouchListener(this);
		rlSetAirButton=(ImageView) findViewById(R.id.rl_set_air_button);
		rlSetAirButton.setOnTouchListener(this);
		llOnLine=(LinearLayout) findViewById(R.id.ll_network_available);
		llOffLine=(LinearLayout) findViewById(R.id.ll_network_unavailable);
		llFar=(LinearLayout) findViewById(R.id.ll_far);
		// getExtras must be non-null here; a missing "type" gives 0, which matches no case, so no
		// panel becomes visible.
		int type=getIntent().getExtras().getInt("type");
		String longitude=getIntent().getStringExtra("longitude");
		String latitude=getIntent().getStringExtra("latitude");
		Double.valueOf(longitude);
		Double.valueOf(latitude);
		
		llCarProgress=(LinearLayout) findViewById(R.id.ll_car_progress);
		ivWave1=(ImageView) findViewById(R.id.iv_wave1);
		ivWave2=(ImageView) findViewById(R.id.iv_wave2);
		ivWave3=(ImageView) findViewById(R.id.iv_wave3);
		ivWave4=(ImageView) findViewById(R.id.iv_wave4);
		ivWave5=(ImageView) findViewById(R.id.iv_wave5);
		ivWave6=(ImageView) findViewById(R.id.iv_wave6);
		ivWave7=(ImageView) findViewById(R.id.iv_wave7);
		ivWave8=(ImageView) findViewById(R.id.iv_wave8);
		ivWave9=(ImageView) findViewById(R.id.iv_wave9);
		ivWave10=(ImageView) findViewById(R.id.iv_wave10);
		ivWave11=(ImageView) findViewById(R.id.iv_wave11);
		ivWave12=(ImageView) findViewById(R.id.iv_wave12);
		ivWave13=(ImageView) findViewById(R.id.iv_wave13);
		ivWave14=(ImageView) findViewById(R.id.iv_wave14);
		ivWave15=(ImageView) findViewById(R.id.iv_wave15);
		aniSet=getNewAnimationSet();
		 aniSet2=getNewAnimationSet();
		 aniSet3=getNewAnimationSet();
		 // 检测网络
		if (!isNetworkAvailable(this)) {
			llOnLine.setVisibility(View.GONE);
			llOffLine.setVisibility(View.VISIBLE);
			rlLockButton.setOnTouchListener(null);
			rlButton.setOnTouchListener(null);
			rlCarBackButton.setOnTouchListener(null);
			rlLook4CarButton.setOnTouchListener(null);
			rlSetAirButton.setOnTouchListener(null);
		}
		
		switch (type) {
		case LOCK_WINDOW:
			int windowStatus=getIntent().getExtras().getInt("windowStatus");
			// A missing "windowStatus" reads as 0 and shows the close icon.
			if(windowStatus==0)
			{
				rlButton.setBackgroundResource(R.mipmap.icon_car_windows_close_1);	
			}else{
				rlButton.setBackgroundResource(R.mipmap.icon_car_windows_open_1);
			}
			rlCarWindow.setVisibility(View.VISIBLE);
			break;
		case CAR_BACK:
			rlBackCar.setVisibility(View.VISIBLE);
			break;
		case LOOK4_CAR:
			rlLook4Car.setVisibility(View.VISIBLE);
			break;
		case CLOSE_OR_OPEN_AIR:
			rlSetAir.setVisibility(View.VISIBLE);
			break;
		case LOCK_DOOR:
			int lockStatus=getIntent().getExtras().getInt("lockStatus");
			// A missing "lockStatus" reads as 0 and shows the unlock icon.
			if(lockStatus==0)
			{
				rlLockButton.setBackgroundResource(R.mipmap.icon_unlock_door_1);
			}else{
				rlLockButton.setBackgroundResource(R.mipmap.icon_lock_door_1);
			}
			rlCarDoor.setVisibility(View.VISIBLE);
			// Starts the lock panel's press at once with a synthetic ACTION_DOWN. onTouch reads
			// only the action and the view id, so the coordinates do not matter, even if the views
			// are not laid out yet.
			this.onTouch(rlLockButton, MotionEvent.obtain(0, 0,MotionEvent.ACTION_DOWN,rlLockButton.getWidth(), rlButton.getHeight(), 0));
			mGestureDetector=new GestureDetector(this, new MyOnGestureListener());
			break;
		default:
			break;
		}
	}
	 
	/**
	 * A confirmed single tap sends a synthetic ACTION_UP for the lock button, which finishes the
	 * activity.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			MaskActivity.this.onTouch(rlLockButton, MotionEvent.obtain(0, 0,MotionEvent.ACTION_UP,rlLockButton.getWidth(), rlButton.getHeight(), 0));
			return false;
		}
	}
	private GestureDetector mGestureDetector;// 手势操作
	
	 @Override  
	    public boolean onTouchEvent(MotionEvent event)   
	    {  
		    // Receives only touches that no view consumed. An UP here is forwarded as a synthetic
		    // UP, so lifting a finger outside the buttons also ends the activity and clears the
		    // rings.
		    if(event.getAction()==MotionEvent.ACTION_UP)
		    {
		    	this.onTouch(rlLockButton, MotionEvent.obtain(0, 0,MotionEvent.ACTION_UP,rlLockButton.getWidth(), rlButton.getHeight(), 0));
		    }
	       return super.onTouchEvent(event);  
	    } 
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// Coordinates are ignored; only the action and which button was pressed affect the result.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
		 TranslateAnimation animation = new TranslateAnimation(0,450,0,0);
		 animation.setDuration(4000);
	     animation.setFillAfter(true);
	     ivMoveCar.setAnimation(animation);
	     ivMoveCar.startAnimation(animation);
	     ViewWrapper wrapper = new ViewWrapper(llCarProgress);  
	     // ObjectAnimator finds getWidth and setWidth on ViewWrapper by the name "width" and
	     // animates from the current layout width to 510 px.
	     ObjectAnimator.ofInt(wrapper, "width", 510).setDuration(4000).start();
	     // Each button selects its panel's first ring and handler; for example rl_button uses
	     // ivWave1 and handler1, and handler1 then starts ivWave2 and ivWave3.
	     switch (v.getId()) {
		case R.id.rl_button://窗户界面
			showWaveAnimation(ivWave1,handler1);
			break;
		case R.id.rl_look4_car_button:
			showWaveAnimation(ivWave7,handler3);
			break;
		case R.id.rl_set_air_button:
			showWaveAnimation(ivWave13,handler5);
			break;
		case R.id.rl_back_car_button: 
			showWaveAnimation(ivWave10,handler4);
			break;
		case R.id.rl_lock_car_button:
			showWaveAnimation(ivWave4,handler2);
			break;
		default:
			break;
		}
	    // Attached after the animation starts but well before its 4000 ms end, so onAnimationEnd
	    // still fires.
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The pattern waits 100 ms, vibrates 400, waits 100 and vibrates 400; -1 plays it
				// once without repeating.
				vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = {100,400,100,400}; // 停止 开启 停止 开启
				vibrator.vibrate(pattern, -1);
				MaskActivity.this.setResult(200);
				MaskActivity.this.finish();
			}
		});
	}
	// An UP that comes before the slide ends finishes the activity without calling setResult(200).
	// cancalWaveAnimation stops only ivWave1 to ivWave3.
	if(event.getAction()==MotionEvent.ACTION_UP)
	{
		finish();
		cancalWaveAnimation();
	}
	  
	  // Consuming ACTION_DOWN makes the button receive the rest of the gesture, including the UP
	  // that finishes the activity.
	  return true;
	}
	
	 
	private Handler handler1=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 0x222 and 0x333 are the codes sent by showWaveAnimation at 800 ms and 1600 ms; they
			// start the second and third rings. All handlers share aniSet2 and aniSet3.
			if(msg.what==0x222)
			{
				ivWave2.startAnimation(aniSet2);
			}else if(msg.what==0x333)
			{
				ivWave3.startAnimation(aniSet3);
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Lock panel: starts ivWave5 and ivWave6 after ivWave4.
	 */
	private Handler handler2=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x222)
			{
				ivWave5.startAnimation(aniSet2);
			}else if(msg.what==0x333)
			{
				ivWave6.startAnimation(aniSet3);
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Find-car panel: starts ivWave8 and ivWave9 after ivWave7.
	 */
	private Handler handler3=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x222)
			{
				ivWave8.startAnimation(aniSet2);
			}else if(msg.what==0x333)
			{
				ivWave9.startAnimation(aniSet3);
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Reversing panel: starts ivWave11 and ivWave12 after ivWave10.
	 */
	private Handler handler4=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x222)
			{
				ivWave11.startAnimation(aniSet2);
			}else if(msg.what==0x333)
			{
				ivWave12.startAnimation(aniSet3);
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Air panel: starts ivWave14 and ivWave15 after ivWave13.
	 */
	private Handler handler5=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x222)
			{
				ivWave14.startAnimation(aniSet2);
			}else if(msg.what==0x333)
			{
				ivWave15.startAnimation(aniSet3);
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * 圈圈扩散动画(放大并渐隐)
	 */
	private AnimationSet getNewAnimationSet() {
		// Passing true makes the scale and fade share one interpolator.
		AnimationSet as = new AnimationSet(true);
		// Grows the ring to 2.3 times its size about its own centre while fading from full to 0.1
		// opacity. Both children repeat forever, and the set's 2400 ms duration is applied to
		// both.
		ScaleAnimation sa = new ScaleAnimation(1, 2.3f, 1, 2.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(2400);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aniAlp = new AlphaAnimation(1, 0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);

		as.setDuration(2400);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}
	
	/**
	 * 显示WaveAnimation
	 * 
	 */
	private void showWaveAnimation(ImageView ivWave1,Handler handler) {
		// Each ring's cycle is 2400 ms, so starting the rings 800 ms apart spaces them a third of
		// a cycle apart.
		ivWave1.startAnimation(aniSet);
		handler.sendEmptyMessageDelayed(0x222, ANIMATIONEACHOFFSET);

		handler.sendEmptyMessageDelayed(0x333, ANIMATIONEACHOFFSET * 2);
	}
	
	/**
	 * 停止WaveAnimation
	 * 
	 */
	private void cancalWaveAnimation() {
		ivWave1.clearAnimation();
		ivWave2.clearAnimation();
		ivWave3.clearAnimation();
	}
	/**
	 * 检测网络是否可用
	 */
	@SuppressWarnings("deprecation")
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The network provider is preferred over GPS. If neither is enabled, a toast is shown, no
	 * updates are requested and the current position stays null. Otherwise updates arrive at most
	 * every 3000 ms or every 1 m of movement, until onDestroy removes the listener.
	 */
	private void getLocation() {
		// 获取位置管理服务
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;// 网络定位
		} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;// GPS定位
		} else {
			Toast.makeText(this, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
			return;
		}

		// Seeds the position from the provider's last fix, which may be null, before any update
		// arrives.
		Location location = locationManager.getLastKnownLocation(locationProvider);
		if (location != null) {
			// 不为空,显示地理位置经纬度
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
		}
		// 监视地理位置变化
		locationManager.requestLocationUpdates(locationProvider, 3000, 1,
				locationListener);
	}
	
	
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle arg2) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		
		}

		// Every new fix replaces both coordinates.
		@Override
		public void onLocationChanged(Location location) {
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
		}
	};
	
	/**
	 * 计算两个坐标距离
	 */
	public static double getDistance(double longitude1, double latitude1,double longitude2, double latitude2) {
		double Lat1 = rad(latitude1); // 纬度
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;// 两点纬度之差
		double b = rad(longitude1) - rad(longitude2); // 经度之差
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)+ Math.cos(Lat1)* Math.cos(Lat2)* Math.pow(Math.sin(b / 2), 2)));// 计算两点距离的公式
		s = s * EARTH_RADIUS;
		// Scaling by 10000, rounding and dividing keeps four decimal places.
		s = Math.round(s * 10000) / 10000.0; // 弧长乘地球半径, 返回单位: 米
		return s;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
	
	/**
	 * Exposes a view's layout width as an int property that ObjectAnimator can drive. getWidth
	 * returns the layout-params width, which can be a negative MATCH_PARENT or WRAP_CONTENT
	 * constant rather than a measured size.
	 */
	private static class ViewWrapper{
        private View mTarget;
         
        public ViewWrapper(View target){
               mTarget = target;
        }
         
        public int getWidth(){
               return mTarget.getLayoutParams().width;
        }
 
        public void setWidth(int width){
               mTarget.getLayoutParams().width = width;
               // Without requestLayout the new width would not take effect on screen.
               mTarget.requestLayout();
        }
	}
}
