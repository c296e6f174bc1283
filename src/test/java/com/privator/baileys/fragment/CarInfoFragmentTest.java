/*
 * Tests the car tab of MainActivity against the local server. open() sets the location providers,
 * logs in and waits until the status pages or a toast appear; helpers read the pages' texts and
 * the custom toast view. command() long-presses a button and checks the 4-second overlay, then
 * waits for the waiting circle to hide and for the server's toast. refreshShows() pulls the list
 * down to reload the status. The tests cover the shown status, an answer arriving after the screen
 * is gone, cancelled and completed commands, air-con on and off, the position and network checks,
 * and an account with no car.
 */
package com.privator.baileys.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.personalcenter.AddCarActivity;
import com.privator.baileys.view.refresh.XListView;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Jobs 13 and 14: the car tab's status pages and its remote commands. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoFragmentTest {

    /** The stand-in's second account, whose car is fully charged (data.txt). */
    private static final String FULL_MOBILE = "13800000001";

    /**
     * Each open() replaces this with a new main screen, and every helper reads whichever screen
     * was opened last.
     */
    private MainActivity main;

    /** Logs in and opens the main screen, with or without a phone position. */
    private void open(String mobile, String password, boolean positionFix) {
        ShadowLocationManager locations = shadowOf(BaileysApplication.getContext().getSystemService(LocationManager.class));
        // With the network provider off, only the GPS last-known fix decides whether a position
        // exists.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (positionFix) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(39.9151);
            here.setLongitude(116.4039);
            locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        }
        Screens.login(mobile, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A toast ends the wait for an account with no car; a door-lock text ends it once the
        // pages have loaded.
        Screens.waitFor(() -> toast() != null || pages().toString().contains("左车门：已") || pages().toString().contains("左车门：未"));
    }

    private List<String> pages() {
        List<String> texts = new ArrayList<>();
        Screens.texts(main.findViewById(R.id.viewPager), texts);
        return texts;
    }

    private String toast() {
        // The toast uses a custom view, so its text is read from tv_toast. The result is null when
        // no toast was shown since the last reset.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** Pulls the list down and waits for the reloaded pages to show the text. */
    private void refreshShows(String text) {
        XListView list = (XListView) main.findViewById(R.id.xlv_car_info);
        // Down at y 100, a move to 500 and up there: a 400-pixel pull that reloads the list.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500, 0));
        Screens.waitFor(() -> pages().contains(text));
    }

    /** Long-presses the button, lets the 4 s overlay run and waits for the server's answer. */
    private void command(int button, int waitCircle, String answer) {
        // Clearing the last toast keeps an earlier answer from satisfying this command's wait.
        ShadowToast.reset();
        long pressed = SystemClock.uptimeMillis();
        main.findViewById(button).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_mask).getVisibility());
        // While the overlay is up the waiting circle is still hidden, so nothing has been sent
        // yet.
        assertEquals(View.INVISIBLE, main.findViewById(waitCircle).getVisibility());
        Screens.idleFor(1); // Robolectric runs the overlay's animation frames at once, moving the clock on
        assertEquals(View.GONE, main.findViewById(R.id.rl_mask).getVisibility());
        // At least 4000 ms of clock must have passed, which shows the overlay ran its full length
        // before hiding.
        assertTrue(SystemClock.uptimeMillis() - pressed >= 4000);
        // The circle shows while the request is in flight and hides again once the answer is
        // handled.
        Screens.waitFor(() -> main.findViewById(waitCircle).getVisibility() == View.INVISIBLE);
        // A null answer skips the toast wait, as when the air-con is turned on.
        if (answer != null) {
            Screens.waitFor(() -> answer.equals(toast()));
        }
    }

    @Test
    public void carTabShowsTheCarsState() {
        open(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD, true);
        List<String> texts = pages();
        // Timestamps must look like yyyy-MM-dd HH:mm:ss.
        String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        assertTrue(texts.toString(), texts.contains("78%") && texts.contains("可续航里程：186公里")
                && texts.contains("0km/h") && texts.contains("24℃")
                && texts.stream().anyMatch(t -> t.matches("更新时间：" + time))
                && texts.stream().anyMatch(t -> t.matches("上次充电时间：" + time))
                && (texts.contains("空调：关闭") || texts.contains("空调：打开")));
        // The second account's car reports 100%.
        open(FULL_MOBILE, Screens.DEMO_PASSWORD, true);
        assertTrue(pages().toString(), pages().contains("100%"));
    }

    @Test
    public void anAnswerAfterLeavingTheMainScreenIsDropped() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        boolean[] answered = {false};
        // The flag turns true once the loadMain request finishes, and |= keeps it true.
        RequestManager.httpsQueue.addRequestFinishedListener(request -> answered[0] |= request.getUrl().endsWith("/vehicle/loadMain"));
        // With the queue stopped, the request made during setup stays pending until the screen is
        // destroyed. The test then passes only if handling that late answer does not throw.
        RequestManager.httpsQueue.stop(); // the answer waits until the screen is gone
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        RequestManager.httpsQueue.start();
        Screens.waitFor(() -> answered[0]);
    }

    @Test
    public void longPressLocksUnlocksAndFlashes() {
        open(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD, true);
        View lock = main.findViewById(R.id.ll_lock_door_bus);
        // With the choreographer paused, the overlay no longer runs all its frames at once, so the
        // finger can lift at 1.5 s.
        ShadowChoreographer.setPaused(true); // frames at their own pace, so the press can end at 1.5 s
        lock.performLongClick();
        Screens.idleFor(1500);
        // Lifting before the 4 seconds are up cancels the command.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowChoreographer.setPaused(false);
        Screens.idleFor(5000);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_wait_circle1_bus).getVisibility()); // nothing sent
        command(R.id.ll_lock_door_bus, R.id.iv_wait_circle1_bus, "车门已上锁");
        refreshShows("左车门：已锁");
        command(R.id.ll_open_door, R.id.iv_wait_circle1_open, "车门已解锁");
        refreshShows("左车门：未锁");
        command(R.id.ll_flash_bus, R.id.iv_wait_circle1_flash, "双闪灯已打开");
    }

    @Test
    public void longPressTurnsTheAirConOnAndOff() {
        open(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD, true);
        TextView label = (TextView) main.findViewById(R.id.tv_air_bus);
        TextView temperature = (TextView) main.findViewById(R.id.tv_air_temp);
        command(R.id.ll_air_bus, R.id.iv_wait_circle1_air, null);
        assertEquals("关空调", label.getText().toString());
        assertEquals("26℃", temperature.getText().toString());
        assertEquals(View.VISIBLE, temperature.getVisibility());
        refreshShows("空调：打开");
        open(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD, true); // a new car tab learns the air-con is on
        TextView reopened = (TextView) main.findViewById(R.id.tv_air_bus);
        Screens.waitFor(() -> "关空调".equals(reopened.getText().toString()));
        command(R.id.ll_air_bus, R.id.iv_wait_circle1_air, "空调已关闭");
        assertEquals("开空调", reopened.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_air_temp).getVisibility());
        refreshShows("空调：关闭");
    }

    @Test
    public void shortPressHintsAndLongPressNeedsPositionAndNetwork() {
        // No position fix here, so the long press fails the position check.
        open(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD, false);
        View lock = main.findViewById(R.id.ll_lock_door_bus);
        lock.performClick();
        assertEquals("长按可以关车门", toast());
        lock.performLongClick();
        assertEquals("无法获取您的位置，请打开定位", toast());
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With neither network nor position, the network message is shown, so the network is
        // checked before the position.
        lock.performLongClick();
        assertEquals("请检查网络连接", toast());
        Screens.idleFor(5000);
        // A refused long press leaves neither the overlay nor the waiting circle showing.
        assertEquals(View.GONE, main.findViewById(R.id.rl_mask).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_wait_circle1_bus).getVisibility());
    }

    @Test
    public void userWithoutCarSeesAddCarEntry() {
        // The random eight-digit suffix after 136 makes a number that is unlikely to be registered
        // already.
        String mobile = String.format("136%08d", new Random().nextInt(100000000));
        Screens.Answer callback = new Screens.Answer();
        Screens.startServer();
        String code = Screens.smsCode(mobile, () -> NetHelper.getInstance().getVerificationCode(mobile, callback));
        Screens.waitFor(() -> callback.response != null);
        // Clearing the response makes the next wait wait for the registration's own answer.
        callback.response = null;
        NetHelper.getInstance().registerUser(mobile, "abc123", code, callback);
        Screens.waitFor(() -> callback.response != null);
        open(mobile, "abc123", true);
        assertEquals("请先绑定车辆", toast());
        // An account with no car gets no status pages.
        assertEquals(View.GONE, main.findViewById(R.id.viewPager).getVisibility());
        ShadowToast.reset();
        main.findViewById(R.id.ll_flash_bus).performLongClick();
        // Commands are refused with the same message before anything is sent.
        assertEquals("请先绑定车辆", toast());
        main.findViewById(R.id.rl_no_car).performClick();
        assertEquals(AddCarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
