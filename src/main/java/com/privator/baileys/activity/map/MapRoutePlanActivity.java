/*
 * Shows a driving route between two points on a Baidu map and offers a hand-off to an external
 * navigation app. onCreate parses coordinates and distances from string extras, and initView
 * starts an asynchronous driving search. Its result, in onGetDrivingRouteResult, draws the first
 * route, fits the view and pins a popup with the place name at the destination. The popup's guide
 * link opens a dialog that launches either the Baidu Map app or another installed navigation app.
 * When the cached user has a vehicle, the remaining range is fetched and compared with the trip
 * distance to suggest charging, with a link that searches charging points near the start.
 */
package com.privator.baileys.activity.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.privator.baileys.R;
import com.privator.baileys.activity.repair.HotSpotSearchActivity;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.view.dialog.CustomMapDialog;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapRoutePlanActivity extends Activity implements OnGetRoutePlanResultListener, View.OnClickListener {
    MapView mMapView = null;
    BaiduMap mBaidumap = null;
    // 路线规划
    RoutePlanSearch mSearch;
    // 路线
    RouteLine route = null;
    /**
     * Holds the overlay drawn for the current route; it is set in onGetDrivingRouteResult.
     */
    OverlayManager routeOverlay = null;
    // 定义浮动窗口布局
    LinearLayout llPop;

    // 起终点经纬度
    Double endLatitude, endLongitude, startLatitude, startLongitude;
    Double mDist;// 充电站到目的地的距离
    // 充电站名称
    String storeName, distance;
    ImageView ivClose;
    RelativeLayout rlTips;
    TextView tvTips, tvDistance, tvFindCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_route_plan);
        // Double.valueOf throws for a missing or non-numeric extra, so all five numeric extras
        // must arrive as decimal strings.
        startLatitude = Double.valueOf(getIntent().getStringExtra("startLatitude"));
        startLongitude = Double.valueOf(getIntent().getStringExtra("startLongitude"));
        endLatitude = Double.valueOf(getIntent().getStringExtra("endLatitude"));
        endLongitude = Double.valueOf(getIntent().getStringExtra("endLongitude"));
        storeName = getIntent().getStringExtra("place");
        // distance is display text shown unchanged, while mDis is the number used for the range
        // check.
        distance = getIntent().getStringExtra("distance");
        mDist = Double.valueOf(getIntent().getStringExtra("mDis"));
        initView();
    }

    private void initView() {
        // The title is set through CustomTitleLayout's static tvName field.
        CustomTitleLayout.tvName.setText("路径规划");

        mMapView = (MapView) findViewById(R.id.map_route);
        mBaidumap = mMapView.getMap();

        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // The listener is set before drivingSearch so the result has a target; results arrive
        // later in onGetDrivingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(this);
        PlanNode stNode = PlanNode.withLocation(new LatLng(startLatitude, startLongitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(endLatitude, endLongitude));
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));

        // Inflated with no parent and never added to the layout; it is only handed to the map as
        // an InfoWindow once a route arrives.
        llPop = (LinearLayout) getLayoutInflater().inflate(R.layout.map_pop_layout, null);
        TextView tvGuide = (TextView) llPop.findViewById(R.id.tv_guide);
        TextView tvPlace = (TextView) llPop.findViewById(R.id.tv_place);
        tvPlace.setText(storeName);
        tvGuide.setOnClickListener(this);

        ivClose = (ImageView) findViewById(R.id.iv_close);
        rlTips = (RelativeLayout) findViewById(R.id.rl_tips);
        rlTips.setOnClickListener(this);
        tvTips = (TextView) findViewById(R.id.tv_tip);
        tvFindCharge = (TextView) findViewById(R.id.tv_find_charge);
        tvFindCharge.setOnClickListener(this);
        tvDistance = (TextView) findViewById(R.id.tv_time_distance);
        tvDistance.setText(distance);
        ivClose.setOnClickListener(this);

        // Needs a cached login, because getLoginInfo's result is dereferenced. A vid that is null
        // or the text "null" counts as no vehicle, which hides the tips bar and skips the range
        // request.
        String vid = LoginCache.getLoginInfo(this).getVid();
        if (vid != null && !vid.equals("null")) {
            getVehiclePower();

        } else {
            rlTips.setVisibility(View.GONE);

        }
    }

    public void getVehiclePower() {
        NetHelper.getInstance().vehiclePower(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // On a nonzero rspCode the tip text stays as the layout set it.
                if (response.getInt("rspCode") == 0) {

                    Double power = Double.valueOf(response.getJSONObject("data").getString("drvMile"));
                    // Example: drvMile "80" with mDist 120 gives 80 < 120, so charging is
                    // suggested and the find-charge link shows; equal values count as enough
                    // range.
                    if (power < mDist) {
                        tvTips.setText("目前爱车可续航里程为" + power + "公里，建议先充电");
                        tvFindCharge.setVisibility(View.VISIBLE);
                    } else {
                        tvTips.setText("目前爱车可续航里程为" + power + "公里，电量充足");
                        tvFindCharge.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                ToastUtil.getInstance().showToast(MapRoutePlanActivity.this, error.toString());
            }
        });
    }

    public void showDialog() {
        // Offered when opening the Baidu Map app fails; confirming sends the user to get the
        // latest version of that app.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(MapRoutePlanActivity.this);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
    }

    // 公交换乘结果获取回调
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    // 形成自定义dialog
    private void showMapChoiceDialog() {
        // The dialog reports the user's choice through its ClickListenerInterface callbacks.
        final CustomMapDialog dialog = new CustomMapDialog(this);
        dialog.show();

        dialog.setClicklistener(new CustomMapDialog.ClickListenerInterface() {

            @Override
            public void Baidu() {

                // Passes both the start and end points to the Baidu Map app's driving route.
                LatLng ptStart = new LatLng(startLatitude, startLongitude);
                LatLng ptEnd = new LatLng(endLatitude, endLongitude);
                RouteParaOption para = new RouteParaOption().startPoint(ptStart).endPoint(ptEnd);
                try {
                    // This throws when that app is missing or too old, and the catch turns it into
                    // the install prompt.
                    BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, MapRoutePlanActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialog();
                }

            }

            @Override
            public void Gaode() {

                // 获取所有手机应用
                List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
                boolean hasGaoDeMap = false;
                // Flag 0 asks only for basic package info, which is enough to compare package
                // names. The loop stops at the first match, and the intent is bound to that
                // package through setPackage and carries only the destination coordinates.
                for (int i = 0; i < pinfo.size(); i++) {
                    if (pinfo.get(i).packageName.equals("com.autonavi.minimap")) {
                        hasGaoDeMap = true;
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse("androidamap://navi?sourceApplication=Baileys&lat=" + endLatitude
                                        + "&lon=" + endLongitude + "&dev=1&style=2"));
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                        break;
                    }
                }

                if (!hasGaoDeMap) {
                    ToastUtil.getInstance().showToast(MapRoutePlanActivity.this, "没有安装高德地图");
                }
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
    }


    // 驾车路线结果获取回调
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // A null result or any error code ends here with a toast, so the branch below sees only
        // successful results.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first of the returned route lines is drawn.
            route = result.getRouteLines().get(0);
            MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
            routeOverlay = overlay;
            // Marker taps on the map go to the route overlay.
            mBaidumap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // zoomToSpan runs after addToMap so the view fits the drawn route.
            overlay.zoomToSpan();
            // A zero y-offset pins the popup directly at the destination point.
            mBaidumap.showInfoWindow(new InfoWindow(llPop, new LatLng(endLatitude, endLongitude), 0));
        }
    }


    /**
     * The standard driving overlay, using the app's own start and end icons.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @SuppressWarnings("deprecation")
        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
        }

        @SuppressWarnings("deprecation")
        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_guide:
                showMapChoiceDialog();
                break;
            case R.id.iv_close:
                rlTips.setVisibility(View.GONE);
                break;
            case R.id.tv_find_charge:
                // The charging search starts from the route's start point, passed as strings, with
                // type set to 1.
                Intent intent = new Intent(this, HotSpotSearchActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("longitude", String.valueOf(startLongitude));
                intent.putExtra("latitude", String.valueOf(startLatitude));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 释放路线规划检索模块
        mSearch.destroy();
        // The MapView gets its onDestroy before the activity's own, the same order used in onPause
        // and onResume.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
