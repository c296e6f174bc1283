/*
 * Shows the current vehicle's model, year and VIN fetched from the server, with rows to rename the
 * car, add a car or switch cars. initView binds the rows and text views, then requests the vehicle
 * info, and the success callback fills those views. Renaming and switching are started for a
 * result, and onActivityResult writes the returned name or vehicle into the same views. Adding a
 * car is started without a result, so this fragment does not refresh its views afterwards.
 */
package com.privator.baileys.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.R;
import com.privator.baileys.activity.MainActivity;
import com.privator.baileys.activity.personalcenter.AddCarActivity;
import com.privator.baileys.activity.personalcenter.ChangeCarActivity;
import com.privator.baileys.activity.personalcenter.ModifyCarNameActivity;
import com.privator.baileys.bean.VehicleInfo;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarFragment extends Fragment implements View.OnClickListener {
    private View view;

    private LinearLayout llChangeCarName;

    private Handler handler;

    /**
     * Request codes that onActivityResult uses to tell a rename result from a car-switch result.
     */
    private static final int CHANGE_CAR_NAME = 100;

    private static final int CHANGE_CAR = 200;

    private LinearLayout llAddCar;

    private LinearLayout llChangeCar;

    private TextView tvCarName;

    private TextView tvCarYear;

    private TextView tvVIN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a MainActivity host, and signals its handler with 0 as soon as this fragment is
        // created.
        MainActivity mainActivity = (MainActivity) getActivity();
        handler = mainActivity.handler;
        handler.sendEmptyMessage(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_car, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        llChangeCarName = (LinearLayout) view.findViewById(R.id.ll_change_car_name);
        llChangeCarName.setOnClickListener(this);
        llAddCar = (LinearLayout) view.findViewById(R.id.ll_add_car);
        llAddCar.setOnClickListener(this);
        llChangeCar = (LinearLayout) view.findViewById(R.id.ll_change_car);
        llChangeCar.setOnClickListener(this);
        tvCarName = (TextView) view.findViewById(R.id.tv_car_name);
        tvCarYear = (TextView) view.findViewById(R.id.tv_car_year);
        tvVIN = (TextView) view.findViewById(R.id.tv_VIN_code);

        // Called last so the text views are bound before the callback writes into them.
        getVehicleInfo();
    }

    private void getVehicleInfo() {
        NetHelper.getInstance().vehicleInfo(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                int rspCode = response.getInt("rspCode");
                // On any nonzero rspCode, or on a network failure, the views keep the layout's
                // text. The VIN line gets a prefix: a vin of ABC is shown as "VIN:ABC".
                if (rspCode == 0) {
                    JSONObject object = response.getJSONObject("data");
                    VehicleInfo vehicleInfo = new VehicleInfo(object);
                    tvCarName.setText(vehicleInfo.model);
                    tvCarYear.setText(vehicleInfo.year);
                    tvVIN.setText("VIN:" + vehicleInfo.vin);
                }
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_change_car_name:
                Intent i1 = new Intent(getActivity(), ModifyCarNameActivity.class);
                startActivityForResult(i1, CHANGE_CAR_NAME);
                break;
            case R.id.ll_add_car:
                Intent i2 = new Intent(getActivity(), AddCarActivity.class);
                startActivity(i2);
                break;
            case R.id.ll_change_car:
                Intent i3 = new Intent(getActivity(), ChangeCarActivity.class);
                startActivityForResult(i3, CHANGE_CAR);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. When the returning activity supplies no data intent the views
        // stay unchanged; any data intent that arrives is applied.
        if (requestCode == CHANGE_CAR_NAME) {
            if (data != null) {
                String newCarName = data.getStringExtra("newCarName");
                tvCarName.setText(newCarName);
            }
        } else if (requestCode == CHANGE_CAR) {
            if (data != null) {
                // The switched car arrives as a serialized VehicleInfo under "vehicleInfo" and
                // fills all three views the same way getVehicleInfo does.
                VehicleInfo vehicleInfo = (VehicleInfo) data.getSerializableExtra("vehicleInfo");
                tvCarName.setText(vehicleInfo.model);
                tvCarYear.setText(vehicleInfo.year);
                tvVIN.setText("VIN:" + vehicleInfo.vin);
            }
        }
    }
}
