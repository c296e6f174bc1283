/*
 * Logs in, opens the timeline tab and waits until its list has an adapter and the week score has
 * left "--". Only then is the default time zone set to Asia/Shanghai, and `@After` restores it.
 * The tests read the week summary, build rows through the adapter (including reusing a row view)
 * and drag the list with synthetic touches to refresh it, online and offline. They also click the
 * summary, with and without a car. `weekTime` recomputes the expected drive time from the first
 * three drives in the list, so the expected value follows the data the server returned.
 */
package com.privator.baileys.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.timeline.DriveAnalyseActivity;
import com.privator.baileys.bean.ParkingLogItem;
import com.privator.baileys.view.refresh.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Job 24: the timeline tab's week summary, the drive rows with route pictures, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineFragmentTest {

    private MainActivity main;
    private XListView list;

    private final TimeZone zone = TimeZone.getDefault();

    /** Then the phone moves to China's time zone, where durations read as clock times would be 8 hours off. */
    @Before
    public void openTimelineTab() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment.rbTimeline.performClick();
        Screens.idleFor(100);
        list = (XListView) main.findViewById(R.id.xlv_timeLine);
        // A score other than "--" shows the week summary has been filled, not just the list.
        Screens.waitFor(() -> list.getAdapter() != null && !"--".equals(text(R.id.driveAnalyseScore)));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private List<String> rowTexts(View row) {
        List<String> texts = new ArrayList<>();
        Screens.texts(row, texts);
        return texts;
    }

    @Test
    public void showsThisWeekAndOneRowPerDriveWithItsPicture() {
        // data.txt, this week: 18 + 31 + 9 km, 4 bad-driving events (100 - 4 * 4)
        assertEquals("84", text(R.id.driveAnalyseScore));
        assertEquals("58km", text(R.id.mileage));
        assertEquals(weekTime(), text(R.id.driveTimeLength));
        ListAdapter adapter = list.getAdapter();

        assertEquals(10 + 2, adapter.getCount());   // ten drives between the header and the footer
        // Row 6: drive 4 of data.txt, 26 km in 45 minutes, with a route picture
        ParkingLogItem drive = (ParkingLogItem) adapter.getItem(6);
        View row = adapter.getView(6, null, list);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        // The date and both clock times are formatted here in the Shanghai zone set in `@Before`.
        // The 26 km in 45 minutes comes to 34.7 km/h, shown as 34.
        assertEquals(Arrays.asList(new SimpleDateFormat("MM月dd日").format(drive.driveFromTime),
                clock.format(drive.driveFromTime), clock.format(drive.stopFromTime), "26km", "34km/h", "11.7元"),
                rowTexts(row));
        ImageView picture = (ImageView) row.findViewById(R.id.driveImage);
        // The route picture loads after the row is built, so the test waits for its drawable.
        Screens.waitFor(() -> picture.getDrawable() != null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.drivePathLayout).getVisibility());
    }

    @Test
    public void aRowWithoutPictureHidesItAndItsReusedViewShowsTheNextOne() {
        ListAdapter adapter = list.getAdapter();
        // A `convertView` of null makes the adapter inflate a new row.
        View row = adapter.getView(4, null, list);   // drive 6: no picture
        assertEquals(View.GONE, row.findViewById(R.id.drivePathLayout).getVisibility());
        // Handing the same row back as `convertView` checks that the adapter shows the picture
        // area again and does not keep the earlier GONE.
        adapter.getView(6, row, list);                // drive 4 reuses the row
        assertEquals(View.VISIBLE, row.findViewById(R.id.drivePathLayout).getVisibility());
    }

    /** The time driven this week, by the three newest drives in the list. */
    private String weekTime() {
        // Each drive's milliseconds are cut to whole minutes before summing. Example: 45 + 80 + 20
        // = 145 minutes gives "02小时25分".
        long minutes = 0;
        // Positions 1 to 3 skip the header at 0.
        for (int i = 1; i <= 3; i++) {
            minutes += ((ParkingLogItem) list.getAdapter().getItem(i)).driveTime / 60000;
        }
        return String.format("%02d小时%02d分", minutes / 60, minutes % 60);
    }

    private void pullDown() {
        // Every event shares the down time `t`. The finger goes down at y=50 and drags to 450, 400
        // pixels in all, before release.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 450, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 450, 0));
        // Right after release, the header row must show the refreshing text.
        assertEquals(Arrays.asList("正在刷新..."), rowTexts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void pullingDownReloadsAndStopsAlsoWhenOffline() {
        ListAdapter before = list.getAdapter();
        // Offline, the refresh must still end and return the header to its idle text, while
        // keeping the very same adapter.
        Screens.offline();
        pullDown();
        Screens.waitFor(() -> rowTexts(list.getAdapter().getView(0, null, list)).equals(Arrays.asList("下拉刷新")));
        assertEquals(before, list.getAdapter());
        Screens.startServer();
        pullDown();
        // Online, the refresh ends with a new adapter. Comparing by reference tells it apart from
        // the old one.
        Screens.waitFor(() -> list.getAdapter() != before
                && rowTexts(list.getAdapter().getView(0, null, list)).equals(Arrays.asList("下拉刷新")));
        // Ten drives plus header and footer, as before the reload.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(weekTime(), text(R.id.driveTimeLength));
    }

    @Test
    public void tappingTheSummaryOpensTheAnalysisWithTheWeek() {
        main.findViewById(R.id.dataAnalyse).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // If no analysis screen was started, `intent` ends null and the assertions below fail.
        while (intent != null && !intent.getComponent().getClassName().equals(DriveAnalyseActivity.class.getName())) {
            intent = shadowOf(main).getNextStartedActivity();   // skips the first-visit gesture check
        }
        // The extras carry the same score and distance the summary shows.
        assertEquals(84, intent.getIntExtra("weeklyScore", -1));
        assertEquals(58, intent.getIntExtra("weeklyDriveDistance", -1));
    }

    @Test
    public void tappingTheSummaryWithoutCarSaysSo() {
        // The vid is set to "null" after the tab has loaded, so only the click sees a user without
        // a car.
        BaileysApplication.getBaileysApplication().getLoginUser().setVid("null");
        main.findViewById(R.id.dataAnalyse).performClick();
        assertEquals("您还未绑定车辆", ShadowToast.getTextOfLatestToast());
    }
}
