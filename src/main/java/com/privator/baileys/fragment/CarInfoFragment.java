/*
 * Shows the car status screen and sends remote car commands (open or lock doors, hazard flash, air
 * conditioning) that only fire after a timed long press. initViews builds the screen. It fetches
 * the status from the server, builds the status pager, dots and buttons, and starts two handler
 * loops: one turns the pager every 5 seconds and one refetches the status every 5 minutes. A long
 * press calls showMask, which starts a 4-second car slide and progress bar; setAnimListener then
 * ties the chosen command to the end of that slide. Lifting the finger early calls hideMask, which
 * drops the listener, so no command is sent. Air state is shared between the button, the
 * last-status request and the settings screen through airOpen, currentTemp and currentMode.
 */
package com.privator.baileys.fragment;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.carinfo.BusinessCarSetAirConditionActivity;
import com.privator.baileys.activity.carinfo.SetAirConditionActivity;
import com.privator.baileys.activity.personalcenter.AddCarActivity;
import com.privator.baileys.adapter.ViewPagerAdapter;
import com.privator.baileys.bean.CarInfo;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.tools.UIHelper;
import com.privator.baileys.view.CustomProgress;
import com.privator.baileys.view.refresh.XListView;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.NetWorkUtil;
import com.privator.baileys.volley.ResponseCallback;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车况
 *
 */
public class CarInfoFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnLongClickListener, XListView.IXListViewListener, View.OnTouchListener {
    /**
     * Root view inflated in onCreateView; every lookup in initViews and initMaskView goes through
     * it, so it must be set before onActivityCreated runs.
     */
    private View view;

    private LinearLayout llXlistview;

    /**
     * Set to the hosting activity in initViews and used for loading the spinner animation and
     * creating the dot views.
     */
    private Context mContext;

    /**
     * Overlay pieces used during a long press: rlMask covers the screen, ivMoveCar slides across
     * it, and the four rl* panels mark which action is being held; hideMask hides all four.
     */
    private RelativeLayout rlMask;
    private ImageView ivMoveCar;
    private RelativeLayout rlOpenCar;
    private RelativeLayout rlLockCar;
    private RelativeLayout rlDoubleFlash;
    private RelativeLayout rlAirCondition;
    private TextView tvAirStatus;

    /**
     * The list only hosts llCarInfo as its header, so the status panel gets pull-to-refresh;
     * llCarProgress is the bar whose width grows during a hold.
     */
    private XListView xlvCarInfo;
    private FrameLayout llCarInfo;
    private LinearLayout llCarProgress;

    /**
     * viewPager所需变量
     */
    private ImageView mDots[];
    // 轮播图的图片ID
    private int[] mImageRes = new int[]{R.layout.electricity_view_pager, R.layout.window_door_status};

    /**
     * newWidth and padding are the dot size and dot margin in pixels, computed in initMyPagerView
     * from the screen width.
     */
    private LinearLayout layoutDots;
    private ViewPager mViewpager;
    private int newWidth;
    private int padding;
    private int width;

    /**
     * delay is the 5000 ms carousel step. SET_AIR_CONDITION (0) serves two roles: it is the
     * carousel message id in mHandler and the air action id in setAnimListener. SET_AIR is the
     * request code for the air settings screen.
     */
    private final long delay = 5 * 1000;
    private static final int OPEN_DOOR = 1;
    private static final int CLOSE_DOOR = 2;
    private static final int OPEN_DOUBLE_FLASH = 3;
    private static final int SET_AIR_CONDITION = 0;
    private static final int SET_AIR = 5;

    private final int AUTO = 0;
    private final int HAND = 1;

    /**
     * carInfo is replaced on each status answer (empty on network failure). update_delay is 5 × 60
     * × 1000 = 300000 ms between background refreshes.
     */
    private CarInfo carInfo;
    private final long update_delay = 5 * 60 * 1000;

    public CarInfoFragment() {
    }

    /**
     * Air state shown on the button and passed to the settings screen; getLastAirStatus and
     * onActivityResult overwrite these defaults of 26 and mode 0.
     */
    String currentTemp = "26";
    int currentMode = 0;
    String lastTemp = "26";
    boolean airOpen;// 空调是否打开标志
    private TextView tvAirTemp;
    private ImageView ivAirStatus;
    int onOffStatus;
    int lastMode;

    /**
     * Spinner images, one per command button; each is shown while its request is running and
     * hidden in both callbacks.
     */
    ImageView ivLockDoorWaitCircle;
    ImageView ivOpenDoorWaitCircle;
    ImageView ivDoubleFlashWaitCircle;
    ImageView ivAirWaitCircle;

    /**
     * objectAnimator, wrapper and animation are recreated on every showMask, so hideMask and
     * setAnimListener always act on the latest hold.
     */
    private ObjectAnimator objectAnimator;
    CustomProgress cp;

    /**
     * A single rotating animation instance, loaded once in initViews and started on whichever
     * spinner is active.
     */
    Animation operatingAnim;
    ViewWrapper wrapper;
    TranslateAnimation animation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The business flag picks the layout; the same flag later picks the header layout, the pager
     * pages and the dot images, so all of them must match.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(BaileysApplication.isBusinessCar) {
            view = inflater.inflate(R.layout.fragment_car_info, container, false);
        }else
            view = inflater.inflate(R.layout.fragment_car_info_normal, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mImageRes must be swapped before initViews, because the dot count and the pager pages
        // are both built from it.
        if (BaileysApplication.isBusinessCar) {
            mImageRes = new int[]{R.layout.electricity_view_pager_business, R.layout.window_door_status_business};
        }
        initViews();

    }

