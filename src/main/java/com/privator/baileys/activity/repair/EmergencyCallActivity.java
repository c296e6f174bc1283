/*
 * Shows two call shortcuts; each tap opens the phone dialer with a fixed number filled in, and a
 * touch that no view handles closes the screen.
 */
package com.privator.baileys.activity.repair;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privator.baileys.R;

/**  
 * @描述:救援电话
 */
public class EmergencyCallActivity extends Activity implements
		View.OnClickListener {
	private TextView rescueCall, consultCall;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergencycall);
		rescueCall = (TextView) findViewById(R.id.rescueCall);
		consultCall = (TextView) findViewById(R.id.consultCall);
		rescueCall.setOnClickListener(this);
		consultCall.setOnClickListener(this);
	}

	/**
	 * Activity.onTouchEvent receives only touches that no view consumed, so tapping outside the
	 * two numbers closes the activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.rescueCall:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call, so no call permission is needed.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"120"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.consultCall:
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"114"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
