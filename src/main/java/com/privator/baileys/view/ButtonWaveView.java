/*
 * Animates three stacked ring images as an expanding, fading pulse. Each ring has its own
 * identical repeating scale-and-fade set. showWaveAnimation starts the first ring at once and
 * posts handler messages that start the second and third 800 and 1600 ms later, spacing the rings
 * evenly over the 2400 ms cycle. cancalWaveAnimation drops the pending starts and stops all three
 * rings.
 */
package com.privator.baileys.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privator.baileys.R;

public class ButtonWaveView extends RelativeLayout {

	private AnimationSet aniSet = null;
	private AnimationSet aniSet2 = null;
	private AnimationSet aniSet3 = null;

	private ImageView wave1,wave2,wave3 = null;
	private static final int  ANIMATIONEACHOFFSET = 800;


	/**
	 * Runs on the looper of the thread that constructs the view; 0x222 starts the second ring and
	 * 0x333 the third.
	 */
	private Handler handler  = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0x222){
				wave2.startAnimation(aniSet2);
			}else if(msg.what == 0x333){
				wave3.startAnimation(aniSet3);
			}
			super.handleMessage(msg);
		};

	};

	public ButtonWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.button_wave_view,this);

		initView();

	}

	private void initView() {
		wave1 = (ImageView) findViewById(R.id.wave1);
		wave2 = (ImageView) findViewById(R.id.wave2);
		wave3 = (ImageView) findViewById(R.id.wave3);

		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();

	}

	private AnimationSet getNewAnimationSet(){

		// Both children share one interpolator. The set's 2400 ms duration is applied to the
		// children, which is what gives the fade its length.
		AnimationSet as = new AnimationSet(true);
		// Grows from normal size to 2.3 times around the image's own center.
		ScaleAnimation sa  = new ScaleAnimation(1.0f,2.3f,1.0f,2.3f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		sa.setDuration(2400);
		sa.setRepeatCount(Animation.INFINITE);

		AlphaAnimation aniAlp = new  AlphaAnimation(1.0f,0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);

		as.setDuration(2400);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);

		return as;

	}

	public void showWaveAnimation(){
		wave1.startAnimation(aniSet);
		handler.sendEmptyMessageDelayed(0x222, ANIMATIONEACHOFFSET);
		handler.sendEmptyMessageDelayed(0x333, ANIMATIONEACHOFFSET * 2);
	}

	public void cancalWaveAnimation(){
		// The second and third rings may still be due.
		handler.removeCallbacksAndMessages(null);
		wave1.clearAnimation();
		wave2.clearAnimation();
		wave3.clearAnimation();
	}

}
