/*
 * Hosts four tabbed child screens (car info, map, repair, timeline) in one container and switches
 * between them from a radio group. onActivityCreated binds the views and then picks a starting tab
 * from the "type" argument by calling onCheckedChanged. That method hides every screen, shows or
 * adds the chosen one, recolours MainActivity's tab labels, signals MainActivity's handler and
 * records the index in MainActivity.currentFragment. Leaving car info or timeline starts a
 * five-minute Timer whose task posts to timeHandler, and timeHandler sets a static flag. Returning
 * to that tab with the flag set clears it and opens gesture-password verification, and onResume
 * does the same when the application asks for it.
 */
package com.privator.baileys.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.gesture.VerifyGesturePwActivity;
import com.privator.baileys.tools.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private View view;
    /**
     * Set to true when car info or timeline is shown and to false for map or repair. Because it is
     * static, it holds the latest tab choice for any code that reads it.
     */
    public static boolean isVerifyGesture = true;

    /**
     * These views are static and each initViews call reassigns them, so they hold the views of the
     * most recently initialised instance.
     */
    public static RadioGroup llTabBg;

    public static RadioButton rbCar;

    public static RadioButton rbMap;

    public static RadioButton rbRepair;

    public static RadioButton rbTimeline;

    /**
     * Each child screen is created the first time its tab is chosen and is then only hidden and
     * shown, so it keeps its state across tab switches. Null means the screen has not been created
     * yet.
     */
    private CarInfoFragment carInfoFragment;

    private MapFragment mapFragment;

    private RepairFragment repairFragment;

    private TimeLineFragment timeLineFragment;

    public static LinearLayout llTabButtons;

    public static LinearLayout llTabMask;

    /**
     * MainActivity's handler, taken in onCreate. onCheckedChanged sends it 0, 1 or 2 on each tab
     * change.
     */
    private Handler handler;

    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) getActivity();
        handler = mainActivity.handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews looks up the same IDs whichever layout is used, so each layout must contain
        // ll_tab_mask, llTabButtons, fl_content, ll_tab_bg and the four tab buttons.
        if (BaileysApplication.isBusinessCar) {
            view = inflater.inflate(R.layout.fragment_main, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_main_normal, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // fragmentManager must be set before the first onCheckedChanged call below, because that
        // call begins a transaction on it.
        fragmentManager = getFragmentManager();
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 when "type" is absent, so a bundle without that key opens the
        // timeline, as does any value other than 1, 2 or 3. With no arguments at all, the car-info
        // tab opens. For example, type 2 selects the map tab.
        if (bundle != null) {
            int type = bundle.getInt("type");
            if (type == 1) {
                onCheckedChanged(llTabBg, R.id.rl_info_mainactivity);
            } else if (type == 2) {
                onCheckedChanged(llTabBg, R.id.rl_map_mainactivity);
            } else if (type == 3) {
                onCheckedChanged(llTabBg, R.id.rl_repair_mainactivity);
            } else {
                onCheckedChanged(llTabBg, R.id.rl_timeline_mainactivity);
            }
        } else {
            onCheckedChanged(llTabBg, R.id.rl_info_mainactivity);
        }
    }

    private void initViews() {
        llTabMask = (LinearLayout) view.findViewById(R.id.ll_tab_mask);
        llTabButtons = (LinearLayout) view.findViewById(R.id.llTabButtons);
        if (BaileysApplication.isBusinessCar) {
            // Only the business variant swaps the mask background; the normal layout keeps its
            // own.
            llTabMask.setBackgroundResource(R.mipmap.tab_mask_business);
        }
        FrameLayout flContent = (FrameLayout) view.findViewById(R.id.fl_content);

        llTabBg = (RadioGroup) view.findViewById(R.id.ll_tab_bg);
        llTabBg.setOnCheckedChangeListener(this);

        rbCar = (RadioButton) view.findViewById(R.id.rl_info_mainactivity);
        rbMap = (RadioButton) view.findViewById(R.id.rl_map_mainactivity);
        rbRepair = (RadioButton) view.findViewById(R.id.rl_repair_mainactivity);
        rbTimeline = (RadioButton) view.findViewById(R.id.rl_timeline_mainactivity);
    }

    /**
     * Hides every child screen created so far, so that once the caller shows or adds one, only
     * that screen is visible in fl_content.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (carInfoFragment != null) {
            transaction.hide(carInfoFragment);
        }
        if (mapFragment != null) {
            transaction.hide(mapFragment);
        }
        if (repairFragment != null) {
            transaction.hide(repairFragment);
        }
        if (timeLineFragment != null) {
            transaction.hide(timeLineFragment);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // The hide, show and add steps all go into one transaction that is committed at the end,
        // so the switch is applied as a single change.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (id) {
            case R.id.rl_info_mainactivity:
                // Checking the button keeps the radio group's selection in step when this method
                // is called directly rather than by a tap.
                rbCar.setChecked(true);
                // timeHandler sets this flag after five minutes away. It is cleared before
                // verification is launched, so the prompt appears once per expiry.
                if (leaveCarInfoMoreThan5Minte) {
                    leaveCarInfoMoreThan5Minte = false;
                    UIHelper.toastShortMessage(getActivity(), "离开车况界面时间长于5分钟，请输入手势密码");
                    UIHelper.goToActivity(getActivity(), VerifyGesturePwActivity.class);
                }
                // On arrival at car info, passing 0 cancels the car-info timer. Passing 0 to the
                // timeline method starts the timeline timer only if the timeline was the tab just
                // left.
                moreThan5Minutes_CarInfo(0, MainActivity.currentFragment);
                moreThan5Minutes_TimeLine(0, MainActivity.currentFragment);
                MainActivity.llMyCar.setBackgroundResource(R.color.grey);
                MainActivity.tvMap.setBackgroundResource(R.color.write);
                MainActivity.tvRepair.setBackgroundResource(R.color.write);
                MainActivity.tvTimeLine.setBackgroundResource(R.color.write);
                if (carInfoFragment == null) {
                    carInfoFragment = new CarInfoFragment();
                    transaction.add(R.id.fl_content, carInfoFragment);
                } else {
                    transaction.show(carInfoFragment);
                }
                isVerifyGesture = true;
                // Car info and map both send 0 to MainActivity's handler; repair sends 1 and
                // timeline sends 2.
                handler.sendEmptyMessage(0);
                // currentFragment uses 0 for car info, 1 for map, 2 for repair and 3 for timeline.
                // It is updated last so that the timer calls above still see the tab being left.
                MainActivity.currentFragment = 0;
                break;
            case R.id.rl_map_mainactivity:
                rbMap.setChecked(true);
                // Leaving car info for the map (currentFragment 0) starts the five-minute car-info
                // timer. Arriving from repair or timeline starts nothing for car info.
                moreThan5Minutes_CarInfo(1, MainActivity.currentFragment);
                moreThan5Minutes_TimeLine(0, MainActivity.currentFragment);
                MainActivity.llMyCar.setBackgroundResource(R.color.write);
                MainActivity.tvMap.setBackgroundResource(R.color.grey);
                MainActivity.tvRepair.setBackgroundResource(R.color.write);
                MainActivity.tvTimeLine.setBackgroundResource(R.color.write);
                if (mapFragment == null) {
                    mapFragment = new MapFragment();
                    transaction.add(R.id.fl_content, mapFragment);
                } else {
                    transaction.show(mapFragment);
                }
                isVerifyGesture = false;
                handler.sendEmptyMessage(0);
                MainActivity.currentFragment = 1;
                break;
            case R.id.rl_repair_mainactivity:
                rbRepair.setChecked(true);
                moreThan5Minutes_CarInfo(2, MainActivity.currentFragment);
                moreThan5Minutes_TimeLine(0, MainActivity.currentFragment);
                MainActivity.llMyCar.setBackgroundResource(R.color.write);
                MainActivity.tvMap.setBackgroundResource(R.color.write);
                MainActivity.tvRepair.setBackgroundResource(R.color.grey);
                MainActivity.tvTimeLine.setBackgroundResource(R.color.write);
                if (repairFragment == null) {
                    repairFragment = new RepairFragment();
                    transaction.add(R.id.fl_content, repairFragment);
                } else {
                    transaction.show(repairFragment);
                }
                isVerifyGesture = false;
                handler.sendEmptyMessage(1);
                MainActivity.currentFragment = 2;
                break;
            case R.id.rl_timeline_mainactivity:
                rbTimeline.setChecked(true);
                if (leaveTimeLineMoreThan5Minte) {
                    leaveTimeLineMoreThan5Minte = false;
                    UIHelper.toastShortMessage(getActivity(), "离开时间轴界面时间长于5分钟，请输入手势密码");
                    UIHelper.goToActivity(getActivity(), VerifyGesturePwActivity.class);
                }
                // Passing 2 schedules the car-info timer if car info was the tab just left, and
                // passing 3 cancels the timeline timer.
                moreThan5Minutes_CarInfo(2, MainActivity.currentFragment);
                moreThan5Minutes_TimeLine(3, MainActivity.currentFragment);
                MainActivity.llMyCar.setBackgroundResource(R.color.write);
                MainActivity.tvMap.setBackgroundResource(R.color.write);
                MainActivity.tvRepair.setBackgroundResource(R.color.write);
                MainActivity.tvTimeLine.setBackgroundResource(R.color.grey);
                if (timeLineFragment == null) {
                    timeLineFragment = new TimeLineFragment();
                    transaction.add(R.id.fl_content, timeLineFragment);
                } else {
                    transaction.show(timeLineFragment);
                }
                isVerifyGesture = true;
                handler.sendEmptyMessage(2);
                // Clearing the application's isFirstIntoTimeLine before launching verification
                // limits this prompt to one launch per setting of that flag.
                if (BaileysApplication.getBaileysApplication().isFirstIntoTimeLine) {
                    BaileysApplication.getBaileysApplication().isFirstIntoTimeLine = false;
                    UIHelper.goToActivity(getActivity(), VerifyGesturePwActivity.class);
                }
                MainActivity.currentFragment = 3;
                break;
            default:
        }
        transaction.commit();

        // 5分钟的定时器
    }

    /**
     * Each watched tab has its own timer. A cancelled java.util.Timer cannot schedule again, so
     * every start creates a new Timer.
     */
    Timer carInfoTimer = new Timer();
    public static boolean leaveCarInfoMoreThan5Minte = false;

    /**
     * which is the tab being opened and currentFragment the tab being left. A which of 0 cancels
     * the timer; any other value starts a new 300000 ms (5 × 60 × 1000) timer, but only when
     * leaving car info. For example, car info (0) to repair (2) schedules it, while map (1) to
     * repair (2) leaves any earlier timer running.
     */
    private void moreThan5Minutes_CarInfo(int which, int currentFragment) {
        if (which == 0) {
            carInfoTimer.cancel();
        }
        if (which != 0) {
            if (currentFragment == 0) {
                carInfoTimer = new Timer();
                FiveMinuteTimerTask_CarInfo task = new FiveMinuteTimerTask_CarInfo();
                carInfoTimer.schedule(task, 5 * 60 * 1000);
            }
        }
    }

    Timer timeLineTimer = new Timer();
    public static boolean leaveTimeLineMoreThan5Minte = false;

    /**
     * Follows the same rule for the timeline, index 3: opening it cancels its timer, and leaving
     * it for another tab starts a new five-minute timer. For example, timeline to map calls this
     * with which 0 and currentFragment 3, which schedules the timer.
     */
    private void moreThan5Minutes_TimeLine(int which, int currentFragment) {
        if (which == 3) {
            timeLineTimer.cancel();
        }
        if (which != 3) {
            if (currentFragment == 3) {
                timeLineTimer = new Timer();
                FiveMinuteTimerTask_TimeLine task = new FiveMinuteTimerTask_TimeLine();
                timeLineTimer.schedule(task, 5 * 60 * 1000);
            }
        }
    }

    /**
     * Timer tasks run on the Timer's background thread and only post a message here. This handler
     * sets the static flags on the thread whose looper it was created with: what 1 marks car info
     * as left too long, and what 2 marks the timeline.
     */
    Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                leaveCarInfoMoreThan5Minte = true;
                Log.i("timerlog", "离开车况界面超过5分钟");
            } else if (msg.what == 2) {
                leaveTimeLineMoreThan5Minte = true;
                Log.i("timerlog", "离开时间轴界面超过5分钟");
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Fires once, five minutes after car info is left, unless reopening car info cancels the timer
     * first.
     */
    private class FiveMinuteTimerTask_CarInfo extends TimerTask {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            timeHandler.sendMessage(message);
        }

    }

    /**
     * Fires once, five minutes after the timeline is left, unless reopening the timeline cancels
     * its timer first.
     */
    private class FiveMinuteTimerTask_TimeLine extends TimerTask {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 2;
            timeHandler.sendMessage(message);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing the application flag before launching verification keeps a later resume from
        // launching it again until the flag is set anew.
        if (BaileysApplication.getBaileysApplication().isNeedVerifyGesture()) {
            BaileysApplication.getBaileysApplication().setNeedVerifyGesture(false);
            UIHelper.goToActivity(getActivity(), VerifyGesturePwActivity.class);
        }
    }
}
