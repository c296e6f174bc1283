/*
 * Runs the vehicle check that is opened from the repair tab. In the first test, the check is
 * cancelled before it gets an answer and again midway, then run to the end, where the score, the
 * service reminder and the result list are checked. A reused row view must show only its own row's
 * text, and the reminder row opens the store search with a type and coordinates. The other tests
 * cover a failed check that succeeds on a rerun once the server is back, and the poor-signal
 * screen that opens instead when there is no network.
 */
package com.privator.baileys.activity.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.fragment.RepairFragmentTest;
import com.privator.baileys.volley.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Jobs 22 and 23: the vehicle check from the repair tab, its results, and the poor-signal screen offline. */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row's view fresh, with no view to reuse, and collects its texts.
     */
    private static List<String> row(ListView list, int position) {
        return Screens.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void checkCancelsRunsAgainReachesTheScoreAndListsFaultsFirst() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        MainActivity main = RepairFragmentTest.repairTab();
        main.findViewById(R.id.textview_gotocheck).performClick();
        // The queue starts again only after the first click.
        RequestManager.httpsQueue.stop(); // the answer waits for the cancel
        CheckActivity check = (CheckActivity) Screens.next(main);
        ProgressBar progress = check.findViewById(R.id.progressbar_check);
        TextView button = check.findViewById(R.id.checkBtn);

        // The check is already running when the screen opens, so this click cancels it.
        button.performClick();
        RequestManager.httpsQueue.start();
        Screens.waitFor(() -> button.getText().toString().equals("重新体检"));
        assertEquals("体检已取消，未发现问题", text(check, R.id.findProblem));
        // Starts again; the next click comes only after progress moves, so this cancel happens
        // midway.
        button.performClick();

        Screens.waitFor(() -> progress.getProgress() > 0);
        button.performClick();
        Screens.waitFor(() -> button.getText().toString().equals("重新体检"));
        assertEquals("体检已取消，未发现问题", text(check, R.id.findProblem));

        // The third run is left to finish; while it runs the button offers cancel.
        button.performClick();
        assertEquals("取消", button.getText().toString());
        // The demo car has faults in three classes, 22 points off, and 7 months without service
        // (7 points off 保养): each found one counts up.
        for (int found = 1; found <= 4; found++) {
            String problems = "发现" + found + "个问题";
            Screens.waitFor(() -> text(check, R.id.findProblem).equals(problems));
        }
        // 100 minus 22 for the three fault classes and 7 for the missed service gives 71.
        assertEquals("71", text(check, R.id.checkScore));
        assertEquals("汽车已经7个月没保养了", text(check, R.id.serviceDelayPeriodText));
        assertEquals(100, progress.getProgress());
        assertEquals("查看详情", button.getText().toString());

        button.performClick();
        CheckResultActivity result = (CheckResultActivity) Screens.next(check);
        ListView list = result.findViewById(R.id.checkResultList);
        ListAdapter rows = list.getAdapter();
        // The service reminder comes first, then the three fault classes, then the normal ones.
        assertEquals(Arrays.asList("爱车已经7个月没保养了", "去保养"), row(list, 0));
        assertEquals(Arrays.asList("动力电池", "8分", "电池单体温差偏大"), row(list, 1));
        assertEquals(Arrays.asList("轮胎胎压", "9分", "左前轮胎压偏低", "右后轮胎压偏低"), row(list, 2));
        assertEquals(Arrays.asList("灯光系统", "5分", "右侧近光灯不亮"), row(list, 3));
        assertEquals(4 + 13, rows.getCount()); // the reminder, three fault classes, 13 normal ones
        for (int i = 4; i < rows.getCount(); i++) {
            assertEquals("正常", row(list, i).get(1));
        }
        // Scrolled, a row's view is reused for another: it shows that row's details only.
        View reused = rows.getView(4, null, list);
        // The view built for a normal row is reused for row 3 and then row 2, and each time it
        // shows only that row's scores and faults.
        assertEquals(Arrays.asList("灯光系统", "5分", "右侧近光灯不亮"), Screens.texts(rows.getView(3, reused, list)));
        assertEquals(Arrays.asList("轮胎胎压", "9分", "左前轮胎压偏低", "右后轮胎压偏低"), Screens.texts(rows.getView(2, reused, list)));

        // Tapping the reminder opens the store search, and the start is waited for because it may
        // come later.
        list.performItemClick(rows.getView(0, null, list), 0, 0);
        Screens.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        Intent stores = shadowOf(result).getNextStartedActivity();
        assertEquals(HotSpotSearchActivity.class.getName(), stores.getComponent().getClassName());
        // Type 2, with latitude and longitude passed as strings.
        assertEquals(2, stores.getIntExtra("type", -1));
        assertEquals("39.9151", stores.getStringExtra("latitude"));
        assertEquals("116.4039", stores.getStringExtra("longitude"));
    }

    @Test
    public void aFailedCheckSaysSoAndRunsAgain() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        MainActivity main = RepairFragmentTest.repairTab();
        // Offline before the click, so the check that opens fails.
        Screens.offline();
        main.findViewById(R.id.textview_gotocheck).performClick();
        CheckActivity check = (CheckActivity) Screens.next(main);
        TextView button = check.findViewById(R.id.checkBtn);
        Screens.waitFor(() -> button.getText().toString().equals("重新体检"));
        assertEquals("体检失败，请稍后再试", text(check, R.id.findProblem));
        // With the server back, the rerun begins finding problems.
        Screens.startServer();
        button.performClick();
        Screens.waitFor(() -> text(check, R.id.findProblem).equals("发现1个问题"));
    }

    @Test
    public void withoutNetworkTheCheckOpensThePoorSignalScreen() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        MainActivity main = RepairFragmentTest.repairTab();
        // With no active network, the poor-signal screen opens instead of the check, and its
        // button finishes it.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.findViewById(R.id.textview_gotocheck).performClick();
        PoorSignalActivity poor = (PoorSignalActivity) Screens.next(main);
        poor.findViewById(R.id.poorSignalBtn).performClick();
        assertTrue(poor.isFinishing());
    }
}
