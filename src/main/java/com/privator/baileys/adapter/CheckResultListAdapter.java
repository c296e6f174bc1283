/*
 * Turns a vehicle check result JSON object into list rows, with faults first and normal categories
 * after them. The constructor picks an icon set from the global business-car flag. setList splits
 * the JSON items into a fault list and a normal list. setListSize then copies the first faultSize
 * faults and a proportional share of normal items into the list that getCount, getItem and getView
 * read. getView takes each row's icon from the chosen icon array at the item's id, and adds one
 * text view per fault detail.
 */
package com.privator.baileys.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.bean.CheckResultItem;
import com.privator.baileys.tools.AnalyticDataTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckResultListAdapter extends BaseAdapter {

	/**
	 * Categories scored 0, kept in JSON order.
	 */
	private List<CheckResultItem> normalList = new ArrayList<CheckResultItem>();
	/**
	 * The service reminder when present, then categories with a nonzero score, in JSON order.
	 */
	private List<CheckResultItem> faultList = new ArrayList<CheckResultItem>();
	/**
	 * The rows that are shown; filled once by the constructor and not changed afterwards, so new
	 * data needs a new adapter.
	 */
	private List<CheckResultItem> list = new ArrayList<CheckResultItem>();

	private LayoutInflater inflater;
	/**
	 * Set to one of the two arrays below. Each has 17 entries in the same order, so an item id
	 * outside 0 to 16 makes getView throw ArrayIndexOutOfBoundsException.
	 */
	private int[] imageIcons = null;

	private int[] imageIconsNormal = { R.mipmap.sdp, R.mipmap.iconfont_dipanchassis, R.mipmap.iconfont_iconpuzzlealt, R.mipmap.iconfont_car, R.mipmap.iconfont_battery,
			R.mipmap.iconfont_batterycharge2, R.mipmap.iconfont_change, R.mipmap.iconfont_ico_email2, R.mipmap.iconfont_drive, R.mipmap.iconfont_brake,
			R.mipmap.iconfont_i80safe, R.mipmap.iconfont_tyre, R.mipmap.afs, R.mipmap.iconfont_airconditioningindoor, R.mipmap.sdp, R.mipmap.sdp, R.mipmap.sdp };

	private int[] imageIconsBusiness = { R.mipmap.sdp_business, R.mipmap.iconfont_dipanchassis_business, R.mipmap.iconfont_iconpuzzlealt_business,
			R.mipmap.iconfont_car_business, R.mipmap.iconfont_battery_business, R.mipmap.iconfont_batterycharge2_business, R.mipmap.iconfont_change_business,
			R.mipmap.iconfont_ico_email2_business, R.mipmap.iconfont_drive_business, R.mipmap.iconfont_brake_business, R.mipmap.iconfont_i80safe_business,
			R.mipmap.iconfont_tyre_business, R.mipmap.afs_business, R.mipmap.iconfont_airconditioningindoor_business, R.mipmap.sdp_business, R.mipmap.sdp_business,
			R.mipmap.sdp_business };

	private Context context;
	/**
	 * Count of fault rows to show, also used to scale how many normal rows follow them.
	 */
	private int faultSize;

	public CheckResultListAdapter(Context context, int faultSize, JSONObject checkResult) throws JSONException {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.faultSize = faultSize;
		
		// The flag is read once here, so the icon set stays fixed for this adapter, while getView
		// reads it again each time it inflates a new row.
		if (BaileysApplication.isBusinessCar) {
			imageIcons = imageIconsBusiness;
		} else {
			imageIcons = imageIconsNormal;
		}

		// setListSize reads the lists that setList fills, so this order is required; reversed, a
		// positive faultSize would index an empty list and throw.
		setList(checkResult);
		setListSize();
	}

	/**
	 * Requires faultSize to be no larger than faultList.size(), since it bounds a loop.
	 */
	private void setListSize() {
		for (int i = 0; i < faultSize; i++) {
			list.add(faultList.get(i));
		}
		// Integer division truncates. With 8 normal items and 3 of 4 faults shown, 8*3/4 = 6
		// normal rows are added. With no faults at all, every normal row is.
		int normalSize = faultList.isEmpty() ? normalList.size() : normalList.size() * faultSize / faultList.size();

		for (int i = 0; i < normalSize; i++) {
			list.add(normalList.get(i));
		}
	}

	/**
	 * Missing or mistyped data, itemCheck, score, firstClassName, classId or faults fields make
	 * the get calls throw JSONException, which aborts construction.
	 */
	private void setList(JSONObject result) throws JSONException {
		JSONArray array = result.getJSONObject("data").getJSONArray("itemCheck");

		Log.i("devuser", "------array.length------" + array.length());

		// A nonzero delay puts a reminder row with id 0 at the head of faultList, so it takes the
		// first icon and faultSize counts it like any fault.
		int serviceDelayPeriod = AnalyticDataTool.getServiceDelayPeriod(result);
		if (serviceDelayPeriod != 0) {
			CheckResultItem item = new CheckResultItem();
			item.name = "爱车已经" + serviceDelayPeriod + "个月没保养了";
			item.item = new JSONArray();
			item.score = "去保养";
			item.id = 0;
			faultList.add(item);
		}

		for (int i = 0; i < array.length(); i++) {
			CheckResultItem item = new CheckResultItem();
			JSONObject jsonObject = array.optJSONObject(i);

			// Score 0 marks a normal category; any other value, negative included, is a fault
			// shown as the number plus a suffix, with its faults array as details.
			int score = jsonObject.getInt("score");
			if (score == 0) {
				item.name = jsonObject.getString("firstClassName");
				item.item = new JSONArray();
				item.score = "正常";
				item.id = jsonObject.getInt("classId");
				normalList.add(item);
			} else {
				item.name = jsonObject.getString("firstClassName");
				item.item = jsonObject.getJSONArray("faults");
				item.score = score + "分";
				item.id = jsonObject.getInt("classId");
				// Fault items with exactly this name are kept out of both lists and never shown.
				if (!"保养".equals(item.name)) {
					faultList.add(item);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is stored as the view's tag so a recycled view skips the findViewById
		// lookups; a reused row keeps the layout it was first inflated with.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			if (BaileysApplication.isBusinessCar) {
				convertView = inflater.inflate(R.layout.checkresult_item_business, null);
			} else {
				convertView = inflater.inflate(R.layout.checkresult_item, null);
			}

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.checkResultItem_icon);
			viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.checkResultItem_icon2);
			viewHolder.checkName = (TextView) convertView.findViewById(R.id.checkName);
			viewHolder.checkItemList = (LinearLayout) convertView.findViewById(R.id.checkItemList);
			viewHolder.score = (TextView) convertView.findViewById(R.id.checkResultIetmScore);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The id is the JSON classId, or 0 for the reminder, and it indexes imageIcons directly.
		viewHolder.icon.setImageResource(imageIcons[list.get(position).id]);
		viewHolder.checkName.setText(list.get(position).name);
		viewHolder.score.setText(list.get(position).score);

		// An empty item array hides the detail icon and list. Normal rows and the service reminder
		// always have an empty array. A reused row shows them again, with this row's details only.
		viewHolder.checkItemList.removeAllViews();
		if (list.get(position).item.length() == 0) {
			viewHolder.icon2.setVisibility(View.GONE);
			viewHolder.checkItemList.setVisibility(View.GONE);
		} else {
			viewHolder.icon2.setVisibility(View.VISIBLE);
			viewHolder.checkItemList.setVisibility(View.VISIBLE);
			viewHolder.icon2.setImageResource(R.mipmap.iconfont_car);
			viewHolder.score.setText(list.get(position).score);
			JSONArray items = list.get(position).item;
			for (int j = 0; j < items.length(); j++) {
				TextView view = new TextView(context);
				view.setText(items.optString(j));
				
				if(BaileysApplication.isBusinessCar){
					// Opaque ARGB color for business rows; other rows keep the default text color.
					view.setTextColor(0xffe0b893);
				}
				
				view.setPadding(0, 0, 0, 20);
				viewHolder.checkItemList.addView(view);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView checkName;
		TextView score;
		ImageView icon;
		ImageView icon2;
		LinearLayout checkItemList;
	}
}
