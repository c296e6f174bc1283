/*
 * Shows a weekly driving analysis: the score, distance and drive time of the latest week arrive as
 * intent extras, while per-week behaviour counts and savings are fetched from the network and
 * browsed one week at a time. onCreate builds the views and then getDriveData sends the request.
 * analyseData turns the response into DriveAnalyseWeek entries sorted by weekId, with one
 * bar-chart page per entry. The field whichWeek is the shared cursor: the arrow buttons and page
 * swipes both change it and then call displayWeekData, which refreshes the date range, counters,
 * savings, button states and comparison text. The selected week's savings are forwarded to
 * ShowRecordActivity.
 */
package com.privator.baileys.activity.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.adapter.DriveAnalysePagerAdapter;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.DriveAnalyseWeek;
import com.privator.baileys.bean.User;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.tools.TimeHelper;
import com.privator.baileys.view.BarChartView;
import com.privator.baileys.view.CustomProgress;
import com.privator.baileys.view.FixedSpeedScroller;
import com.privator.baileys.view.circularseekbar.CircularSeekBar;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveAnalyseActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private CircularSeekBar circularSeekBar;
    private TextView driveAnalyseTime;
    private TextView driveAnalyseScore;
    private ViewPager viewPager;

    private TextView driveTimeLength;
    private TextView mileage;
    private TextView lastWeek;

    private ImageView lastBtn;
    private ImageView nextBtn;

    private TextView performanceText;

    private TextView sharpTurnTv;
    private TextView sharpBrakeTv;
    private TextView sharpAccelerateTv;
    private TextView speedingTv;
    private TextView showRecordTv;

    /**
     * Score, distance and time come from the starting intent, not from the fetched weeks, and stay
     * the same when another week is selected.
     */
    private int weeklyScore = 0;
    private int weeklyDriveDistance = 0;
    private String weeklyDriveTime = "";
    private CustomProgress cp;
    /**
     * Index of the shown week in list and in the pager, also passed negated as the week offset for
     * the date range; starts at 3, the page opened first.
     */
    private int whichWeek = 3;

    /**
     * Filled once by analyseData and then sorted by weekId; it stays empty until the response
     * arrives, and stays empty if the request fails.
     */
    private List<DriveAnalyseWeek> list;

    /**
     * Savings of the selected week, sent on to ShowRecordActivity; both stay 0 until data has
     * arrived.
     */
    private int saveMoney = 0;
    private int saveCarbon = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_driveanalyse_business);
        } else {
            setContentView(R.layout.activity_driveanalyse);
        }
        MainFragment.isVerifyGesture = false;
        list = new ArrayList<DriveAnalyseWeek>();
        initView();
        // The views must exist first, because the request callbacks write into them.
        getDriveData();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lastBtn = (ImageView) findViewById(R.id.lastBtn);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        performanceText = (TextView) findViewById(R.id.performanceText);
        showRecordTv = (TextView) findViewById(R.id.showRecordTv);

        sharpTurnTv = (TextView) findViewById(R.id.sharpTurnTv);
        sharpBrakeTv = (TextView) findViewById(R.id.sharpBrakeTv);
        sharpAccelerateTv = (TextView) findViewById(R.id.sharpAccelerateTv);
        speedingTv = (TextView) findViewById(R.id.speedingTv);

        ll_back.setOnClickListener(this);
        lastBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // Next starts disabled because whichWeek starts at 3, which is the last index when four
        // weeks load.
        nextBtn.setEnabled(false);
        showRecordTv.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The custom scroller goes in before analyseData sets the adapter.
        initViewPagerScroll();

        driveAnalyseTime = (TextView) findViewById(R.id.driveAnalyseTime);
        driveAnalyseTime.setText(TimeHelper.getPreAndNextMonday(-whichWeek, "MM月dd日") + "-" + TimeHelper.getPreAndNextSunday(-whichWeek, "MM月dd日"));
        driveAnalyseScore = (TextView) findViewById(R.id.driveAnalyseScore);
        mileage = (TextView) findViewById(R.id.mileage);
        driveTimeLength = (TextView) findViewById(R.id.driveTimeLength);
        lastWeek = (TextView) findViewById(R.id.lastWeek);

        lastWeek.setText("最近一周：" + TimeHelper.getPreAndNextMonday(0, "MM.dd") + "-"
                + TimeHelper.getTodayDate("MM.dd"));

        // getExtras is null when the intent carries no extras, so this screen expects to be
        // started with them.
        Bundle bundle = getIntent().getExtras();
        weeklyScore = bundle.getInt("weeklyScore", 0);
        weeklyDriveDistance = bundle.getInt("weeklyDriveDistance", 0);
        weeklyDriveTime = bundle.getString("weeklyDriveTime");

        // A missing or empty time string shows zero hours and zero minutes.
        if (TextUtils.isEmpty(weeklyDriveTime)) {
            driveTimeLength.setText("0小时0分");
        } else {
            driveTimeLength.setText(weeklyDriveTime);
        }

        mileage.setText(weeklyDriveDistance + "km");
        driveAnalyseScore.setText(String.valueOf(weeklyScore));

        circularSeekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar);
        circularSeekBar.setProgress(weeklyScore);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.lastBtn:
                // whichWeek is kept within the pages the pager is built with, one for each week of
                // list (0..3 with four weeks).
                if (whichWeek > 0 && whichWeek < list.size()) {
                    whichWeek--;
                    displayWeekData();
                }

                break;
            case R.id.nextBtn:
                // With an empty list after a failed request, size - 1 is -1, so nothing happens.
                if (whichWeek < list.size() - 1) {
                    whichWeek++;
                    displayWeekData();
                }

                break;
            case R.id.showRecordTv:
                // Only the savings follow the selected week; score, distance and time are still
                // the latest week's intent values.
                Intent intent = new Intent(DriveAnalyseActivity.this, ShowRecordActivity.class);
                intent.putExtra("saveCarbon", saveCarbon);
                intent.putExtra("saveMoney", saveMoney);
                intent.putExtra("weeklyScore", weeklyScore);
                intent.putExtra("weeklyDriveDistance", weeklyDriveDistance);
                intent.putExtra("weeklyDriveTime", weeklyDriveTime);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 显示当前周的数据
     */
    private void displayWeekData() {

        // 默认0为最后一周 3为第一周
        DriveAnalyseWeek driveAnalyseWeek = list.get(whichWeek);
        driveAnalyseTime.setText(TimeHelper.getPreAndNextMonday(-whichWeek, "MM月dd日") + "-" + TimeHelper.getPreAndNextSunday(-whichWeek, "MM月dd日"));
        // These fields are refreshed here so the share screen gets the savings of whichever week
        // is shown.
        saveCarbon = driveAnalyseWeek.weeklyCarbonSaving;
        saveMoney = driveAnalyseWeek.weeklyMoneySaving;
        updateScoreText(driveAnalyseWeek.sharpTurn, driveAnalyseWeek.sharpBrake, driveAnalyseWeek.sharpAccelerate, driveAnalyseWeek.speeding);

        // The button states follow the bounds that onClick enforces.
        if (whichWeek == list.size() - 1) {
            nextBtn.setEnabled(false);
            lastBtn.setEnabled(true);
        } else if (whichWeek == 0) {
            lastBtn.setEnabled(false);
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setEnabled(true);
            lastBtn.setEnabled(true);
        }

        // 更新驾驶行为分析
        updatePerformance();
        // After a swipe this page is already current. After an arrow click it moves the pager, and
        // onPageSelected then redraws the same index once more.
        viewPager.setCurrentItem(whichWeek);
    }

    /**
     * 从网络获取界面数据
     */
    private void getDriveData() {

        // The dialog is not cancelable and is dismissed in both callbacks.
        cp = CustomProgress.show(this, "请稍等", false, null);
        User user = BaileysApplication.getBaileysApplication().getLoginUser();
        String uid = user.getUid();
        String vid = user.getVid();
        String token = user.getToken();

        // The request is signed with the MD5 of uid, vid and token joined in that order, so the
        // token itself is not sent.
        String md5 = MD5.getMD5Str(uid + vid + token);
        NetHelper.getInstance().getDriveAnalyse(uid, vid, md5, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // The dialog is dismissed before parsing, so a JSONException from analyseData
                // still leaves it closed.
                cp.dismiss();
                Log.i("drive_log", response.toString());
                analyseData(response);
            }

            @Override
            public void onFailure(VolleyError error) {
                cp.dismiss();
                Log.i("drive_log", error.toString());
                // The list stays empty here, so both arrows are turned off.
                lastBtn.setEnabled(false);
                nextBtn.setEnabled(false);
            }
        });
    }

    /**
     * 解释网络数据
     */
    private void analyseData(JSONObject response) throws JSONException {

        // getJSONArray throws JSONException when "data" is missing, and the exception leaves
        // onSuccess.
        JSONArray scoreArray = response.getJSONArray("data");

        for (int i = 0; i < scoreArray.length(); i++) {
            JSONObject jsonObject = scoreArray.optJSONObject(i);
            DriveAnalyseWeek driveAnalyseWeek = new DriveAnalyseWeek(jsonObject);

            // The entry of the week shown first (whichWeek) fills the counters and savings at first
            // load, whatever its position in the array.
            if (driveAnalyseWeek.weekId == whichWeek) {
                saveCarbon = driveAnalyseWeek.weeklyCarbonSaving;
                saveMoney = driveAnalyseWeek.weeklyMoneySaving;

                sharpTurnTv.setText(String.valueOf(driveAnalyseWeek.sharpTurn));
                sharpBrakeTv.setText(String.valueOf(driveAnalyseWeek.sharpBrake));
                sharpAccelerateTv.setText(String.valueOf(driveAnalyseWeek.sharpAccelerate));
                speedingTv.setText(String.valueOf(driveAnalyseWeek.speeding));
            }

            list.add(driveAnalyseWeek);
        }

        // Sorts ascending by weekId so that, with ids 0..3, each entry sits at the index equal to
        // its id; for example, ids [2,0,3,1] become [0,1,2,3]. This lets whichWeek index both list
        // and the pager pages.
        Comparator<DriveAnalyseWeek> comp = new Comparator<DriveAnalyseWeek>() {

            @Override
            public int compare(DriveAnalyseWeek driveAnalyseWeek1, DriveAnalyseWeek driveAnalyseWeek2) {
                int flag = 0;

                if (driveAnalyseWeek1.weekId < driveAnalyseWeek2.weekId) {
                    flag = -1;
                } else if (driveAnalyseWeek1.weekId == driveAnalyseWeek2.weekId) {
                    flag = 0;
                } else if (driveAnalyseWeek1.weekId > driveAnalyseWeek2.weekId) {
                    flag = 1;
                }
                return flag;
            }
        };
        Collections.sort(list, comp);
        // Runs with whichWeek still 3, so with four weeks it shows the fixed progress text.
        updatePerformance();

        List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < list.size(); i++) {
            // One chart page per week in sorted order, so page i shows list.get(i).
            BarChartView view = new BarChartView(getBaseContext());
            view.updateData(list.get(i).getdata());
            viewList.add(view);
        }

        DriveAnalysePagerAdapter adapter = new DriveAnalysePagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        // list.size() is one past the last page, and ViewPager clamps it; with four weeks, page 3
        // opens, which matches whichWeek.
        viewPager.setCurrentItem(list.size());// 默认到第四页
        // The listener is attached after the first page is set, so that jump does not run
        // displayWeekData; the loop above has already filled the counters for the starting week.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes keep whichWeek in step with the visible page.
                whichWeek = position;
                displayWeekData();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 更新评分
     */
    private void updateScoreText(int sharpTurn, int sharpBrake, int sharpAccelerate, int speeding) {
        sharpTurnTv.setText(String.valueOf(sharpTurn));
        sharpBrakeTv.setText(String.valueOf(sharpBrake));
        sharpAccelerateTv.setText(String.valueOf(sharpAccelerate));
        speedingTv.setText(String.valueOf(speeding));
    }

    /**
     * Compares the selected week's bad-driving total with the entry at the next index: higher
     * shows regression, equal shows level and lower shows progress, so 5 against 3 gives
     * regression. Index 3 has no next entry and always gets the progress text. Any list size other
     * than four gives the no-data text.
     */
    private void updatePerformance() {
        if(list.size() == 4){
            if(whichWeek != 3){
                if(list.get(whichWeek).getBadDriveTime() > list.get(whichWeek + 1).getBadDriveTime()){
                    performanceText.setText("啊哦，驾驶行为比起上周退步了");
                }else if(list.get(whichWeek).getBadDriveTime() == list.get(whichWeek + 1).getBadDriveTime()){
                    performanceText.setText("哈，驾驶行为持平，稳稳的");
                }else{
                    performanceText.setText("恭喜，驾驶行为比上周有进步哦");
                }
            }else{
                performanceText.setText("恭喜，驾驶行为比上周有进步哦");
            }
        }else{
            performanceText.setText("很抱歉，未获取到数据");
        }
    }

    /**
     * 设置ViewPager滑动速度
     */
    private void initViewPagerScroll() {
        try {
            // Replaces ViewPager's private mScroller by reflection so that page changes use
            // FixedSpeedScroller's timing. If the field is absent or cannot be set, the exception
            // is logged and the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext());
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            Log.i("drive_log", "", e);
        }
    }
}
