/*
 * Shows a map with the phone's live position and a marker at the car's position fetched from the
 * server, plus three buttons that open a hotspot search around the car. onActivityCreated
 * configures the map and starts a location client whose listener moves the my-location dot on
 * every fix. It then requests the car's coordinates and wires the buttons. getCarCurentLocation
 * stores the car coordinates in longitude and latitude, and onClick reads them later. MapView
 * lifecycle calls are forwarded, and onDestroy stops the location client.
 */
package com.privator.baileys.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.repair.HotSpotSearchActivity;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements View.OnClickListener {
    View view;

    private MapView mapView;

    private BaiduMap baiduMap;

    /**
     * The car's coordinates from the server response, not the phone's. Both stay 0.0 until a fetch
     * succeeds.
     */
    private double longitude;

    private double latitude;

    public LocationClient locationClient = null;

    BitmapDescriptor mCurrentMarker = null;

    /**
     * Lets only the first location fix move the camera; later fixes just update the dot.
     */
    boolean isFirstLoc = true;

    private Marker mMarkerA;

    /**
     * The car marker icon. onActivityCreated replaces it for business cars before the car position
     * is requested, so the marker uses the matching icon.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_user_car);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (BaileysApplication.isBusinessCar) {
            bdA = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_user_car_business);
        }
        // fragment_map must contain bmapview, and the map is configured before any location or
        // marker data arrives.
        mapView = (MapView) view.findViewById(R.id.bmapview);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(1);
        baiduMap.setMyLocationEnabled(true);
        // 声明LocationClient类
        locationClient = new LocationClient(getActivity().getApplicationContext());
        // 注册监听函数
        locationClient.registerLocationListener(myListener);
        // Options are set before start(), so the client starts with them. myListener is a field
        // initializer, so it already exists when it is registered above.
        setLocationOption();
        locationClient.start();

        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_user_map_loc);
        // Draws the phone's position with icon_user_map_loc. NORMAL mode leaves camera movement to
        // the listener's first-fix animation.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true,
                mCurrentMarker));

        getCarCurentLocation();
        initButton();
    }

    private void initButton() {
        ImageView ivRescue = (ImageView) view.findViewById(R.id.iv_rescue);
        ImageView ivCharge = (ImageView) view.findViewById(R.id.iv_charge);
        ImageView iv4sStore = (ImageView) view.findViewById(R.id.iv_4s_store);
        if (BaileysApplication.isBusinessCar) {
            ivRescue.setBackgroundResource(R.mipmap.icon_rescue_1_business);
            ivCharge.setBackgroundResource(R.mipmap.icon_charge_business);
            iv4sStore.setBackgroundResource(R.mipmap.icon_4s_business);
        }
        ivRescue.setOnClickListener(this);
        ivCharge.setOnClickListener(this);
        iv4sStore.setOnClickListener(this);
    }

    private void getCarCurentLocation() {
        NetHelper.getInstance().getCarLocation(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Only rspCode 0 adds a marker. Any other code shows no message and leaves
                // longitude and latitude as they were, which is 0.0 before any success.
                int rspCode = response.getInt("rspCode");
                if ( rspCode == 0) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // The coordinates arrive as strings and are parsed with Double.valueOf. Note
                    // that LatLng takes latitude first.
                    longitude = Double.valueOf(jsonObject.getString("longitude"));
                    latitude = Double.valueOf(jsonObject.getString("latitude"));
                    LatLng llA = new LatLng(latitude, longitude);
                    MarkerOptions ooA = new MarkerOptions().position(llA).icon(bdA)
                            .zIndex(9).draggable(true);
                    mMarkerA = (Marker) baiduMap.addOverlay(ooA);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // Without it the buttons send the car's position as 0.0, so the user is told. This
                // may come after the tab has gone, so the toast takes the application's context.
                ToastUtil.getInstance().showToast(BaileysApplication.getContext(), "无法获取车辆位置");
            }
        });
    }

    private void setLocationOption() {
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
        option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(false); // 返回的定位结果不包含手机机头的方向
        locationClient.setLocOption(option);
    }

    // 定位请求回调接口
    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 接收异步返回的定位结果，参数是BDLocation类型参数
            if (location == null || mapView == null) {
                return;
            }
            // On each fix, which repeats every 5000 ms per the scan span, the dot's position and
            // accuracy radius are replaced. This runs only while mapView is non-null.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                // The zoom of 13 is applied with the first fix only; after that the user's own pan
                // and zoom are kept.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13.0f);
                baiduMap.animateMapStatus(u);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * MapView must receive the fragment's lifecycle calls. It is nulled here so the location
     * callback returns early. The location client started in onActivityCreated stops here.
     */
    @Override
    public void onDestroy() {
        locationClient.stop();
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_rescue:
                // The three buttons differ only in the type extra: 0 for rescue, 1 for charge and
                // 2 for the 4S store. The coordinates are sent as strings from String.valueOf, so
                // before a successful fetch the search receives "0.0" for both.
                Intent i1 = new Intent(getActivity(), HotSpotSearchActivity.class);
                i1.putExtra("type", 0);
                i1.putExtra("longitude", String.valueOf(longitude));
                i1.putExtra("latitude", String.valueOf(latitude));
                startActivity(i1);
                break;
            case R.id.iv_charge:
                Intent i2 = new Intent(getActivity(), HotSpotSearchActivity.class);
                i2.putExtra("type", 1);
                i2.putExtra("longitude", String.valueOf(longitude));
                i2.putExtra("latitude", String.valueOf(latitude));
                startActivity(i2);
                break;
            case R.id.iv_4s_store:
                Intent i3 = new Intent(getActivity(), HotSpotSearchActivity.class);
                i3.putExtra("type", 2);
                i3.putExtra("longitude", String.valueOf(longitude));
                i3.putExtra("latitude", String.valueOf(latitude));
                startActivity(i3);
                break;
        }
    }
}
