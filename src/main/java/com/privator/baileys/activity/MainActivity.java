/*
 * Hosts the main screen: a side drawer whose entries either swap a new MainFragment into
 * content_frame with a "type" argument or start another activity, and an action bar whose colors
 * and custom view follow BaileysApplication.isBusinessCar. onCreate picks the layout, registers
 * the activity for BaileysApplication.exitActivity, starts push with the manifest api_key value,
 * builds the views and registers two receivers that onDestroy unregisters. The handler lets other
 * code show the emergency-call or date-filter button. MainFragment.isVerifyGesture and the static
 * currentFragment record which drawer entry was chosen last. Back must be pressed twice within two
 * seconds to finish.
 */
package com.privator.baileys.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.gesture.VerifyGesturePwActivity;
import com.privator.baileys.activity.personalcenter.MyCarActivity;
import com.privator.baileys.activity.personalcenter.NotificationActivity;
import com.privator.baileys.activity.personalcenter.SettingActivity;
import com.privator.baileys.activity.repair.EmergencyCallActivity;
import com.privator.baileys.fragment.MainFragment;
import com.privator.baileys.receiver.ClickHomeReceiver;
import com.privator.baileys.receiver.ScreenActionReceiver;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.dialog.DateDialog;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Calendar;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * These four values are passed as the "type" argument to MainFragment; currentFragment uses 0
     * to 3 for the same entries instead.
     */
    public static final int SHOW_CARINFO_FRAGMENT = 1;
    public static final int SHOW_MAP_FRAGMENT = 2;
    public static final int SHOW_REPAIR_FRAGMENT = 3;
    public static final int SHOW_TIMELINE_FRAGMENT = 4;
    /**
     * Public and static, so other classes can reach these views and the badge without a reference
     * to this activity; they are reassigned each time initMenus runs.
     */
    public static RelativeLayout llMyCar, tvMap, tvRepair, tvTimeLine;
    public static BadgeView badgeView;
    private TextView tvMyCar;  //侧边栏的车辆名称（需要变更）
    public static ActionBar actionBar;
    /**
     * Set in onClick to 0 for car info, 1 for map, 2 for repair and 3 for timeline; it stays 0
     * until a drawer entry is chosen.
     */
    public static int currentFragment = 0;
    /**
     * Starting at 0 means the first back press always sees more than 2000 ms elapsed and shows the
     * toast instead of finishing.
     */
    private long exitTime = 0;

    private ImageView action_emergencyCall;
    private TextView filterDate;


    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout llCarName, llSetUp, llNotice;
    private FragmentManager fragmentManager;
    private MainFragment mainFragment;
    private Context context;

    //注册监听桌面小部件和home键的广播
    private ScreenActionReceiver receiver;
    private ClickHomeReceiver clickHomeReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must provide every id looked up in initViews and initMenus, or findViewById
        // returns null and the listener setup fails.
        if(BaileysApplication.getBaileysApplication().isBusinessCar){
            setContentView(R.layout.activity_main_business);
        }else{
            setContentView(R.layout.activity_main);
        }

        // Registered here so that BaileysApplication.exitActivity can finish this activity along
        // with the others.
        BaileysApplication.addActivity(this);
        context = this;
        //push绑定
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, UIHelper.getMetaValue(this, "api_key"));
        initViews();

        //注册监听桌面小部件的广播
        receiver = new ScreenActionReceiver();
        // Paired with unRegisterScreenActionReceiver in onDestroy, which needs this same instance.
        receiver.registerScreenActionReceiver(this);

        //注册监听home键的广播
        clickHomeReceiver = new ClickHomeReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the Home key closes system dialogs; the
        // receiver is unregistered in onDestroy.
        registerReceiver(clickHomeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }




    @Override
    protected void onNewIntent(Intent intent) {
        // Only the "result" extra is read, and a missing extra shows nothing; setIntent is not
        // called, so getIntent still returns the launch intent.
        String result = intent.getStringExtra("result");
        if (result != null) {
            ToastUtil.getInstance().showToast(this, result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were created in onCreate, so this relies on onCreate having run to its
        // end.
        receiver.unRegisterScreenActionReceiver(this);
        unregisterReceiver(clickHomeReceiver);
    }


    @SuppressWarnings("deprecation")
    private void initViews() {
        fragmentManager = getFragmentManager();
        mainFragment = new MainFragment();
        // The first fragment gets no arguments, unlike those created in onClick, which always
        // carry a "type".
        fragmentManager.beginTransaction().replace(R.id.content_frame, mainFragment).commit();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two zeros are passed as the open and close description resource ids.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        actionBar = getSupportActionBar();
        if(!BaileysApplication.isBusinessCar){
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.orange));
            actionBar.setHomeAsUpIndicator(R.mipmap.icon_user);
            actionBar.setCustomView(R.layout.actionbar_menu);
        }else{
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.business));
            actionBar.setHomeAsUpIndicator(R.mipmap.icon_user_business);
            actionBar.setCustomView(R.layout.actionbar_menu_business);
        }

        // DISPLAY_SHOW_CUSTOM is needed for the custom view set above to show, and the
        // getCustomView lookups below read from that view.
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        action_emergencyCall = (ImageView) actionBar.getCustomView().findViewById(R.id.action_emergencyCall);
        action_emergencyCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goToActivity(context, EmergencyCallActivity.class);
            }
        });
        // Both buttons start hidden; only handler messages 1 and 2 make one of them visible.
        action_emergencyCall.setVisibility(View.INVISIBLE);

        filterDate = (TextView) actionBar.getCustomView().findViewById(R.id.filterDate);
        filterDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSelectDialog();
            }
        });
        filterDate.setVisibility(View.INVISIBLE);


        // Each drawer event is forwarded to the toggle so its home indicator follows the drawer's
        // state.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerToggle.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerToggle.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                mDrawerToggle.onDrawerStateChanged(newState);
            }
        });

        actionBar.setDisplayHomeAsUpEnabled(true);
        initMenus();
    }

    private void initMenus() {

        llNotice = (RelativeLayout) findViewById(R.id.ll_notice);
        llMyCar = (RelativeLayout) findViewById(R.id.ll_my_car);
        // The car-info entry is marked as current because the first fragment shown is the car-info
        // one.
        llMyCar.setBackgroundResource(R.color.grey); // 默认显示车辆信息fragment
        llCarName = (RelativeLayout) findViewById(R.id.ll_car_name);
        llSetUp = (RelativeLayout) findViewById(R.id.ll_set_up);
        tvMap = (RelativeLayout) findViewById(R.id.tv_map_person);
        tvRepair = (RelativeLayout) findViewById(R.id.tv_repair_person);
        tvTimeLine = (RelativeLayout) findViewById(R.id.tv_timeline_person);
        tvMyCar = (TextView) findViewById(R.id.tv_my_car);

        llNotice.setOnClickListener(this);
        llMyCar.setOnClickListener(this);
        llCarName.setOnClickListener(this);
        llSetUp.setOnClickListener(this);
        tvMap.setOnClickListener(this);
        tvRepair.setOnClickListener(this);
        tvTimeLine.setOnClickListener(this);

        TextView tvBadge = (TextView) findViewById(R.id.tv_badge);
        // The badge is attached to tv_badge at 20 by 20; being static, other classes can set its
        // text or show it.
        badgeView = new BadgeView(this, tvBadge);
        badgeView.setWidth(20);
        badgeView.setHeight(20);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The toggle opens or closes the drawer; its return value is ignored, and super
                // still handles the item.
                mDrawerToggle.onOptionsItemSelected(item);
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    // 将所有的Fragment都置为隐藏状态。
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Only mainFragment is tracked, so it is the one fragment that gets hidden.
        if (mainFragment != null) {
            fragmentTransaction.hide(mainFragment);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // One transaction is opened per click and committed at the end, even for entries that only
        // start an activity, in which case it commits nothing.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_my_car:
                hideFragments(fragmentTransaction);
                bundle.putInt("type", SHOW_CARINFO_FRAGMENT);
                // Each entry builds a fresh MainFragment, so no state carries over from the
                // fragment being replaced.
                mainFragment = new MainFragment();
                mainFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame, mainFragment);
                // Note the offset: type SHOW_CARINFO_FRAGMENT (1) is recorded as currentFragment
                // 0.
                currentFragment = 0;
                break;
            case R.id.tv_map_person:
                hideFragments(fragmentTransaction);
                bundle.putInt("type", SHOW_MAP_FRAGMENT);
                // Only the car info (through its tab in MainFragment) and timeline entries set
                // isVerifyGesture to true. Every other entry clears it.
                MainFragment.isVerifyGesture = false;
                mainFragment = new MainFragment();
                mainFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame, mainFragment);
                currentFragment = 1;
                break;
            case R.id.tv_repair_person:
                hideFragments(fragmentTransaction);
                bundle.putInt("type", SHOW_REPAIR_FRAGMENT);
                MainFragment.isVerifyGesture = false;
                mainFragment = new MainFragment();
                mainFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame, mainFragment);
                currentFragment = 2;
                break;
            case R.id.tv_timeline_person:
                // Only the first timeline entry in a process starts VerifyGesturePwActivity. The
                // fragment swap below still runs beneath it, and later entries skip the check.
                if(BaileysApplication.getBaileysApplication().isFirstIntoTimeLine) {
                    BaileysApplication.getBaileysApplication().isFirstIntoTimeLine = false;
                    UIHelper.goToActivity(context, VerifyGesturePwActivity.class);
                }
                hideFragments(fragmentTransaction);
                bundle.putInt("type", SHOW_TIMELINE_FRAGMENT);
                MainFragment.isVerifyGesture = true;
                mainFragment = new MainFragment();
                mainFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame, mainFragment);
                currentFragment = 3;
                break;
            // The next three entries leave content_frame as it is and only start an activity.
            case R.id.ll_car_name:
                MainFragment.isVerifyGesture = false;
                UIHelper.goToActivity(this, MyCarActivity.class);
                break;
            case R.id.ll_set_up:
                MainFragment.isVerifyGesture = false;
                UIHelper.goToActivity(this, SettingActivity.class);
                break;
            case R.id.ll_notice:
                MainFragment.isVerifyGesture = false;
                UIHelper.goToActivity(this, NotificationActivity.class);
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
        // The drawer closes after every click, including ids that fall to default.
        drawerLayout.closeDrawers();

    }



    /**
     * Created on the main thread, so handleMessage runs on the UI thread. A what of 0 hides both
     * buttons, 1 shows only emergency call, 2 shows only the date filter, and any other value
     * changes nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    action_emergencyCall.setVisibility(View.INVISIBLE);
                    filterDate.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    action_emergencyCall.setVisibility(View.VISIBLE);
                    filterDate.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    action_emergencyCall.setVisibility(View.INVISIBLE);
                    filterDate.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void showDateSelectDialog() {
        Calendar c = Calendar.getInstance();
        DateDialog.OnDialogClickListener listener = new DateDialog.OnDialogClickListener() {

            @Override
            public void onClickOK(DatePicker dp, int year, int month, int day) {
                // The dialog's month counts from 0, the toast's from 1.
                UIHelper.toastShortMessage(getBaseContext(), year + "---" + (month + 1) + "---" + day);
            }

            @Override
            public void onClickCancel(DatePicker dp, int year, int month, int day) {

            }
        };
        // The dialog opens on today's date; Calendar.MONTH is 0-based, like the month the dialog
        // passes back.
        final DateDialog dateDialog = new DateDialog(this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Window window = dateDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimTop2);

        dateDialog.myShow();
        WindowManager.LayoutParams lp = dateDialog.getWindow().getAttributes();
        // After myShow, the dialog's width is set to the full display width so the bottom-anchored
        // dialog spans the screen.
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        dateDialog.getWindow().setAttributes(lp);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at t shows the toast and sets exitTime to t. A press at
            // t+1500 is within 2000 ms and finishes the activity; a press at t+2500 shows the
            // toast again and resets exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                UIHelper.toastShortMessage(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
        // Returning false without calling super means the default key handling is skipped for
        // every key, so back only closes the activity through finish above.
        return false;
    }


}
