/*
 * Lists stores with name, address and distance, and opens a route plan screen when a row's go-to
 * area is tapped. The start coordinates given to the constructor go into every route request. The
 * end point, place name and distances come from the tapped item. setmList swaps the list but does
 * not notify the list view, so the caller must call notifyDataSetChanged for the change to show.
 */
package com.privator.baileys.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.activity.map.MapRoutePlanActivity;
import com.privator.baileys.bean.StoreInfo;

import java.util.List;

public class Stores4sListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<StoreInfo> mList;
	private Context mContext;
	/**
	 * Kept as strings and passed unchanged as the start point of every route.
	 */
	private String mStartLatitude;
	private String mStartLongitude;

	public Stores4sListAdapter(Context context, List<StoreInfo> data, String startLatitude, String startLongitude) {
		inflater = LayoutInflater.from(context);
		mList = data;
		mContext = context;
		mStartLatitude = startLatitude;
		mStartLongitude = startLongitude;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (BaileysApplication.isBusinessCar) {
				convertView = inflater.inflate(R.layout.item_store4s_business, null);
			} else {
				convertView = inflater.inflate(R.layout.item_stores4s, null);
			}
			viewHolder.storeName = (TextView) convertView.findViewById(R.id.storeName);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
			viewHolder.rlToGo = (RelativeLayout) convertView.findViewById(R.id.tv_goto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.storeName.setText(mList.get(position).storeName);
		viewHolder.address.setText(mList.get(position).address);
		viewHolder.distance.setText(mList.get(position).distance);
		// A new listener is set on every bind and replaces the one from the view's previous row,
		// so a recycled row opens the store it now shows.
		viewHolder.rlToGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MapRoutePlanActivity.class);
				intent.putExtra("startLatitude", mStartLatitude);
				intent.putExtra("startLongitude", mStartLongitude);
				// The item is looked up in mList when tapped, using the position captured when the
				// row was bound.
				intent.putExtra("endLatitude", mList.get(position).latitude);
				intent.putExtra("endLongitude", mList.get(position).longitude);
				intent.putExtra("place", mList.get(position).storeName);
				// Concatenating with an empty string turns mDis into its text form, whatever its
				// type.
				intent.putExtra("mDis", "" + mList.get(position).mDis);
				intent.putExtra("distance", mList.get(position).distance);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView storeName;
		TextView address;
		TextView distance;
		RelativeLayout rlToGo;
	}

	/**
	 * Returns the held list itself, not a copy, so changes to it change the rows.
	 */
	public List<StoreInfo> getmList() {
		return mList;
	}

	public void setmList(List<StoreInfo> mList) {
		this.mList = mList;
	}

}
