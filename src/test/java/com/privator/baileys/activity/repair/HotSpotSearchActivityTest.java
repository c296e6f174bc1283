package com.privator.baileys.activity.repair;

import static com.privator.baileys.fragment.MapFragmentTest.points;
import static com.privator.baileys.fragment.MapFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.map.MapRoutePlanActivity;
import com.privator.baileys.fragment.MapFragmentTest;
import com.privator.baileys.view.CustomTitleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.List;

/** Job 19: the charging points nearest the car, the next page, the map mode and going to one. */
@RunWith(RobolectricTestRunner.class)
public class HotSpotSearchActivityTest {

    @Test
    public void listLoadsMoreShowsAPagePerPointAndGoes() {
        MainActivity main = MapFragmentTest.mapTab();
        ShadowLocationManager locations = shadowOf(main.getSystemService(LocationManager.class));
        int listening = locations.getLocationUpdateListeners().size();
        main.findViewById(R.id.iv_charge).performClick();
        ActivityController<HotSpotSearchActivity> screen =
                Robolectric.buildActivity(HotSpotSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        HotSpotSearchActivity activity = screen.get();
        List<List<String>> rows = rows(activity, 5);
        assertEquals(Arrays.asList("1.王府井充电站", "东城区王府井大街200号地下二层", "604米", "去这里"), rows.get(0));
        assertEquals("5.德胜门充电站", rows.get(4).get(0));

        // 查看更多 loads page 2 (the last two points), numbered on; an empty page hides it.
        ListView list = activity.findViewById(R.id.xlv_hot_spot);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        View more = ((ViewGroup) footer).getChildAt(0);
        // A page that fails to load stops the spinner, and is asked for again the next time.
        Screens.offline();
        more.performClick();
        Screens.waitFor(() -> Screens.texts(footer).equals(Arrays.asList("查看更多")));
        Screens.startServer();
        more.performClick();
        rows = rows(activity, 7);
        assertEquals("6.三里屯充电站 5.0公里", rows.get(5).get(0) + " " + rows.get(5).get(2));
        assertEquals("7.望京超级充电站", rows.get(6).get(0));
        more.performClick();
        Screens.waitFor(() -> more.getVisibility() == View.GONE);

        // Map mode: a page per point; turning to a page centres the map on its point.
        CustomTitleLayout.ivRight.performClick();
        MapView map = activity.findViewById(R.id.map_hot_spot);
        ViewPager pager = activity.findViewById(R.id.vp_map);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(7, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        MapStatus status = map.getMap().getMapStatus();
        assertEquals("39.9125,116.418", status.target.latitude + "," + status.target.longitude);

        // Go plans the route from the phone to the point.
        points(list).getView(0, null, list).findViewById(R.id.tv_goto).performClick();
        Intent go = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapRoutePlanActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("39.9087 39.9163 116.4108 0.6", go.getStringExtra("startLatitude") + " "
                + go.getStringExtra("endLatitude") + " " + go.getStringExtra("endLongitude") + " " + go.getStringExtra("mDis"));

        // One location client follows the phone while the screen is open, through every page.
        assertEquals(listening + 1, locations.getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        assertEquals(listening, locations.getLocationUpdateListeners().size());
    }

}
