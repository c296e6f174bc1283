/*
 * Shows a check result as a list: onCreate reads the JSON string and fault count that
 * CheckActivity put in the intent and hands them to CheckResultListAdapter. Tapping a row whose
 * score text reads 去保养 shows a wait dialog and asks the server for the car's location. On success
 * the coordinates go to HotSpotSearchActivity with type 2. The dialog field cp is set by the click
 * and dismissed by either request callback.
 */
package com.privator.baileys.activity.repair;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.adapter.CheckResultListAdapter;
import com.privator.baileys.base.BaseActivity;
import com.privator.baileys.view.CustomProgress;
import com.privator.baileys.volley.NetHelper;
import com.privator.baileys.volley.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @描述: 体检结果Activity
 */

public class CheckResultActivity extends BaseActivity {

	private ListView checkResultList;
	private ImageView checkResultBack;
	private JSONObject checkResult;
	private CustomProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaileysApplication.getBaileysApplication().isBusinessCar) {
			setContentView(R.layout.activity_checkresult_business);
		}else {
			setContentView(R.layout.activity_checkresult);
		}
		initView();
		try {
			// Expects the extras written by CheckActivity; a string that is not valid JSON ends in
			// the catch below, and the list is left without an adapter.
			String data = getIntent().getExtras().getString("checkResult");
			int faultSize = getIntent().getExtras().getInt("faultSize");
			checkResult = new JSONObject(data);
			checkResultList.setAdapter(new CheckResultListAdapter(
					this, faultSize, checkResult));
			checkResultList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// The row's action depends on the text shown in its score view, not on
							// its position.
							if (TextUtils.equals("去保养", ((TextView) view.findViewById(R.id.checkResultIetmScore))
											.getText().toString())) {
								cp = CustomProgress.show(
										CheckResultActivity.this, "请稍等", false,
										null);
								getCarCurentLocation();
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		checkResultList = (ListView) findViewById(R.id.checkResultList);
		checkResultBack = (ImageView) findViewById(R.id.checkResultBack);
		checkResultBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 调用接口查询车辆当前位置,拿到当前位置，跳转到最近维修工位界面。
	 */
	private void getCarCurentLocation() {
		NetHelper.getInstance().getCarLocation(new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// The dialog is dismissed first on both paths, so it closes as soon as any answer
				// arrives.
				cp.dismiss();
				int rspCode = response.getInt("rspCode");
				// Any nonzero rspCode only closes the dialog, with no navigation.
				if (rspCode == 0) {
					JSONObject jsonObject = response.getJSONObject("data");
					// Coordinates arrive as strings; Double.valueOf throws NumberFormatException
					// on non-numeric text, which escapes this callback.
					double longitude = Double.valueOf(jsonObject
							.getString("longitude"));
					double latitude = Double.valueOf(jsonObject
							.getString("latitude"));
					Intent intent = new Intent(getBaseContext(),
							HotSpotSearchActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putString("latitude", String.valueOf(latitude));
					bundle.putString("longitude", String.valueOf(longitude));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				cp.dismiss();
				Log.i("liubit", error.toString());
			}
		});
	}
}
