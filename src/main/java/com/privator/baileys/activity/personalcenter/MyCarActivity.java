/*
 * Vehicle settings screen that shows the bound car's model, its year, and either its VIN or its
 * plate code, with rows to rename the car, add a car, or change the bound car. initView binds the
 * views and then calls getVehicleInfo, whose network callback fills the three text views. Renaming
 * and changing are started for a result, and onActivityResult writes the returned values straight
 * into the same views instead of fetching again. Both of those rows first check the cached login's
 * vid and show a toast instead when no vehicle is bound.
 */
package com.privator.baileys.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.bean.VehicleInfo;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.ToastUtil;
import com.privator.baileys.view.CustomTitleLayout;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的爱车界面
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell the rename result from the change result; they
     * only need to differ.
     */
    private static final int CHANGE_CAR_NAME = 100;
    private static final int CHANGE_CAR = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaileysApplication.getBaileysApplication().isBusinessCar) {
            setContentView(R.layout.activity_my_car_business);
        } else {
            setContentView(R.layout.activity_my_car);
        }
        BaileysApplication.addActivity(this);
        initView();
    }

    private void initView() {
        CustomTitleLayout.tvName.setText("车辆设置");
        //修改爱车昵称
        ll_change_car_name = (LinearLayout) findViewById(R.id.ll_change_car_name);
        ll_change_car_name.setOnClickListener(this);
        //添加爱车
        ll_add_car = (LinearLayout) findViewById(R.id.ll_add_car);
        ll_add_car.setOnClickListener(this);
        //更换爱车
        ll_change_car = (LinearLayout) findViewById(R.id.ll_change_car);
        ll_change_car.setOnClickListener(this);
        //当前绑定车辆详情
        tv_car_name = (TextView) findViewById(R.id.tv_car_name);
        tv_car_year = (TextView) findViewById(R.id.tv_car_year);
        tv_vin_code = (TextView) findViewById(R.id.tv_VIN_code);

        // Called last because the callback writes to tv_car_year, tv_car_name and tv_vin_code,
        // which must already be bound.
        getVehicleInfo();//刷新车辆详情

    }

    private void getVehicleInfo() {
        NetHelper.getInstance().vehicleInfo(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Only rspCode 0 updates the views; any other code leaves the layout's default
                // text in place.
                if (response.getInt("rspCode") == 0) {
                    VehicleInfo vehicleInfo = new VehicleInfo(response.getJSONObject("data"));
                    tv_car_year.setText(vehicleInfo.year);
                    tv_car_name.setText(vehicleInfo.model);
                        // A VIN that is empty or the literal text "null" falls back to the plate
                        // code, e.g. vin "null" with vhcCode "A1" shows "车牌号:A1".
                        if (TextUtils.isEmpty(vehicleInfo.vin)||"null".equals(vehicleInfo.vin)){
                            tv_vin_code.setText("车牌号:"+vehicleInfo.vhcCode);
                        }else {
                            tv_vin_code.setText("VIN:"+vehicleInfo.vin);
                        }
                }
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }

    //修改爱车昵称,添加爱车,更换爱车
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_change_car_name:
                // A vid that is null and a vid equal to the string "null" both mean no bound
                // vehicle; the same test guards the change-car row below.
                if (LoginCache.getLoginInfo(this).getVid()==null ||
                        LoginCache.getLoginInfo(this).getVid().equals("null")){
                    ToastUtil.getInstance().showToast(this,"还没有绑定车辆");
                }else {
                    Intent intent1 = new Intent(MyCarActivity.this, ModifyCarNameActivity.class);
                    startActivityForResult(intent1, CHANGE_CAR_NAME);
                }
                break;
            case R.id.ll_add_car:
                // Started without a result, so returning from AddCarActivity does not refresh the
                // vehicle shown here.
                Intent intent2 = new Intent(this, AddCarActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_change_car:
                if (LoginCache.getLoginInfo(this).getVid()==null ||
                        LoginCache.getLoginInfo(this).getVid().equals("null")){
                    ToastUtil.getInstance().showToast(this,"还没有绑定车辆");
                }else {
                    Intent intent3 = new Intent(this, ChangeCarActivity.class);
                    startActivityForResult(intent3, CHANGE_CAR);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data decides whether the name is updated; the early return ends
        // handling for this request code.
        if (requestCode == CHANGE_CAR_NAME) {
            if (data != null) {
                String newCarName = data.getStringExtra("newCarName");
                tv_car_name.setText(newCarName);
            }
            return;
        }
        if (requestCode == CHANGE_CAR) {
            if (data != null) {
                // The changed vehicle comes back as a serialized VehicleInfo, and the same
                // VIN-or-plate rule used in getVehicleInfo picks the third line.
                VehicleInfo vehicleInfo = (VehicleInfo) data.getSerializableExtra("vehicleInfo");
                tv_car_name.setText(vehicleInfo.model);
                tv_car_year.setText(vehicleInfo.year);
                tv_vin_code.setText(TextUtils.isEmpty(vehicleInfo.vin) || "null".equals(vehicleInfo.vin)
                        ? "车牌号:" + vehicleInfo.vhcCode : "VIN:" + vehicleInfo.vin);
            }

        }
    }

    private TextView tv_car_name;
    private TextView tv_car_year;
    private TextView tv_vin_code;
    private LinearLayout ll_change_car_name;
    private LinearLayout ll_add_car;
    private LinearLayout ll_change_car;
}
