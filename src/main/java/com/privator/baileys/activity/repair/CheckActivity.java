/*
 * Runs a vehicle check screen: onCreate builds the views, starts the background animation and
 * sends the check request through NetHelper. On success a background thread either steps through
 * the returned fault items or counts progress from 1 to 100, and posts each step to the handler,
 * which alone updates the views. cancelFlag and reCheckFlag are shared by the click handler, the
 * request callback, the worker threads and the handler. The button text records the screen's
 * stage, so onClick and the handler must use the same four labels.
 */
package com.privator.baileys.activity.repair;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.User;
import com.privator.baileys.tools.AnalyticDataTool;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.guesturepassword.util.MathUtil;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 车辆体检Activity
 * 
 */
public class CheckActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The button text doubles as the screen state: 取消 while checking, 确定 when no fault was found,
	 * 查看详情 after faults, and 重新体检 after a cancel with no faults or a failed request.
	 */
	private TextView updateScore;
	private TextView findProblem, lastTimeCheck, serviceDelayPeriodText, details;
	private ProgressBar progressbar_check;
	private TextView checkGroup, checkItem;
	private String[] checkGroups, checkItems;
	private Button checkBtn;
	private ImageView back;
	/**
	 * Months since the last service, taken from the check response; zero hides the delay notice.
	 */
	private int serviceDelayPeriod = 0;
	/**
	 * Fault items from the last response; their count sets the number of scoring rounds and each
	 * round's share of the progress bar.
	 */
	private JSONArray faultArray = null;
	/**
	 * Full response, passed as a string to CheckResultActivity.
	 */
	private JSONObject checkResult = null;
	private SharedPreferences sp;
	private LinearLayout centerScore;
	private ImageView updateScoreBg1, updateScoreBg2;
	private ImageView scoreTextBg;
	/**
	 * Message codes: SCOREFLAG carries a new score after each fault, CHECKOK carries progress 1 to
	 * 100 for a check with no faults or forces the cancelled view, and SECONDFLAG carries progress
	 * within a fault round.
	 */
	private final int SCOREFLAG = 1;
	private final int CHECKOK = 2;
    private final int SECONDFLAG = 3;  //此标志与进度有关，进度标志，每100毫秒变化一次。
	/**
	 * Set by the 取消 button; while it is true the handler ignores progress and draws the cancelled
	 * state instead.
	 */
	private boolean cancelFlag = false;
	/**
	 * Polled by the worker threads so they can stop early; a thread clears it when it acts on it,
	 * and restartCheck clears it again.
	 */
	private boolean reCheckFlag = false;
	/**
	 * Counts the SCOREFLAG messages shown while not cancelled; it picks the check text row and is
	 * compared with the fault count to detect the end.
	 */
	private int faultSize  = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The business layout must declare the same view ids, since initView looks them up with
		// either layout.
		if (BaileysApplication.isBusinessCar) {
			setContentView(R.layout.activity_check_business);
		}else {		
			setContentView(R.layout.activity_check);
		}
		// initView must run first, because checkCar's callbacks and the handler use the views and
		// string arrays it sets up.
		initView();
		checkCar();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		updateScore = (TextView) findViewById(R.id.checkScore);
		findProblem = (TextView) findViewById(R.id.findProblem);
		lastTimeCheck = (TextView) findViewById(R.id.lastTimeCheck);
		serviceDelayPeriodText = (TextView) findViewById(R.id.serviceDelayPeriodText);
		details = (TextView) findViewById(R.id.details);
		details.setOnClickListener(this);
		progressbar_check = (ProgressBar) findViewById(R.id.progressbar_check);
		checkGroup = (TextView) findViewById(R.id.checkGroup);
		checkItem = (TextView) findViewById(R.id.checkItem);
		checkBtn = (Button) findViewById(R.id.checkBtn);
		checkBtn.setOnClickListener(this);
		
		// Parallel arrays indexed by the handler: the no-fault path needs at least six entries
		// (pbar / 20 reaches 5), and the fault path needs one more entry than there are faults.
		checkGroups = this.getResources().getStringArray(R.array.checkGroup);
		checkItems = this.getResources().getStringArray(R.array.checkItem);
		sp = this.getSharedPreferences("LasTimeCheck", MODE_PRIVATE);
		// The date is written by saveLastTimeCheck after each successful response.
		String date = sp.getString("date", "您还未体检过");
		lastTimeCheck.setText("上次体检时间：" + date);
		centerScore = (LinearLayout) findViewById(R.id.centerScore);
		updateScoreBg1 = (ImageView) findViewById(R.id.updateScoreBg1);
		updateScoreBg2 = (ImageView) findViewById(R.id.updateScoreBg2);
		scoreTextBg = (ImageView) findViewById(R.id.scoreTextBg);
		startAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.details:                   //查看详情按钮，跳转到体检结果Activity
			Intent intent = new Intent(this, CheckResultActivity.class);
			intent.putExtra("checkResult", checkResult.toString());
			intent.putExtra("faultSize", faultSize);
			startActivity(intent);
			break;
		case R.id.checkBtn:                  //该按钮用途多样，需要根据文本内容判断用途
			if (TextUtils.equals(checkBtn.getText().toString()
					.trim(), "确定")) {      //点此按钮，退出体检Activity
				finish();
			}else if (TextUtils.equals(checkBtn.getText().toString()
					.trim(), "取消")) {      //点此按钮，体检终止
				// Cancelling only raises a flag; the next message the handler receives draws the
				// cancelled state. If no fault has been shown yet, reCheckFlag also stops the
				// worker thread at its next check.
				cancelFlag = true;
				if (faultSize == 0) {
					reCheckFlag = true;
				}
			}else if (TextUtils.equals(checkBtn.getText().toString()
					.trim(), "查看详情")) {  //点此按钮，跳转到体检结果Activity
				Intent intent2 = new Intent(this, CheckResultActivity.class);
				intent2.putExtra("checkResult", checkResult.toString());
				intent2.putExtra("faultSize", faultSize);
				startActivity(intent2);
			}else if (TextUtils.equals(checkBtn.getText().toString()
					.trim(), "重新体检")) {  //点此按钮，重新体检
				// Clearing cancelFlag before restartCheck lets the new run's messages update the
				// views again.
				cancelFlag = false;
				scoreTextBg.setVisibility(View.INVISIBLE);
				centerScore.setVisibility(View.VISIBLE);
				restartCheck();
			}
			break;

		default:
			break;
		}
	}

	private void checkCar() {
		User user = BaileysApplication.getBaileysApplication().getLoginUser();
		final String uid = user.getUid();
		final String vid = user.getVid();
		final String token = user.getToken();
		// Request signature: the MD5 of uid, vid and token concatenated in that order.
		final String md5 = MD5.getMD5Str(uid + vid + token);
		NetHelper.getInstance().checkCar(uid, vid, md5,
				new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject response)throws JSONException {
						Log.i("liubit",response.toString());
						checkResult = response;
						int score = AnalyticDataTool.getOverallScore(response);
						// The result is saved before any branch, so even a cancelled check records
						// today's date and score.
						saveLastTimeCheck(score);
						serviceDelayPeriod = AnalyticDataTool.getServiceDelayPeriod(response);
						faultArray = AnalyticDataTool.getFaultItems(response);           //返回还未保养的项目，这一点很重要！！！
						// Cancelled before this answer: no worker runs, and the cancelled state is
						// drawn at once.
						if (cancelFlag) {
							handler.sendEmptyMessage(CHECKOK);
						} else if (faultArray.length()>0) {			
							setScroe(score);
						}else{                                                           //faultArray长度为0，表示未发现故障项
							checkOK();
						}
					}
					@Override
					public void onFailure(VolleyError error) {
						/*
						 * 网络请求失败,无数据返回：可以重新体检
						 */
						Log.i("liubit",error.toString());
						// A failed request leaves the button on 重新体检, so the next click goes
						// through restartCheck and sends the request again.
						findProblem.setText("体检失败，请稍后再试");
						checkBtn.setText("重新体检");
						updateScoreBg1.clearAnimation();
						updateScoreBg2.clearAnimation();
					}
				});
	}

	private void saveLastTimeCheck(int score) {
		// Uses the same year-month-day text that initView later prints after "上次体检时间：".
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
		Date today = new Date(System.currentTimeMillis());
		String todayStr = sf.format(today);
		sp = this.getSharedPreferences("LasTimeCheck", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("date", todayStr);
		// The score is keyed by the vehicle id, so each vehicle keeps its own last score, while
		// the date key is shared by all of them.
		editor.putInt(BaileysApplication.getBaileysApplication().getLoginUser()
				.getVid(), score);
		editor.commit();
	}

	/**
	 * Animates the displayed score down from 100 to the real score, one round per fault, over
	 * roughly ten seconds in total.
	 */
	private void setScroe(final int score) {
		new Thread() {
			public void run() {
				int max = 100;
				// The largest drop per round. Example: a score of 70 with 3 faults gives step
				// (100-70)/3 = 10 and inner loops of 100/3 = 33 ticks, so progress runs 0–32,
				// 33–65 and 66–98 across the three rounds.
				int step = (100 - score) / faultArray.length();
				loop:for (int i = 0; i < faultArray.length(); i++) {
					// Checked only between rounds, so a cancel stops the thread at the end of the
					// current round.
					if (reCheckFlag) {
						reCheckFlag = false;
						break loop;
					}
					try {
						for (int j = 0; j < 100 / faultArray.length(); j++) {
							Thread.sleep(100);
							Message msg = Message.obtain();
							msg.what = SECONDFLAG;
							msg.obj = (i * 100) / faultArray.length() + j;
							handler.sendMessage(msg);
						}
						// Middle rounds take a value from MathUtil.getRandom bounded by max - step
						// and max; the last round always lands on the real score, so the final
						// display matches the saved one.
						if (i != faultArray.length() - 1) {
							max = MathUtil.getRandom(max - step, max);
						} else {
							max = score;
						}
						Message msg = Message.obtain();
						msg.what = SCOREFLAG;
						msg.obj = max;
						// Each SCOREFLAG makes the handler count one more fault.
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Counts progress from 1 to 100, one tick every 100 ms, for a check that found no fault; the
	 * handler finishes the screen when it receives 100.
	 */
	private void checkOK() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				loop:for (int i = 1; i <= 100; i++) {
					try {
						if (!reCheckFlag) {
							Thread.sleep(100);
							Message msg = Message.obtain();
							msg.what = CHECKOK;
							msg.obj = i;
							handler.sendMessage(msg);
						}else {
							reCheckFlag = false;
							break loop;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break loop;
					}
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and the worker threads never touch views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCOREFLAG:
				if (!cancelFlag) {
					updateScore.setText(((Integer) msg.obj) + "");
					faultSize++;
					// The service delay notice is shown only once, on the first fault.
					if (serviceDelayPeriod != 0 && faultSize==1) {
						details.setVisibility(View.VISIBLE);
						serviceDelayPeriodText.setVisibility(View.VISIBLE);
						serviceDelayPeriodText.setText("汽车已经"
								+ serviceDelayPeriod + "个月没保养了");
					}
					findProblem.setText("发现" + faultSize + "个问题");     //发现问题个数文本改变
					if (faultSize == faultArray.length()) {                //当发现问题个数与还未保养的总数相等时，该步骤检测完成。
						progressbar_check.setProgress(100);
						details.setVisibility(View.INVISIBLE);
						checkGroup.setVisibility(View.INVISIBLE);
						checkItem.setVisibility(View.INVISIBLE);
						lastTimeCheck.setVisibility(View.INVISIBLE);
						checkBtn.setText("查看详情");
						updateScoreBg1.clearAnimation();
						updateScoreBg2.clearAnimation();
					}
					// Moves the check text to the next row; with N faults the last call uses index
					// N.
					setCheckItemText(faultSize);
				}else {
					// Nothing is counted once the check is cancelled. If no fault was shown,
					// reCheckFlag tells the worker to stop and the button offers a new check;
					// otherwise the button opens the faults found so far.
					details.setVisibility(View.INVISIBLE);
					checkGroup.setVisibility(View.INVISIBLE);
					checkItem.setVisibility(View.INVISIBLE);
					lastTimeCheck.setVisibility(View.INVISIBLE);
					if (faultSize == 0) {
						findProblem.setText("体检已取消，未发现问题");
						checkBtn.setText("重新体检");
						reCheckFlag = true;
					}else {						
						findProblem.setText("体检已取消，发现" + faultSize + "个问题");
						checkBtn.setText("查看详情");
					}
					scoreTextBg.setVisibility(View.VISIBLE);
					centerScore.setVisibility(View.INVISIBLE);
					updateScoreBg1.clearAnimation();
					updateScoreBg2.clearAnimation();
				}
				break;
				//此标志与进度有关，进度标志，每100毫秒变化一次。
			case SECONDFLAG:
				if (!cancelFlag) {
					// Dropped after a cancel, so the bar stays where it stopped.
					progressbar_check.setProgress((Integer) msg.obj);
				}
				break;
			case CHECKOK:
				if (!cancelFlag) {
					int pbar = (Integer) msg.obj;					
					progressbar_check.setProgress(pbar);
					// 100 is the last value checkOK sends.
					if (pbar == 100) {
						findProblem.setText("太棒了，继续保持！");
						checkGroup.setVisibility(View.INVISIBLE);
						checkItem.setVisibility(View.INVISIBLE);
						checkBtn.setText("确定");
						updateScoreBg1.clearAnimation();
						updateScoreBg2.clearAnimation();
					}
					// Maps progress 0–100 onto text rows 0–5; for example, 45 / 20 = 2.
					setCheckItemText(pbar / 20);
				}else{
					// Also reached directly from onSuccess when the check was cancelled before the
					// response arrived.
					details.setVisibility(View.INVISIBLE);
					checkGroup.setVisibility(View.INVISIBLE);
					checkItem.setVisibility(View.INVISIBLE);
					lastTimeCheck.setVisibility(View.INVISIBLE);
					scoreTextBg.setVisibility(View.VISIBLE);
					centerScore.setVisibility(View.INVISIBLE);
					findProblem.setText("体检已取消，未发现问题");
					checkBtn.setText("重新体检");
					updateScoreBg1.clearAnimation();
					updateScoreBg2.clearAnimation();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The caller must keep item within both arrays.
	 */
	private void setCheckItemText(int item) {
		checkGroup.setText(checkGroups[item]);
		checkItem.setText(checkItems[item]);
	}
	
	private void restartCheck() {
		// Returns the screen to the checking state; the 取消 text makes the next button click
		// cancel.
		progressbar_check.setProgress(0);
		findProblem.setText("体检中");
		checkBtn.setText("取消");
		checkGroup.setVisibility(View.VISIBLE);
		checkItem.setVisibility(View.VISIBLE);
		// Cleared before the request so a value left over from a cancel can't stop the new worker
		// at once.
		reCheckFlag = false;
		checkCar();
	}

	private void startAnimation() {
		// These animations run while a check is in progress; the handler and onFailure clear them
		// when a check ends or fails.
		updateScoreBg1.setAnimation(UIHelper.getUpdateScoreBgAnim());
		updateScoreBg2.setAnimation(UIHelper.getUpdateScoreBgAnim());
	}
}
