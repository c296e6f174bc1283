/*
 * Shows a shareable summary of a driving week: score, distance, time and savings are all read from
 * the intent that DriveAnalyseActivity sends and written into one layout. The share button first
 * checks that the package com.tencent.mm is installed. It then captures that layout as a bitmap,
 * stores it in the media store and sends the resulting URI straight to that package's image-share
 * screen.
 */
package com.privator.baileys.activity.timeline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.tools.TimeHelper;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.circularseekbar.CircularSeekBar;

/**
 * 驾驶数据分享界面
 */
public class ShowRecordActivity extends BaseActivity {

	private LinearLayout ll_back;
	private LinearLayout shareImageLayout;
	private CircularSeekBar circularSeekBar;

	private TextView driveAnalyseScore;

	private TextView driveTimeLength;
	private TextView mileage;
	private TextView lastWeek;

	private TextView saveMoneyTv;
	private TextView saveCarbonTv;

	private Button showBtn;

	private int weeklyScore = 0;
	private int weeklyDriveDistance = 0;

	private String weeklyDriveTime = "";
	/**
	 * Savings default to 0 when the extras lack them.
	 */
	private int saveMoney = 0;
	private int saveCarbon = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			setContentView(R.layout.activity_showrecord_business);
		} else {
			setContentView(R.layout.activity_showrecord);
		}
		initView();
	}

	private void initView() {

		shareImageLayout = (LinearLayout) findViewById(R.id.shareImageLayout);

		saveMoneyTv = (TextView) findViewById(R.id.saveMoneyTv);
		saveCarbonTv = (TextView) findViewById(R.id.saveCarbonTv);

		driveAnalyseScore = (TextView) findViewById(R.id.driveAnalyseScore);

		mileage = (TextView) findViewById(R.id.mileage);
		driveTimeLength = (TextView) findViewById(R.id.driveTimeLength);

		circularSeekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar);
		// Touch is turned off so the score dial only displays progress.
		circularSeekBar.setIsTouchEnabled(false);

		lastWeek = (TextView) findViewById(R.id.lastWeek);

		lastWeek.setText("最近一周：" + TimeHelper.getPreAndNextMonday(0, "MM.dd")
				+ "-" + TimeHelper.getTodayDate("MM.dd"));

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showBtn = (Button) findViewById(R.id.showBtn);
		showBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isApkExist = checkApkExist(ShowRecordActivity.this,
						"com.tencent.mm");
				if (isApkExist) {
					// The drawing cache must be enabled before getDrawingCache can return a
					// rendering of the layout as currently drawn.
					shareImageLayout.setDrawingCacheEnabled(true);
					Bitmap cacheBitmap = shareImageLayout.getDrawingCache();
					Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
					// insertImage writes the bitmap to the shared media store, giving a content
					// URI that the other app can read, or null when it cannot be written.
					String image = MediaStore.Images.Media.insertImage(
							getContentResolver(), bitmap, null, null);
					// A null result aborts the share with a toast, before any URI is parsed.
					if (image == null) {
						UIHelper.toastLongMessage(ShowRecordActivity.this, "图片保存失败");
						return;
					}
					Uri uri = Uri.parse(image);
					Intent intent = new Intent();
					// The explicit component targets that package's image-share activity directly,
					// with no system chooser, and EXTRA_STREAM carries the media store URI.
					ComponentName comp = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareImgUI");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.SEND");
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(intent);
				} else {
					UIHelper.toastLongMessage(ShowRecordActivity.this,
							"您还未安装微信");
				}
			}
		});

		// These keys match the extras that DriveAnalyseActivity puts before starting this screen.
		Bundle bundle = getIntent().getExtras();
		saveMoney = bundle.getInt("saveMoney", 0);
		saveCarbon = bundle.getInt("saveCarbon", 0);
		weeklyScore = bundle.getInt("weeklyScore", 0);
		weeklyDriveDistance = bundle.getInt("weeklyDriveDistance", 0);
		weeklyDriveTime = bundle.getString("weeklyDriveTime");

		if (TextUtils.isEmpty(weeklyDriveTime)) {
			driveTimeLength.setText("0小时0分");
		} else {
			driveTimeLength.setText(weeklyDriveTime);
		}

		mileage.setText(weeklyDriveDistance + "km");
		driveAnalyseScore.setText(String.valueOf(weeklyScore));

		circularSeekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar);
		circularSeekBar.setProgress(weeklyScore);

		// Amounts show as whole numbers; for example, 12 gives 本周节省了12元.
		saveMoneyTv.setText("本周节省了" + saveMoney + "元");
		saveCarbonTv.setText("减少了" + saveCarbon + "kg碳排放");
	}

	/**
	 * Returns true only when the package manager finds the package. GET_UNINSTALLED_PACKAGES also
	 * counts packages that were removed with their data kept. A null or empty name returns false
	 * without any lookup.
	 */
	private boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
