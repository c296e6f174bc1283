/*
 * Checks DriveAnalyseActivity, which is opened with a score and distance in its intent after
 * logging in as the demo account. Every test starts by waiting for the week pager's adapter,
 * because the weekly data arrive from the server after setup. One test walks the four week pages
 * with the two buttons. On each page it checks the date range, the four event counts, the pager
 * position, which button is disabled at each end and the comparison sentence. The other test steps
 * to a past week and opens the record screen to check the savings derived from that week.
 */
package com.privator.baileys.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.tools.TimeHelper;
import com.privator.baileys.view.BarChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 25: four weeks of drive analysis, a bar chart each, previous/next within bounds, the verdict. */
@RunWith(RobolectricTestRunner.class)
public class DriveAnalyseActivityTest {

    /**
     * Rebuilt by open() before each test, so neither test sees pages moved by the other.
     */
    private DriveAnalyseActivity analyse;
    private ViewPager pager;

    @Before
    public void open() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        // Only weeklyScore is asserted later: it is shown as "84" here and carried on to the
        // record screen.
        Intent intent = new Intent().putExtra("weeklyScore", 84).putExtra("weeklyDriveDistance", 58);
        analyse = Robolectric.buildActivity(DriveAnalyseActivity.class, intent).setup().get();
        pager = (ViewPager) analyse.findViewById(R.id.viewPager);
        // Without this wait the adapter is still null and the page count assertion would throw.
        Screens.waitFor(() -> pager.getAdapter() != null);
    }

    private String text(int id) {
        return ((TextView) analyse.findViewById(id)).getText().toString();
    }

    /** The shown week's dates and its four bad-driving counts. */
    private void assertWeek(int weeksBack, String... counts) {
        // The pager index equals the number of weeks back, so index 3 is the oldest week and index
        // 0 the current one. For example, weeksBack 1 gives last week's Monday and Sunday joined
        // by "-".
        assertEquals(TimeHelper.getPreAndNextMonday(-weeksBack, "MM月dd日") + "-"
                + TimeHelper.getPreAndNextSunday(-weeksBack, "MM月dd日"), text(R.id.driveAnalyseTime));
        // Counts are compared in a fixed order: sharp turns, sharp brakes, sharp accelerations,
        // speeding.
        assertEquals(Arrays.asList(counts), Arrays.asList(text(R.id.sharpTurnTv), text(R.id.sharpBrakeTv),
                text(R.id.sharpAccelerateTv), text(R.id.speedingTv)));
        assertEquals(weeksBack, pager.getCurrentItem());
    }

    private void click(int id) {
        analyse.findViewById(id).performClick();
        // One second of idle time lets the page scroll and the labels update before the caller
        // asserts.
        Screens.idleFor(1000);
    }

    @Test
    public void movesThroughFourWeeksWithinBoundsAndComparesEachWithTheWeekBefore() {
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof BarChartView);
        assertEquals("84", text(R.id.driveAnalyseScore));
        // Opens on the oldest week (data.txt, three weeks back: drives 9 and 10)
        assertWeek(3, "3", "3", "2", "1");
        // At index 3 nextBtn is disabled; lastBtn moves the pager toward index 0 and nextBtn moves
        // it back toward older weeks.
        assertFalse(analyse.findViewById(R.id.nextBtn).isEnabled());
        click(R.id.lastBtn);
        assertWeek(2, "1", "1", "1", "0");
        assertEquals("恭喜，驾驶行为比上周有进步哦", text(R.id.performanceText));   // 3 events against 9
        click(R.id.lastBtn);
        assertWeek(1, "3", "3", "2", "2");
        assertEquals("啊哦，驾驶行为比起上周退步了", text(R.id.performanceText));   // 10 against 3
        click(R.id.lastBtn);
        click(R.id.lastBtn);
        assertWeek(0, "1", "1", "1", "1");
        // At index 0 lastBtn is disabled, so the four pages are the whole range.
        assertFalse(analyse.findViewById(R.id.lastBtn).isEnabled());
        click(R.id.nextBtn);
        // Going back to index 1 shows the same counts as before, so each page keeps its own week's
        // data.
        assertWeek(1, "3", "3", "2", "2");
    }

    @Test
    public void showRecordGetsTheShownWeeksSavings() {
        // Two clicks from the opening page at index 3 land on index 1.
        click(R.id.lastBtn);
        click(R.id.lastBtn);   // a week back: 26 + 48 + 15 km
        click(R.id.showRecordTv);
        ShowRecordActivity record = (ShowRecordActivity) Screens.next(analyse);
        assertEquals("本周节省了40元", ((TextView) record.findViewById(R.id.saveMoneyTv)).getText().toString());
        assertEquals("减少了16kg碳排放", ((TextView) record.findViewById(R.id.saveCarbonTv)).getText().toString());
        // The score passes unchanged from this screen's intent to the record screen.
        assertEquals("84", ((TextView) record.findViewById(R.id.driveAnalyseScore)).getText().toString());
    }
}