    private void initViews() {
        // The header, the mask and the buttons all need these views and mContext, so the lookups
        // come first.
        llXlistview = (LinearLayout) view.findViewById(R.id.ll_xlistview);
        mContext = getActivity();
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.wait_circle);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        xlvCarInfo = (XListView) view.findViewById(R.id.xlv_car_info);

        if(BaileysApplication.isBusinessCar) {
            llCarInfo = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.car_info_layout, null);
        }else
            llCarInfo = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.car_info_layout_normal, null);

        // The header is sized to fill the list, so it takes the whole screen rather than a row's
        // height.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llCarInfo.setLayoutParams(lp);
        xlvCarInfo.addHeaderView(llCarInfo);

        // With no items, the list shows only the header; addHeaderView is called before
        // setAdapter, which older ListView versions require.
        String[] items = new String[0];
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.list_item, items);
        xlvCarInfo.setAdapter(arrayAdapter);
        xlvCarInfo.setPullLoadEnable(false);
        xlvCarInfo.setScrollbarFadingEnabled(true);
        xlvCarInfo.setXListViewListener(this);
        xlvCarInfo.hideFooter();
        xlvCarInfo.changeCarinfoHeaderBg();

        // The status request runs asynchronously, so initMaskView and initCarInfoView finish
        // before its callback builds the pager.
        getCarInfo(false, false);

        initMaskView();

        initCarInfoView();
        // Starts the 5-minute refresh loop; each refresh message schedules the next one.
        updateHandler.sendEmptyMessageDelayed(0, update_delay);
    }

    /**
     * Looks up the overlay views in the fragment root, not in the list header, so they sit above
     * the list.
     */
    private void initMaskView() {
        llCarProgress = (LinearLayout) view.findViewById(R.id.mll_car_progress);
        rlMask = (RelativeLayout) view.findViewById(R.id.rl_mask);
        ivMoveCar = (ImageView) view.findViewById(R.id.miv_move_car);
        rlLockCar = (RelativeLayout) view.findViewById(R.id.ll_lock_door_bus_mask);
        rlOpenCar = (RelativeLayout) view.findViewById(R.id.ll_open_door_mask);
        rlDoubleFlash = (RelativeLayout) view.findViewById(R.id.ll_flash_bus_mask);
        rlAirCondition = (RelativeLayout) view.findViewById(R.id.ll_air_bus_mask);

    }

    /**
     * Must be called after showMask, which creates the animation this listener attaches to; the
     * chosen action runs only if the slide reaches its end.
     */
    private void setAnimListener(final int action) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Pattern {100, 400, 100, 400} with repeat −1 waits 100 ms, vibrates 400 ms, waits
                // 100 ms and vibrates 400 ms once.
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {100, 400, 100, 400};
                vibrator.vibrate(pattern, -1);
                // hideMask runs before the command, so the screen is unlocked while the request
                // and its spinner run.
                hideMask();
                switch (action) {
                    case SET_AIR_CONDITION:
                        closeOrOpenAirCondition();
                        break;
                    case OPEN_DOOR:
                        openDoor();
                        break;
                    case CLOSE_DOOR:
                        closeDoor();
                        break;
                    case OPEN_DOUBLE_FLASH:
                        openDoubleFlash();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /*
    * 获取车况
    * */
    private void getCarInfo(final boolean isRefresh, boolean isUpdate) {
        // Background refreshes (isUpdate true) show no dialog, and cp keeps the earlier dialog;
        // initViewPager dismisses cp at its end.
        if (!isUpdate)
            cp = CustomProgress.show(getActivity(), "正在更新数据", true, null);

        NetHelper.getInstance().getCarInfoFromServer(new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // An answer that arrives after the fragment has left its activity has nothing to
                // show, here as on failure.
                if (getActivity() == null) {
                    return;
                }
                // rspCode 0 means the status is usable; any other code still builds the pager, but
                // in its no-data form.
                int code = response.getInt("rspCode");

                if (code == 0) {
                    carInfo = new CarInfo(response);
                    initMyPagerView(true, isRefresh);// 可以获取车况时才显示图片
                } else {
                    // After showing the server's rspDesc text, this path still rebuilds the pager
                    // with placeholders.
                    cp.dismiss();
                    ToastUtil.getInstance().showToast(getActivity(),
                            response.getString("rspDesc"));
                    initMyPagerView(false, isRefresh);// 无法获取车况时也要显示图片
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // An empty CarInfo keeps carInfo non-null after a failure; the pager is built with
                // hasData false, so its fields are not read.
                carInfo = new CarInfo();
                initMyPagerView(false, isRefresh);// 无法获取车况时也要显示图片
                if (cp != null) {
                    cp.dismiss();
                }

            }
        });
    }


    /**
     * Locks the screen for a hold: the list stops scrolling and refreshing, the tab bar in
     * MainFragment is covered and made unclickable, then the car slide and progress bar start
     * together.
     */
    private void showMask() {
        xlvCarInfo.setEnabled(false);
        xlvCarInfo.setPullRefreshEnable(false);
        xlvCarInfo.setFocusable(false);
        xlvCarInfo.setClickable(false);
        rlOpenCar.setFocusable(true);
        rlOpenCar.setEnabled(true);
        rlMask.setVisibility(View.VISIBLE);
        rlMask.setEnabled(true);
        rlMask.setFocusable(true);
        // Any release on the mask ends the hold early, through hideMask; returning true stops
        // touches from reaching the views beneath.
        rlMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideMask();
                }
                return true;
            }
        });

        // Touches MainFragment's static tab views directly, so MainFragment must have set them up
        // before a long press is possible.
        MainFragment.llTabMask.setVisibility(View.VISIBLE);

        MainFragment.rbCar.setClickable(false);
        MainFragment.rbMap.setClickable(false);
        MainFragment.rbRepair.setClickable(false);
        MainFragment.rbTimeline.setClickable(false);

        float scale = getActivity().getResources().getDisplayMetrics().density;

        // Converts 250 dp to pixels; at density 3.0 this gives 250 × 3 + 0.5 = 750.5, and the bar
        // target becomes 750 after the int cast.
        float distance = 250 * scale + 0.5f;
        // animation
        animation = new
                TranslateAnimation(0, distance, 0, 0);
        animation.setDuration(4000);// 设置动画持续时间
        animation.setFillAfter(true);// 不回到起始位置
        ivMoveCar.setAnimation(animation);
        ivMoveCar.startAnimation(animation);

        // The animator changes the bar width through ViewWrapper's getWidth and setWidth, over the
        // same 4000 ms as the car slide, so both finish together.
        wrapper = new ViewWrapper(llCarProgress);
        objectAnimator = ObjectAnimator.ofInt(wrapper, "width", (int) distance);
        objectAnimator.setDuration(4000).start();


    }

    /**
     * Undoes showMask: hides the overlay, re-enables the list and the tabs, resets the bar to zero
     * width, and stops both animations.
     */
    private void hideMask() {
        rlMask.setVisibility(View.GONE);
        xlvCarInfo.setEnabled(true);

        xlvCarInfo.setPullRefreshEnable(true);
        // The wrapper and animator exist only after the first showMask, hence the null checks.
        if (wrapper != null)
            wrapper.setWidth(0);
        if (objectAnimator != null)
            objectAnimator.cancel();
        // Letting go early sends nothing: the listener goes before the clear, which would end it.
        animation.setAnimationListener(null);
        ivMoveCar.clearAnimation();

        MainFragment.llTabMask.setVisibility(View.GONE);

        MainFragment.rbCar.setClickable(true);
        MainFragment.rbMap.setClickable(true);
        MainFragment.rbRepair.setClickable(true);
        MainFragment.rbTimeline.setClickable(true);

        // All four action panels are hidden, whichever one was shown by a tap or a hold.
        rlOpenCar.setVisibility(View.INVISIBLE);
        rlLockCar.setVisibility(View.INVISIBLE);
        rlDoubleFlash.setVisibility(View.INVISIBLE);
        rlAirCondition.setVisibility(View.INVISIBLE);


    }

    /**
     * Finds the air views in the header and wires all four command buttons to this fragment's
     * click, touch and long-press handlers.
     */
    private void initCarInfoView() {
        // The request starts before the air views are looked up; its callback writes to
        // tvAirStatus and ivAirStatus, so it relies on running after this method returns.
        getLastAirStatus();

        ivAirStatus = (ImageView) llCarInfo.findViewById(R.id.iv_air_bus);
        tvAirStatus = (TextView) llCarInfo.findViewById(R.id.tv_air_bus);
        tvAirTemp = (TextView) llCarInfo.findViewById(R.id.tv_air_temp);

        ivLockDoorWaitCircle = (ImageView) llCarInfo.findViewById(R.id.iv_wait_circle1_bus);
        ivOpenDoorWaitCircle = (ImageView) llCarInfo.findViewById(R.id.iv_wait_circle1_open);
        ivDoubleFlashWaitCircle = (ImageView) llCarInfo.findViewById(R.id.iv_wait_circle1_flash);
        ivAirWaitCircle = (ImageView) llCarInfo.findViewById(R.id.iv_wait_circle1_air);


        // Each button gets three listeners: onTouch tracks the hold, onLongClick starts it, and
        // onClick handles short taps.
        RelativeLayout rlLockDoor = (RelativeLayout) llCarInfo
                .findViewById(R.id.ll_lock_door_bus);
        rlLockDoor.setOnClickListener(this);
        rlLockDoor.setOnTouchListener(this);

        rlLockDoor.setOnLongClickListener(this);

        RelativeLayout rlUnlockDoor = (RelativeLayout) llCarInfo
                .findViewById(R.id.ll_open_door);
        rlUnlockDoor.setOnClickListener(this);
        rlUnlockDoor.setOnTouchListener(this);

        rlUnlockDoor.setOnLongClickListener(this);
        rlUnlockDoor.setFocusable(true);
        rlUnlockDoor.setEnabled(true);

        RelativeLayout rlDoubleFlash = (RelativeLayout) llCarInfo
                .findViewById(R.id.ll_flash_bus);
        rlDoubleFlash.setOnClickListener(this);
        rlDoubleFlash.setOnTouchListener(this);
        rlDoubleFlash.setOnLongClickListener(this);

        RelativeLayout rlAirCondition = (RelativeLayout) llCarInfo
                .findViewById(R.id.ll_air_bus);
        rlAirCondition.setOnClickListener(this);
        rlAirCondition.setOnTouchListener(this);
        rlAirCondition.setOnLongClickListener(this);

    }

    /**
     * Called from every status answer. It sizes the dots, switches between the pager and the
     * no-car panel, and then rebuilds the pager pages.
     */
    private void initMyPagerView(final boolean hasData, boolean isRefresh) {

        // Sizes are scaled from a 1080 px design. At 720 px the ratio is 0.666667, giving newWidth
        // (int)11.33 = 11 and padding (int)6.00 = 6; at 1080 px they are 17 and 9.
        width = getActivity().getResources().getDisplayMetrics().widthPixels;
        newWidth = (int) (divideWidth(width, 1080, 6) * 17);
        padding = (int) (divideWidth(width, 1080, 6) * 9);

        mViewpager = (ViewPager) llCarInfo.findViewById(R.id.viewPager);
        layoutDots = (LinearLayout) llCarInfo.findViewById(R.id.dotLayout);

        // A vehicle id stored as the text "null" means no car is bound; the pager is then hidden
        // and a tappable panel leads to AddCarActivity.
        if(BaileysApplication.getBaileysApplication().getLoginUser().getVid().equals("null")) {
            mViewpager.setVisibility(View.GONE);
            layoutDots.setVisibility(View.GONE);

            RelativeLayout rlNoBindCar = (RelativeLayout) llCarInfo.findViewById(R.id.pre_bg_business);
            RelativeLayout rlClock = (RelativeLayout) rlNoBindCar.findViewById(R.id.rl_clock);
            RelativeLayout rlNoData = (RelativeLayout) rlNoBindCar.findViewById(R.id.rl_no_data);
            RelativeLayout rlNoCar = (RelativeLayout) rlNoBindCar.findViewById(R.id.rl_no_car);
            rlClock.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
            rlNoCar.setVisibility(View.VISIBLE);
            rlNoCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.goToActivity(getActivity(), AddCarActivity.class);
                }
            });
        }
        else{
            mViewpager.setVisibility(View.VISIBLE);
            layoutDots.setVisibility(View.VISIBLE);
        }

        mViewpager.addOnPageChangeListener(this);
        // Dots are built only once; later refreshes reuse them, so the dot row does not grow.
        if (!initDot) {
            initDots();
        }

        // Touching the pager removes the pending carousel message, stopping auto-advance;
        // returning false still lets the pager handle the swipe.
        mViewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHandler.removeMessages(SET_AIR_CONDITION);
                return false;
            }
        });

        // The pages are built whether or not the car is bound, with placeholders when hasData is
        // false.
        initViewPager(hasData, isRefresh);

    }

    /**
     * 提供(相对)精确的除法运算。当发生除不尽的情况时，由retainValue参数指 定精度，以后的数字四舍五入。
     *
     * @param screenWidth 被除数
     * @param picWidth    除数
     * @param retainValue 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public double divideWidth(int screenWidth, int picWidth, int retainValue) {
        // Converts through Double.toString, so 720 becomes "720.0" before the BigDecimal division;
        // rounds half-up to retainValue places.
        BigDecimal b1 = new BigDecimal(Double.toString(screenWidth));
        BigDecimal b2 = new BigDecimal(Double.toString(picWidth));
        return b1.divide(b2, retainValue, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Guards initDots so that it runs once per fragment instance.
     */
    boolean initDot = false;

    /**
     * Creates one square ImageView per page in layoutDots, marks the first as current, and fills
     * mDots for setCurrentDot.
     */
    private void initDots() {
        initDot = true;
        mDots = new ImageView[mImageRes.length];
        for (int i = 0; i < mImageRes.length; i++) {
            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newWidth, newWidth);
            lp.leftMargin = padding;
            lp.rightMargin = padding;
            lp.topMargin = padding;
            lp.bottomMargin = padding;
            iv.setLayoutParams(lp);
            if (BaileysApplication.isBusinessCar)
                iv.setImageResource(R.mipmap.nav_default);
            else
                iv.setImageResource(R.mipmap.dot_selected);
            layoutDots.addView(iv);
            mDots[i] = iv;
        }
        // Page 0 is shown first, so its dot starts marked.
        if (BaileysApplication.isBusinessCar)
            mDots[0].setImageResource(R.mipmap.nav_selected);
        else
            mDots[0].setImageResource(R.mipmap.dot_normal);
    }

    /**
     * Builds two rows of page views, each with one view per layout in mImageRes. Each page is
     * inflated separately per row, so no view is shared between rows, and the adapter receives
     * both rows.
     */
    private void initViewPager(boolean hasData, boolean isRefresh) {
        RelativeLayout[][] mLayouts = new RelativeLayout[2][];
        mLayouts[0] = new RelativeLayout[mImageRes.length];
        mLayouts[1] = new RelativeLayout[mImageRes.length];

        for (int i = 0; i < mLayouts.length; i++) {
            for (int j = 0; j < mLayouts[i].length; j++) {
                // The electricity page (normal or business) shows the readings; every other layout
                // in mImageRes is treated as the doors-and-windows page.
                RelativeLayout linearLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(this.mImageRes[j], null);
                if (mImageRes[j] == R.layout.electricity_view_pager
                        || mImageRes[j] == R.layout.electricity_view_pager_business) {

                    TextView tvUpdateTime =
                            (TextView) linearLayout.findViewById(R.id.tv_update_time);
                    TextView tvTemperture =
                            (TextView) linearLayout.findViewById(R.id.tv_temperture);
                    TextView tvSpeed =
                            (TextView) linearLayout.findViewById(R.id.tv_speed);
                    TextView tvLastChargeTime =
                            (TextView) linearLayout.findViewById(R.id.tv_last_charge_time);
                    TextView tvCanDriveMile =
                            (TextView) linearLayout.findViewById(R.id.tv_can_drive_mile);
                    TextView tvRestElec =
                            (TextView) linearLayout.findViewById(R.id.tv_rest_elec_num);
                    RelativeLayout rlClock =
                            (RelativeLayout) linearLayout.findViewById(R.id.rl_clock);
                    RelativeLayout rlNoData =
                            (RelativeLayout) linearLayout.findViewById(R.id.rl_no_data);
                    RelativeLayout layout =
                            (RelativeLayout) linearLayout.findViewById(R.id.rl_no_car);
                    TextView view =
                            (TextView) linearLayout.findViewById(R.id.tv_bind_car);
                    ImageView ivPointer = (ImageView) linearLayout.findViewById(R.id.iv_pointer);

                    // Without data, the gauge block is hidden and the no-data block is shown in
                    // its place.
                    if (!hasData) {
                        rlClock.setVisibility(View.GONE);
                        rlNoData.setVisibility(View.VISIBLE);

                    } else {
                        // Timestamps from carInfo go through NetWorkUtil.time2String before
                        // display.
                        tvUpdateTime.setText("更新时间：" + NetWorkUtil.getInstance().
                                time2String(carInfo.getDataUpdatedTime()));
                        tvTemperture.setText(carInfo.getTemperture() + "℃");
                        tvLastChargeTime.setText("上次充电时间：" +
                                NetWorkUtil.getInstance().time2String(carInfo.getLastChargeTime()));
                        tvSpeed.setText(carInfo.getSpeed() + "km/h");
                        tvCanDriveMile.setText("可续航里程：" + carInfo.getDrvMile() + "公里");
                        // The percentage is truncated, not rounded: a soc of "57.8" is shown as
                        // 57%.
                        tvRestElec.setText(Double.valueOf(carInfo.getSoc()).intValue() + "%");

                        double soc = Double.valueOf(carInfo.getSoc());
                        // Five bands pick the text color: up to 20, above 20 to 40, above 40 to
                        // 60, above 60 to 80, and above 80.
                        if (soc <= 20) {
                            tvRestElec.setTextColor(Color.parseColor("#A90505"));
                        } else if (soc > 20 && soc <= 40) {
                            tvRestElec.setTextColor(Color.parseColor("#FF6B00"));
                        } else if (soc > 40 && soc <= 60) {
                            tvRestElec.setTextColor(Color.parseColor("#FFD800"));
                        } else if (soc > 60 && soc <= 80) {
                            tvRestElec.setTextColor(Color.parseColor("#C1F909"));
                        } else if (soc > 80) {
                            tvRestElec.setTextColor(Color.parseColor("#1AE025"));
                        }
                        float f = (float) (2.4 * soc - 120);
                        // The pointer sweeps a half circle in proportion to charge: soc 50 gives
                        // 180 × 50 / 100 = 90 degrees, and soc 100 gives 180.
                        float angle = (float) (180 * soc / 100.0);
                        RotateAnimation animation = new RotateAnimation(0, angle,
                                RotateAnimation.RELATIVE_TO_SELF, 0.9f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(1000);
                        animation.setFillAfter(true);
                        animation.setFillBefore(false);
                        animation.setFillEnabled(true);
                        // The pointer is turned through its image matrix around a point 5 px in
                        // from the bitmap's right edge, at half its height.
                        Bitmap bitmap = ((BitmapDrawable) ivPointer.getDrawable()).getBitmap();
                        Matrix matrix = ivPointer.getImageMatrix();
                        matrix.setRotate(angle, bitmap.getWidth() - 5, bitmap.getHeight() / 2);
                        ivPointer.setImageMatrix(matrix);
                    }
                } else {
                    TextView tvAirPager =
                            (TextView) linearLayout.findViewById(R.id.tv_air_status_viewpager);
                    TextView tvRightDoorPager =
                            (TextView) linearLayout.findViewById(R.id.tv_right_door);
                    TextView tvLeftDoorPager =
                            (TextView) linearLayout.findViewById(R.id.tv_left_door);
                    TextView tvRightWindowPager =
                            (TextView) linearLayout.findViewById(R.id.tv_right_window);
                    TextView tvLeftWindowPager =
                            (TextView) linearLayout.findViewById(R.id.tv_left_window);
                    TextView tvBackCarPager =
                            (TextView) linearLayout.findViewById(R.id.tv_back_car_status);
                    TextView tvNoCarStatusPager =
                            (TextView) linearLayout.findViewById(R.id.tv_no_car_status);


                    if (!hasData) {
                        tvAirPager.setVisibility(View.GONE);
                        tvRightDoorPager.setVisibility(View.GONE);
                        tvLeftDoorPager.setVisibility(View.GONE);
                        tvRightWindowPager.setVisibility(View.GONE);
                        tvLeftWindowPager.setVisibility(View.GONE);
                        tvBackCarPager.setVisibility(View.GONE);

                        tvNoCarStatusPager.setVisibility(View.VISIBLE);
                        if (BaileysApplication.isBusinessCar) {
                            LinearLayout llAirStatus =
                                    (LinearLayout) linearLayout.findViewById(R.id.ll_air_status);
                            llAirStatus.setVisibility(View.GONE);
                        }

                    } else {
                        // Lock status 0 shows both doors as locked; any other value shows them as
                        // unlocked.
                        if (carInfo.getLockStatus() == 0) {
                            tvRightDoorPager.setText("右车门：已锁");
                            tvLeftDoorPager.setText("左车门：已锁");
                        } else {
                            tvRightDoorPager.setText("右车门：未锁");
                            tvLeftDoorPager.setText("左车门：未锁");
                        }

                        // The air line on this page is filled only for non-business cars; on
                        // business cars, it is simply hidden when there is no data.
                        if (!BaileysApplication.isBusinessCar) {
                            if (carInfo.getAirConStatus() == 0) {
                                tvAirPager.setText("空调：关闭");
                            } else {
                                tvAirPager.setText("空调：打开");
                            }
                        }

                    }

                }
                // Row i, column j holds the view for layout mImageRes[j].
                mLayouts[i][j] = linearLayout;
            }
        }

        // A new adapter on every build replaces the old pages, and the pager returns to page 0
        // with its dot marked.
        ViewPagerAdapter mViewPagerAdp = new ViewPagerAdapter(mLayouts, mImageRes);
        mViewpager.setAdapter(mViewPagerAdp);
        mViewPagerAdp.notifyDataSetChanged();
        mViewpager.setCurrentItem(0);
        setCurrentDot(0);
        // Only the first load starts the carousel; refreshes skip this, so they do not queue a
        // second auto-advance loop.
        if (!isRefresh)
            mHandler.sendEmptyMessageDelayed(SET_AIR_CONDITION, delay);
        // Closes the progress dialog on every path that reaches here, including the failure and
        // error paths of getCarInfo.
        cp.dismiss();
    }

    /**
     * Overrides dispatchMessage, so these cases run for every message on this handler.
     * SET_AIR_CONDITION advances the pager by one page and schedules itself again 5 seconds later.
     */
    public Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case SET_AIR_CONDITION:
                    // Moving to index + 1 relies on the adapter and onPageSelected mapping larger
                    // positions back onto the pages.
                    int index = mViewpager.getCurrentItem();// 获得当前页卡的下标

                    mViewpager.setCurrentItem(index + 1);

                    mHandler.sendEmptyMessageDelayed(SET_AIR_CONDITION, delay);
                    break;
                case OPEN_DOOR:
                    mHandler.sendEmptyMessageDelayed(OPEN_DOOR, 5000);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Runs on the thread that creates the fragment. Each message refetches the status quietly and
     * then schedules the next refresh.
     */
    private Handler updateHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // isRefresh true avoids restarting the carousel; isUpdate true avoids a
                    // progress dialog.
                    getCarInfo(true, true);
                    updateHandler.sendEmptyMessageDelayed(0, update_delay);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Maps any pager position onto a dot: with 2 pages, position 3 marks dot 1.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentDot(position % mImageRes.length);
    }

    /**
     * 下标改变时实现轮播图的跟随
     *
     * @param currentPosition
     */
    private void setCurrentDot(int currentPosition) {
        // Exactly one dot gets the current image. The non-business style marks the current dot
        // with dot_normal and the others with dot_selected.
        for (int i = 0; i < mDots.length; i++) {
            if (i == currentPosition) {
                if (BaileysApplication.isBusinessCar)
                    mDots[i].setImageResource(R.mipmap.nav_selected);
                else
                    mDots[i].setImageResource(R.mipmap.dot_normal);
            } else {
                if (BaileysApplication.isBusinessCar)
                    mDots[i].setImageResource(R.mipmap.nav_default);
                else
                    mDots[i].setImageResource(R.mipmap.dot_selected);
            }
        }
    }

    /**
     * Result code 200 from the air settings screen carries the chosen temperature and mode. These
     * update currentTemp and currentMode so the next visit opens with them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            switch (requestCode) {
                case SET_AIR:
                    if (data != null) {
                        Bundle bundle = data.getExtras(); // data为B中回传的Intent
                        int temp = bundle.getInt("temp");
                        int mode = bundle.getInt("mode");
                        currentTemp = temp + "";
                        currentMode = mode;
                        String tempStr = temp + "℃";

                        // This local tvAirTemp is the tv_air_bus label, which is the same view as
                        // the field tvAirStatus, not the field tvAirTemp.
                        ImageView ivAirState = (ImageView) llCarInfo.findViewById(R.id.iv_air_bus);
                        TextView tvAirTemp = (TextView) llCarInfo.findViewById(R.id.tv_air_bus);
                        tvAirTemp.setText("空调\n" + tempStr);
                        if (mode == 1) {// 制热
                            ivAirState.setBackgroundResource(R.mipmap.icon_air_fire_business);
                        } else {// 制冷
                            ivAirState.setBackgroundResource(R.mipmap.icon_snow_big_business);
                        }
                        ToastUtil.getInstance().showToast(getActivity(), "设置成功");
                    }
                    break;
            }
        }
    }

    /**
     * airOpen decides the direction. When open, it sends close; otherwise, it sends open with the
     * mode and temperature saved in preferences.
     */
    private void closeOrOpenAirCondition() {
        ivAirWaitCircle.setVisibility(View.VISIBLE);
        ivAirWaitCircle.startAnimation(operatingAnim);
        if (airOpen) {
            NetHelper.getInstance().closeAirCondition(new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    ToastUtil.getInstance().showToast(getActivity(),
                            response.getString("rspDesc"));
                    ivAirWaitCircle.setVisibility(View.INVISIBLE);
                    ivAirWaitCircle.clearAnimation();
                    // Any successful close response marks the air as off, whatever its rspCode.
                    airOpen = false;
                    tvAirTemp.setVisibility(View.GONE);
                    tvAirStatus.setText("开空调");
                    ivAirStatus.setBackgroundResource(R.mipmap.icon_air);
                }

                @Override
                public void onFailure(VolleyError error) {
                    ToastUtil.getInstance().showToast(getActivity(),
                            error.toString());
                    ivAirWaitCircle.setVisibility(View.INVISIBLE);
                    ivAirWaitCircle.clearAnimation();
                }
            });

        } else {
            // Reads the saved settings, with defaults of mode 1 and 26 degrees when nothing has
            // been stored.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("setAirCondition", Context.MODE_PRIVATE);
            final int airMode = sharedPreferences.getInt("mode", 1);
            final int temps = sharedPreferences.getInt("temp", 26);
            NetHelper.getInstance().openAirCondition("" + temps, "" + airMode, new ResponseCallback() {

                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    int rspCode = response.getInt("rspCode");
                    ivAirWaitCircle.setVisibility(View.INVISIBLE);
                    ivAirWaitCircle.clearAnimation();
                    // Only rspCode 0 switches the button to its on state; other codes show the
                    // server's text and leave airOpen false.
                    if (rspCode == 0) {
                        airOpen = true;
                        tvAirTemp.setVisibility(View.VISIBLE);
                        tvAirTemp.setText(temps + "℃");
                        tvAirStatus.setText("关空调");
                        if (airMode == 1) {
                            ivAirStatus.setBackgroundResource(R.mipmap.icon_fire_org);
                        } else {
                            ivAirStatus.setBackgroundResource(R.mipmap.icon_snow_org);
                        }
                    } else {
                        ToastUtil.getInstance().showToast(getActivity(),
                                response.getString("rspDesc"));
                    }

                }

                @Override
                public void onFailure(VolleyError error) {
                    ivAirWaitCircle.setVisibility(View.INVISIBLE);
                    ivAirWaitCircle.clearAnimation();
                }
            });
        }
    }

    /**
     * Seeds the air state from the server's last known status; on failure, the defaults remain.
     */
    private void getLastAirStatus() {
        NetHelper.getInstance().lastAirConditionStatus(new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                int rspCode = response.getInt("rspCode");
                if (rspCode == 0) {// 获取空调状态成功
                    JSONObject jsonObject = response.getJSONObject("data");
                    onOffStatus = jsonObject.getInt("onOffStatus");
                    lastTemp = jsonObject.getString("param_temp");
                    lastMode = jsonObject.getInt("mode");
                    currentTemp = lastTemp;
                    currentMode = lastMode;
                    // Only status 3 is treated as on. Any other value sets airOpen to false and
                    // leaves the button text as it was.
                    if (onOffStatus == 3) {
                        airOpen = true;
                        tvAirStatus.setText("关空调");
                        if (lastMode == 1) {
                            ivAirStatus.setBackgroundResource(R.mipmap.icon_fire_org);
                        } else {
                            ivAirStatus.setBackgroundResource(R.mipmap.icon_snow_org);
                        }
                    } else {
                        airOpen = false;
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }

    /**
     * A short tap either shows the hint for the held command or opens the air settings screen. It
     * first checks network and a bound car.
     */
    @Override
    public void onClick(View v) {
        if (!UIHelper.isNetworkAvailable(getActivity())) {
            ToastUtil.getInstance().showToast(getActivity(), "请检查网络连接");
        } else if(BaileysApplication.getBaileysApplication().getLoginUser().getVid().equals("null")){
            ToastUtil.getInstance().showToast(getActivity(), "请先绑定车辆");
        }else {
            // A long press is followed by a click on release, because onLongClick returns false;
            // this flag suppresses that click.
            if (!isLongPress) {
                switch (v.getId()) {
                    case R.id.ll_lock_door_bus:
                        rlLockCar.setVisibility(View.VISIBLE);
                        // 锁车
                        ToastUtil.getInstance().showToast(getActivity(), "长按可以关车门");
                        break;
                    case R.id.ll_open_door:
                        rlOpenCar.setVisibility(View.VISIBLE);
                        // 开车
                        ToastUtil.getInstance().showToast(getActivity(), "长按可以开车门");
                        break;
                    case R.id.ll_flash_bus:
                        rlDoubleFlash.setVisibility(View.VISIBLE);
                        // 寻车
                        ToastUtil.getInstance().showToast(getActivity(), "长按可以寻车");
                        break;
                    case R.id.ll_air_bus:
                        // The business flag picks which settings screen opens; both receive the
                        // same extras and the SET_AIR request code.
                        Intent intent2Air = new Intent();
                        if (BaileysApplication.isBusinessCar)
                            intent2Air.setClass(getActivity(), BusinessCarSetAirConditionActivity.class);
                        else
                            intent2Air.setClass(getActivity(), SetAirConditionActivity.class);

                        intent2Air.putExtra("type", SET_AIR);
                        intent2Air.putExtra("airOpen", airOpen);
                        intent2Air.putExtra("currentTemp", currentTemp);
                        intent2Air.putExtra("currentMode", currentMode);
                        startActivityForResult(intent2Air, SET_AIR);
                        break;
                }
            }
        }
    }

    /**
     * isLongPress is set by onLongClick and cleared on each ACTION_DOWN in onTouch.
     */
    private boolean isLongPress = false;
    private int CLICK_TIME_LONG = 500;// 设置一个超过多少毫秒为长按的时间
    private long beginTime = 0;

    /**
     * Starts a hold. It checks network, checks for a bound vehicle id (null or the text "null"
     * both count as unbound) and checks for a known location, then shows the mask and arms the
     * command for its button.
     */
    @Override
    public boolean onLongClick(View v) {

        if (!UIHelper.isNetworkAvailable(getActivity())) {
            ToastUtil.getInstance().showToast(getActivity(), "请检查网络连接");
        } else if (LoginCache.getLoginInfo(getActivity()).getVid() == null ||
                LoginCache.getLoginInfo(getActivity()).getVid().equals("null")) {
            ToastUtil.getInstance().showToast(getActivity(), "请先绑定车辆");
        } else {
            // 长按
            if (NetHelper.location == null) {
                ToastUtil.getInstance().showToast(getActivity(), "无法获取您的位置，请打开定位");
            }else {
                // Set before showMask, so the release in onTouch knows to call hideMask.
                isLongPress = true;
                // 遮罩出现
                showMask();
                // showMask has already disabled the list; this repeats it.
                xlvCarInfo.setEnabled(false);
                switch (v.getId()) {
                    case R.id.ll_lock_door_bus:
                        rlLockCar.setVisibility(View.VISIBLE);
                        setAnimListener(CLOSE_DOOR);
                        break;
                    case R.id.ll_open_door:
                        rlOpenCar.setVisibility(View.VISIBLE);
                        setAnimListener(OPEN_DOOR);
                        break;
                    case R.id.ll_flash_bus:
                        rlDoubleFlash.setVisibility(View.VISIBLE);
                        setAnimListener(OPEN_DOUBLE_FLASH);
                        break;
                    case R.id.ll_air_bus:
                        rlAirCondition.setVisibility(View.VISIBLE);
                        setAnimListener(SET_AIR_CONDITION);
                        break;
                }
            }
        }
        // Returning false lets the click follow on release, where isLongPress stops it.
        return false;
    }

    /**
     * Tracks one press on a command button and always returns false, so click and long-press
     * detection still run.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Stopping the parent from intercepting keeps the list from taking the gesture as a scroll
        // or pull-to-refresh during the hold.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isLongPress = false;
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Releasing during a hold calls hideMask; if the slide had not ended, its listener is
        // removed, so no command is sent.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isLongPress)
                hideMask();
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    /**
     * Shows the spinner, sends the door request with argument 0, and hides the spinner in either
     * callback while showing the server's text or the error.
     */
    public void openDoor() {
        // 车门打开
        ivOpenDoorWaitCircle.setVisibility(View.VISIBLE);
        ivOpenDoorWaitCircle.startAnimation(operatingAnim);
        // Argument 0 is the open request here; closeDoor sends 1 through the same call.
        NetHelper.getInstance().openOrCloseDoor(0, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                ivOpenDoorWaitCircle.setVisibility(View.INVISIBLE);
                ivOpenDoorWaitCircle.clearAnimation();
                ToastUtil.getInstance().showToast(getActivity(),
                        response.getString("rspDesc"));
            }

            @Override
            public void onFailure(VolleyError error) {
                ivOpenDoorWaitCircle.setVisibility(View.INVISIBLE);
                ivOpenDoorWaitCircle.clearAnimation();
                ToastUtil.getInstance().showToast(getActivity(),
                        error.toString());
            }
        });
    }

    /**
     * Same flow as openDoor, but with the lock button's spinner and argument 1.
     */
    public void closeDoor() {
        ivLockDoorWaitCircle.setVisibility(View.VISIBLE);
        ivLockDoorWaitCircle.startAnimation(operatingAnim);
        NetHelper.getInstance().openOrCloseDoor(1, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                ivLockDoorWaitCircle.setVisibility(View.INVISIBLE);
                ivLockDoorWaitCircle.clearAnimation();
                ToastUtil.getInstance().showToast(getActivity(),
                        response.getString("rspDesc"));
            }

            @Override
            public void onFailure(VolleyError error) {
                ivLockDoorWaitCircle.setVisibility(View.INVISIBLE);
                ivLockDoorWaitCircle.clearAnimation();
                ToastUtil.getInstance().showToast(getActivity(),
                        error.toString());
            }

        });
    }

    /**
     * Sends the hazard flash request with the same spinner handling as the door commands.
     */
    public void openDoubleFlash() {
        ivDoubleFlashWaitCircle.setVisibility(View.VISIBLE);
        ivDoubleFlashWaitCircle.startAnimation(operatingAnim);
        NetHelper.getInstance().openOrCloseDoubleFlash(
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response)
                            throws JSONException {
                        ivDoubleFlashWaitCircle.setVisibility(View.INVISIBLE);
                        ivDoubleFlashWaitCircle.clearAnimation();
                        // rspCode 0 shows a fixed confirmation; any other code shows the server's
                        // rspDesc.
                        if (response.getInt("rspCode") == 0) {
                            ToastUtil.getInstance().showToast(getActivity(),
                                    "双闪灯已打开");
                        } else {
                            String message = response
                                    .getString("rspDesc");
                            ToastUtil.getInstance().showToast(getActivity(),
                                    message);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        ivDoubleFlashWaitCircle.setVisibility(View.INVISIBLE);
                        ivDoubleFlashWaitCircle.clearAnimation();
                        ToastUtil.getInstance().showToast(getActivity(),
                                error.toString());
                    }
                });

    }

    /**
     * A manual pull shows the dialog (isUpdate false) but does not restart the carousel (isRefresh
     * true).
     */
    @Override
    public void onRefresh() {
        getCarInfo(true, false);
        // The pull indicator is stopped right after the request is sent, not when the answer
        // arrives.
        xlvCarInfo.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Desc:包装类
     */

    private static class ViewWrapper {
        /**
         * Gives ObjectAnimator a "width" property to animate on llCarProgress by writing its
         * layout width.
         */
        private View mTarget;

        public ViewWrapper(View animationView) {
            mTarget = animationView;
        }

        /**
         * ObjectAnimator.ofInt with one target value reads the starting width through this getter.
         */
        public int getWidth() {
            return mTarget.getLayoutParams().width;
        }

        /**
         * Changing layout params alone does not resize the view; requestLayout makes the new width
         * take effect.
         */
        public void setWidth(int width) {
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }
    }

    /**
     * Clears pending carousel and refresh messages so neither loop runs after the fragment is
     * destroyed, then drops both handlers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        updateHandler.removeCallbacksAndMessages(null);
        updateHandler = null;
    }
}
