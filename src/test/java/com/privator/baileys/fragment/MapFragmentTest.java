/*
 * Holds helpers that HotSpotSearchActivityTest also uses. mapTab() logs in, sets the phone's
 * last-known GPS fix, opens MainActivity, switches to the map tab and waits until the map has an
 * overlay. points() unwraps the list's header and footer adapter, and rows() waits for an exact
 * number of points and gathers each row's texts. The test checks that the map centres on the phone
 * and that its first overlay is the car's marker. It also checks that each of the three buttons
 * opens a list whose title and nearest point match.
 */
package com.privator.baileys.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.repair.HotSpotSearchActivity;
import com.privator.baileys.view.CustomTitleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** Job 18: the map tab shows the phone and the car; its buttons list the points nearest the car. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /** The phone's position; the stand-in's demo car stands at 39.9151, 116.4039. */
    public static final double PHONE_LAT = 39.9087, PHONE_LNG = 116.3975;

    /** Logs in as the demo account, sets the phone's position and opens the map tab. */
    public static MainActivity mapTab() {
        // Logging in first lets the main screen load the demo car, whose marker the wait below
        // depends on.
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(PHONE_LAT);
        phone.setLongitude(PHONE_LNG);
        // The fix is set before the main screen is built, so the map's first location read finds
        // it.
        shadowOf(BaileysApplication.getContext().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment.rbMap.performClick();
        // A non-empty overlay list means the car marker has been added, and the test reads it at
        // index 0.
        Screens.waitFor(() -> main.findViewById(R.id.bmapview) != null
                && !((MapView) main.findViewById(R.id.bmapview)).getMap().getOverlays().isEmpty());
        return main;
    }

    public static ListAdapter points(ListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter because of its header and footer.
        // The wrapped adapter counts only the points, so the count in rows() excludes the footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Waits for the list to hold count points and returns each row's texts. */
    public static List<List<String>> rows(HotSpotSearchActivity activity, int count) {
        ListView list = activity.findViewById(R.id.xlv_hot_spot);
        // Waits for an exact count: five for the first page, then seven after the next page loads.
        Screens.waitFor(() -> list.getAdapter() != null && points(list).getCount() == count);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(new ArrayList<>());
            // A null convert view makes each row a fresh view, so every row's texts are read on
            // their own.
            Screens.texts(points(list).getView(i, null, list), rows.get(i));
        }
        return rows;
    }

    @Test
    public void mapShowsPhoneAndCarAndEachButtonListsItsNearestPoints() {
        MainActivity main = mapTab();
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapview)).getMap();
        // A delta of 0 requires the coordinates to reach the map unchanged.
        assertEquals(PHONE_LNG, map.getLocationData().longitude, 0);
        assertEquals(PHONE_LAT, map.getMapStatus().target.latitude, 0);
        Marker car = (Marker) map.getOverlays().get(0);
        assertEquals("39.9151,116.4039", car.getPosition().latitude + "," + car.getPosition().longitude);

        int[] buttons = {R.id.iv_rescue, R.id.iv_charge, R.id.iv_4s_store};
        // Each string joins the list screen's title, the first row's name and its distance, which
        // is the row's third text.
        String[] lists = {"救援 1.东城道路救援站 1.7公里", "充电站 1.王府井充电站 604米", "4S店 1.东城新能源4S店 3.8公里"};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click starts a new list screen, and Screens.next builds it from the started
            // intent.
            HotSpotSearchActivity list = (HotSpotSearchActivity) Screens.next(main);
            List<String> nearest = rows(list, 5).get(0);
            assertEquals(lists[i], CustomTitleLayout.tvName.getText() + " " + nearest.get(0) + " " + nearest.get(2));
        }
    }

    @Test
    public void leavingTheMainScreenStopsTheMapsLocationUpdates() {
        Screens.login(Screens.DEMO_MOBILE, Screens.DEMO_PASSWORD);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLocationManager locations = shadowOf(main.get().getSystemService(LocationManager.class));
        // Other parts of the main screen may already listen, so the count is taken as a baseline.
        int listening = locations.getLocationUpdateListeners().size();
        MainFragment.rbMap.performClick();
        // A short idle time lets the map tab register its listener before counting.
        Screens.idleFor(100);
        assertEquals(listening + 1, locations.getLocationUpdateListeners().size());
        main.pause().stop().destroy();
        // Destroying the screen must remove exactly the one listener that the map tab added.
        assertEquals(listening, locations.getLocationUpdateListeners().size());
    }
}
