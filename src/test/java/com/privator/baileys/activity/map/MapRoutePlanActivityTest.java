/*
 * Opens the route-plan screen towards one fixed charging point with a chosen trip length, and
 * checks the map overlays, the range tip and the navigation choices. routeTo builds the intent the
 * way the charging list does, starting from the phone position in MapFragmentTest, and returns
 * once the tip text is in. The reported range is 186.0 km, so a 0.6 km trip counts as enough while
 * a 200.0 km trip asks to charge first.
 */
package com.privator.baileys.activity.map;

import static com.privator.baileys.fragment.MapFragmentTest.PHONE_LAT;
import static com.privator.baileys.fragment.MapFragmentTest.PHONE_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.Screens;
import com.privator.baileys.activity.repair.HotSpotSearchActivity;
import com.privator.baileys.fragment.MapFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: the route from the phone to a charging point, the range tip and the navigation apps. */
@RunWith(RobolectricTestRunner.class)
public class MapRoutePlanActivityTest {

    /** Opens the route to 王府井充电站 as the list's go does, km away, once the range tip is in. */
    private MapRoutePlanActivity routeTo(String km) {
        MapFragmentTest.mapTab();
        Intent intent = new Intent(BaileysApplication.getContext(), MapRoutePlanActivity.class)
                .putExtra("startLatitude", "" + PHONE_LAT).putExtra("startLongitude", "" + PHONE_LNG)
                .putExtra("endLatitude", "39.9163").putExtra("endLongitude", "116.4108")
                .putExtra("place", "1.王府井充电站").putExtra("mDis", km).putExtra("distance", km + "公里");
        MapRoutePlanActivity activity = Robolectric.buildActivity(MapRoutePlanActivity.class, intent).setup().get();
        // The range arrives asynchronously, so the tip is waited on rather than read at once.
        Screens.waitFor(() -> text(activity, R.id.tv_tip).contains("续航里程为"));
        return activity;
    }

    private static String text(MapRoutePlanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void routeRunsFromPhoneToPointRangeIsEnoughAndNavigationAppsAreMissing() {
        MapRoutePlanActivity activity = routeTo("0.6");
        BaiduMap map = ((MapView) activity.findViewById(R.id.map_route)).getMap();
        // Overlays come in this order: the route line, then the start marker at the phone, then
        // the end marker at the point.
        assertTrue(map.getOverlays().get(0) instanceof Polyline);
        assertEquals(PHONE_LAT, ((Marker) map.getOverlays().get(1)).getPosition().latitude, 0);
        assertEquals(39.9163, ((Marker) map.getOverlays().get(2)).getPosition().latitude, 0);
        assertEquals("1.王府井充电站 0.6公里", text(activity, R.id.tv_place) + " " + text(activity, R.id.tv_time_distance));
        assertEquals("目前爱车可续航里程为186.0公里，电量充足", text(activity, R.id.tv_tip));
        // With enough range the find-charge link stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_find_charge).getVisibility());

        // Navigation: neither the Baidu nor the Gaode map app is installed.
        activity.findViewById(R.id.tv_guide).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tv_baidu).performClick();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(install).getMessage().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted before the started intent is read.
        Screens.idleFor(0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The choice dialog is still usable; the missing second app is reported by a custom toast
        // rather than an install prompt.
        choice.findViewById(R.id.tv_gaode).performClick();
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("没有安装高德地图", ((TextView) toast.findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void rangeShorterThanTheWaySuggestsChargingAndListsChargingPoints() {
        MapRoutePlanActivity activity = routeTo("200.0");
        assertEquals("目前爱车可续航里程为186.0公里，建议先充电", text(activity, R.id.tv_tip));
        activity.findViewById(R.id.tv_find_charge).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotSpotSearchActivity.class.getName(), list.getComponent().getClassName());
        // The list opens with type 1 and the phone position as strings, so the search is centred
        // on the phone.
        assertEquals("1 " + PHONE_LAT + " " + PHONE_LNG, list.getIntExtra("type", -1) + " "
                + list.getStringExtra("latitude") + " " + list.getStringExtra("longitude"));
    }
}
