/*
 * Shows nearby places of one kind, chosen by the "type" extra, as a paged and numbered list, and
 * can switch to a Baidu map with numbered markers and a swipeable card pager. onCreate reads the
 * car's coordinates and the type, then getHotSpot fetches page 1 and, on success, builds the list
 * adapter and calls initOverlay, which redraws every marker and starts the location client once.
 * The first location fix stores the user's position and calls getHotSpot again, so the list and
 * markers are rebuilt. onLoadMore appends later pages to the shared list and redraws the markers,
 * and the pager is rebuilt from that list each time map mode is entered.
 */
package com.privator.baileys.activity.repair;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.privator.baileys.activity.map.MapRoutePlanActivity;
import com.privator.baileys.adapter.MapViewAdapter;
import com.privator.baileys.adapter.Stores4sListAdapter;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.StoreInfo;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.view.refresh.XListView;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the XListView listener, so a pull-up on the list calls onLoadMore; onRefresh is never
 * reached because pull refresh is switched off in initView.
 */
public class HotSpotSearchActivity extends BaseActivity implements XListView.IXListViewListener {

    private ViewPager viewPager;
    private MapView mapView;
    private BaiduMap baiduMap;
    private XListView xlvHotSpot;

    /**
     * Sent with every request and picks the title: 0 gives rescue, 1 gives charge, and any other
     * value gives store.
     */
    private int type;
    private Stores4sListAdapter adapter;
    private MapViewAdapter mapViewAdapter;
    private LinearLayout llNoData;
    private LinearLayout llNoNet;
    /**
     * Shared by the list adapter, the map markers, the pager cards and the route buttons; entry i
     * is drawn as marker number i + 1 and shown as pager page i.
     */
    private List<StoreInfo> list = new ArrayList<StoreInfo>();
    /**
     * Last page asked for: getHotSpot resets it to 1, onLoadMore raises it before its request, and
     * a failed page lowers it again.
     */
    int pageNo = 1;
    int pageSize = 5;
    /**
     * False while the list is shown and true while the map and pager are shown; the title button
     * flips it.
     */
    boolean isMap = false;

    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_tab);
    public LocationClient locationClient = null;
    BitmapDescriptor mCurrentMarker = null;
    /**
     * Only the first fix records the user's position and reloads; later fixes just move the
     * location dot.
     */
    boolean isFirstLoc = true; // 是否首次定位

    private Bitmap imgMarker;
    private Bitmap imgTemp;
    /**
     * Size of the marker icon, set in initView; createDrawable makes each numbered marker bitmap
     * exactly this size.
     */
    private int width, height;
    /**
     * Read as strings from the intent; both are sent with every request and used as the route
     * start in the pager cards.
     */
    private String carLat;
    private String carLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_spot_search);

        // getExtras() must not be null here; a missing "type" reads as 0, which selects the rescue
        // title.
        type = getIntent().getExtras().getInt("type");
        carLat = getIntent().getExtras().getString("latitude");
        carLng = getIntent().getExtras().getString("longitude");
        mapView = (MapView) findViewById(R.id.map_hot_spot);
        baiduMap = mapView.getMap();
        getHotSpot();
        initView();

    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_map);
        xlvHotSpot = (XListView) findViewById(R.id.xlv_hot_spot);
        xlvHotSpot.setHeaderBackground(R.color.write);
        llNoData = (LinearLayout) findViewById(R.id.ll_no_data);
        llNoNet = (LinearLayout) findViewById(R.id.ll_no_net);
        // The title text is a static view of CustomTitleLayout, so it is set directly, not through
        // an instance.
        if (type == 0) {
            CustomTitleLayout.tvName.setText(R.string.rescue);
        } else if (type == 1) {
            CustomTitleLayout.tvName.setText(R.string.charge);
        } else {
            CustomTitleLayout.tvName.setText(R.string.store);
        }

        CustomTitleLayout.ivRight.setVisibility(View.VISIBLE);
        // 每次进入到这个页面都是列表模式显示
        if(!BaileysApplication.isBusinessCar) {
            CustomTitleLayout.ivRight.setBackgroundResource(R.mipmap.icon_map_top);
        } else {
            CustomTitleLayout.ivRight.setBackgroundResource(R.mipmap.icon_map_top_business);
        }

        // Toggles between list mode and map mode, swapping the icon to match whether the
        // business-car style is on.
        CustomTitleLayout.ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isMap) { // 切换到地图模式
                    if(!BaileysApplication.isBusinessCar) {
                        CustomTitleLayout.ivRight.setBackgroundResource(R.mipmap.flow);
                    } else {
                        CustomTitleLayout.ivRight.setBackgroundResource(R.mipmap.icon_more_business);
                    }
                    mapView.setVisibility(View.VISIBLE);
                    xlvHotSpot.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    // The pages are built from the list as it is at this moment, so stores loaded
                    // later only show up after switching back to the list and into the map again.
                    mapViewAdapter = new MapViewAdapter(initViewList());
                    viewPager.setAdapter(mapViewAdapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            MapStatusUpdate u;
                            u = MapStatusUpdateFactory
                                    .newLatLngZoom(new LatLng(Double.valueOf(list.get(position).latitude), Double.valueOf(list.get(position).longitude))
                                            , 15);
                            baiduMap.animateMapStatus(u);
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                    isMap = true;
                } else {
                    if(!BaileysApplication.isBusinessCar) {
                        CustomTitleLayout.ivRight.setBackgroundResource(R.mipmap.icon_map_top);
                    } else {
                        CustomTitleLayout.ivRight.setBackgroundResource(R.mipmap.icon_map_top_business);
                    }
                    mapView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    xlvHotSpot.setVisibility(View.VISIBLE);
                    isMap = false;
                }
            }
        });


        // Only pull-up loading is enabled; it drives onLoadMore and paging.
        xlvHotSpot.setPullRefreshEnable(false);
        xlvHotSpot.setPullLoadEnable(true);
        xlvHotSpot.setXListViewListener(this);

        // Starts the map at zoom 14; the first location fix later animates to zoom 15 on the user.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        baiduMap.setMapStatus(msu);
        // Decoded once and reused as the background of every numbered marker.
        imgMarker = BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_tab);
        width = imgMarker.getWidth();
        height = imgMarker.getHeight();

    }

    private void initOverlay() {
        // The markers of the whole list are drawn anew, so the old ones go first.
        baiduMap.clear();
        // Marker numbers are the 1-based list index, matching the "n." prefix on storeName; the
        // third store, for example, gets a marker reading "3".
        for (int i = 0; i < list.size(); i++) {
            StoreInfo storeInfo = list.get(i);
            Double latitude = Double.valueOf(storeInfo.latitude);
            Double longitude = Double.valueOf(storeInfo.longitude);
            LatLng llA = new LatLng(latitude, longitude);
            Drawable drawable = createDrawable(String.valueOf(i + 1));
            // The cast holds because createDrawable always returns a BitmapDrawable.
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmapDrawable.getBitmap());
            MarkerOptions ooA = new MarkerOptions().position(llA).icon(bd)
                    .zIndex(9).draggable(true);
            Marker marker = (Marker) baiduMap.addOverlay(ooA);
        }

        baiduMap.setMyLocationEnabled(true);
        // One location client for the screen, started with the first page and stopped in onDestroy.
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
            locationClient.registerLocationListener(myListener);
            setLocationOption();
            locationClient.start();
        }

        // NORMAL mode shows the user's dot without making the map follow it, so marker and pager
        // animations are not overridden.
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_user_map_loc);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
        baiduMap.setMyLocationConfigeration(config);
    }

    /**
     * 设置定位参数
     */
    private void setLocationOption() {
        // bd09ll coordinates match the map's coordinate system; the 5000 ms scan span makes the
        // listener fire again and again, but only the first fix reloads data.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);
        locationClient.setLocOption(option);
    }

    /**
     * Set from the first location fix and handed to the list adapter; null until then, which is
     * the case for the request made in onCreate.
     */
    private String startLatitude;
    private String startLongitude;

    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Callbacks can arrive with no fix; they are ignored.
            if (location == null || mapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                // 首次定位后记录我的位置并重新请求数据
                startLatitude = "" + location.getLatitude();
                startLongitude = "" + location.getLongitude();
                // Reloads page 1 now that the user's position is known, which also rebuilds the
                // adapter with it.
                getHotSpot();

                MapStatusUpdate u;
                u = MapStatusUpdateFactory
                        .newLatLngZoom(new LatLng(location.getLatitude(), location
                                .getLongitude()), 15.0F);
                baiduMap.animateMapStatus(u);
            }
        }
    };


    private void getHotSpot() {
        // This always fetches page 1 and rebuilds the list from scratch, so numbering and paging
        // restart at 1.
        list.clear();
        pageNo = 1;
        // 发送请求
        NetHelper.getInstance().getHotSpot(carLat, carLng, type, 1, pageSize,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        // Only rspCode 0 counts as success; any other code leaves the list empty
                        // and the old adapter in place.
                        if (response.getInt("rspCode") == 0) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            Log.i("HotSpotSearch", jsonArray.toString());
                            for (int index = 0; index < jsonArray.length(); index++) {
                                final StoreInfo storeInfo = new StoreInfo(
                                        jsonArray.getJSONObject(index));
                                // Prefixes the 1-based position, so the first store "Name" becomes
                                // "1.Name"; marker numbers match these.
                                storeInfo.storeName = (index + 1) + "." + storeInfo.storeName;
                                list.add(storeInfo);
                            }

                            // adapter
                            adapter = new Stores4sListAdapter(
                                    HotSpotSearchActivity.this, list, startLatitude,
                                    startLongitude);
                            // A new adapter is made on every reload, and onLoadMore relies on it
                            // existing.
                            xlvHotSpot.setAdapter(adapter);
                            // overlay...
                            initOverlay();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // Only a failed request shows the no-network view; an empty result does
                        // not show llNoData here.
                        llNoNet.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Left empty because pull refresh is disabled.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Raised before the request so the callbacks number items with the page being fetched.
        pageNo++;
        // 分页逻辑
        NetHelper.getInstance().getHotSpot(carLat, carLng, type, pageNo, pageSize,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        if (response.getInt("rspCode") == 0) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // An empty page turns off pull-up loading, so no further pages are
                            // asked for.
                            if (jsonArray.length() == 0) {
                                xlvHotSpot.setPullLoadEnable(false); // 分页
                            }
                            for (int index = 0; index < jsonArray.length(); index++) {
                                final StoreInfo storeInfo = new StoreInfo(
                                        jsonArray.getJSONObject(index));
                                // Numbering continues across pages: with pageSize 5 and pageNo 2,
                                // index 0 gives (2 - 1) * 5 + 1 = 6, so "6.Name".
                                storeInfo.storeName = ((pageNo - 1) * pageSize + (index + 1))
                                        + "."
                                        + storeInfo.storeName;
                                list.add(storeInfo);
                            }
                            // Uses the adapter made by getHotSpot, so page 1 must have loaded
                            // before this point.
                            adapter.setmList(list);
                            adapter.notifyDataSetChanged();
                            xlvHotSpot.stopLoadMore();
                            // Redraws every marker, old and new, since initOverlay clears the map
                            // first.
                            initOverlay();
                        } else {
                            // A non-zero rspCode rolls the page back so the next pull-up asks for
                            // the same page.
                            pageNo--;
                            xlvHotSpot.stopLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // The page was not loaded, here as above: the next try asks for it again.
                        pageNo--;
                        xlvHotSpot.stopLoadMore();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Null if no page ever loaded, because the client is only created inside initOverlay.
        if (locationClient != null) {
            locationClient.stop();
        }
        // The map view must be destroyed with the activity to release its resources.
        mapView.onDestroy();
        super.onDestroy();
        bdA.recycle();
    }

    /**
     * 根据String来绘制 Drawable的覆盖物
     */
    private Drawable createDrawable(String temp) {
        // 创建Bitmap
        imgTemp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 箭头图片载入到Canvas
        Canvas canvas = new Canvas(imgTemp);
        // Dithering and bitmap filtering smooth the copied icon.
        Paint p = new Paint();
        p.setDither(true);
        p.setFilterBitmap(true);
        // Source and destination are both the full icon size, so the icon is copied unscaled.
        Rect src = new Rect(0, 0, width, height);// 起点(0,0)即左上角，终点(width,
        // height)右下角
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(imgMarker, src, dst, p);
        // 画笔写上运算的结果
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // 15 dp converted to pixels and rounded: at density 2 this gives 30.5 px.
        textPaint.setTextSize(15 * getResources().getDisplayMetrics().density + 0.5f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.WHITE);
        // Shifts the text about 5 dp left of centre and 5 px below it so a short number sits
        // roughly in the middle; at density 2 x is width / 2 - 10.5.
        canvas.drawText(String.valueOf(temp),
                (width / 2) - (5 * getResources().getDisplayMetrics().density + 0.5f), height / 2 + 5, textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // Wraps the new bitmap so initOverlay can take it back out for the marker icon.
        return new BitmapDrawable(getResources(), imgTemp);
    }

    /**
     * Builds one card per store for the map pager, using the business layout when isBusinessCar is
     * set.
     */
    private List<View> initViewList() {
        List<View> viewList = new ArrayList<View>();

        for (int i = 0; i < list.size(); i++) {
            View view = null;
            if (BaileysApplication.isBusinessCar) {
                view = LayoutInflater.from(this)
                        .inflate(R.layout.item_store4s_business, null);
            } else {
                view = LayoutInflater.from(this)
                        .inflate(R.layout.item_stores4s, null);
            }
            TextView tvStore = (TextView) view
                    .findViewById(R.id.storeName);
            tvStore.setText(list.get(i).storeName);
            TextView tvAddress = (TextView) view
                    .findViewById(R.id.address);
            tvAddress.setText(list.get(i).address);
            TextView tvDistance = (TextView) view
                    .findViewById(R.id.distance);
            tvDistance.setText(list.get(i).distance);
            RelativeLayout rlGoTo = (RelativeLayout) view
                    .findViewById(R.id.tv_goto);
            // Copied into a final local so the click listener can use the index for this card.
            final int finalI = i;
            rlGoTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plans a route from the car's coordinates to this store; "place" carries the
                    // name with its number prefix.
                    Intent intent = new Intent(HotSpotSearchActivity.this,
                            MapRoutePlanActivity.class);
                    intent.putExtra("startLatitude", carLat);
                    intent.putExtra("startLongitude", carLng);
                    intent.putExtra("endLatitude", list.get(finalI).latitude);
                    intent.putExtra("endLongitude", list.get(finalI).longitude);
                    intent.putExtra("place", list.get(finalI).storeName);
                    intent.putExtra("mDis", "" + list.get(finalI).mDis);
                    intent.putExtra("distance", list.get(finalI).distance);
                    startActivity(intent);
                }
            });
            viewList.add(view);
        }

        return viewList;
    }

}
