/*
 * Shows drive records, one row per item, each with a date, start and stop times, distance, average
 * speed, money saved and an optional route picture. getView fills each row from the item at its
 * position and formats millisecond timestamps with date patterns. It derives speed by dividing
 * distance by the hours that getDoubleToHour reads from driveTime. All rows load their pictures
 * through one shared ImageLoader, and each image view also gets its URL as a tag.
 */
package com.privator.baileys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.R;
import com.privator.baileys.bean.ParkingLogItem;
import com.privator.baileys.tools.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ParkingLogListAdapter  extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Held by reference, so later changes to the caller's list show once the view refreshes.
	 */
	private List<ParkingLogItem> list;
	private ImageLoader mImageLoader;
	
	public ParkingLogListAdapter(Context context,List<ParkingLogItem> data) {
		inflater = LayoutInflater.from(context);
		list=data;
		mImageLoader =new ImageLoader();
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
		if (convertView == null) {
			viewHolder = new ViewHolder();		

			if(BaileysApplication.isBusinessCar){
				convertView = inflater.inflate(R.layout.item_parkinglog_business, null);
			}else{
				convertView = inflater.inflate(R.layout.item_parkinglog, null);
			}

			viewHolder.parkingLogDate = (TextView) convertView.findViewById(R.id.parkingLogDate);
			viewHolder.driveFromTimeTv = (TextView) convertView.findViewById(R.id.driveFromTimeTv);
			viewHolder.driveEndTv = (TextView) convertView.findViewById(R.id.driveEndTv);
			viewHolder.distanceTv = (TextView) convertView.findViewById(R.id.distanceTv);
			viewHolder.speedTv= (TextView)convertView.findViewById(R.id.speedTv);
			viewHolder.saveMoneyTv = (TextView) convertView.findViewById(R.id.saveMoneyTv);
			viewHolder.driveImage = (ImageView)convertView.findViewById(R.id.driveImage);
			viewHolder.drivePathLayout =(LinearLayout)convertView.findViewById(R.id.drivePathLayout);
			viewHolder.stopLogsList = (ListView)convertView.findViewById(R.id.stopLogsList);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each time value's longValue is read as epoch milliseconds and formatted in the device's
		// default time zone.
		viewHolder.parkingLogDate.setText(getDoubleToDateStr(list.get(position).driveFromTime.longValue()));
		viewHolder.driveFromTimeTv.setText(getDoubleToDate(list.get(position).driveFromTime.longValue()));
		viewHolder.driveEndTv.setText(getDoubleToDate(list.get(position).stopFromTime.longValue()));
		
		viewHolder.distanceTv.setText(list.get(position).driveDistance+"km");
		// Example: 55 km over a driveTime of 02:45 gives 55 / 2.75 = 20 km/h after the int cast
		// truncates. Under one minute the divisor is 0, so the division gives Infinity or NaN and
		// the cast gives Integer.MAX_VALUE or 0. A day or more wraps, since only the hour of day
		// is read.
		int speed = (int) (list.get(position).driveDistance/getDoubleToHour(list.get(position).driveTime));

		viewHolder.speedTv.setText(speed+"km/h");
		viewHolder.saveMoneyTv.setText(list.get(position).moneySave+"元");
		String urlStr =list.get(position).picUrl;
		// Both null and the literal text null mean there is no picture, which hides the route
		// area.
		if(urlStr==null||"null".equals(urlStr)){
			viewHolder.drivePathLayout.setVisibility(View.GONE);
		}else{
			viewHolder.drivePathLayout.setVisibility(View.VISIBLE);
			// The tag is set before the load is started, so a recycled view always carries the URL
			// of the row it now shows.
			viewHolder.driveImage.setTag(urlStr);
			mImageLoader.showImageByAsyncTask(viewHolder.driveImage,urlStr);
		}
		
	
		return convertView;
	}

	private String getDoubleToDateStr(long dateD){   
		 SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");   
		 Date date = new Date(dateD);   
		 return sdf.format(date);   
	}   
	private String getDoubleToDate(long dateD){   
		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");   
		 Date date = new Date(dateD);   
		 return sdf.format(date);   
	}   
	
	/**
	 * Reads the hours and minutes of the duration driveTime as a time of day in UTC, where it
	 * starts at 00:00, and returns hours, so "02:45" gives 2.75.
	 */
	private double getDoubleToHour(long dateD){   
		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");   
		 // Without UTC, a duration of 0 ms would format as the local offset, such as 08:00 in a
		 // UTC+8 zone, instead of 00:00.
		 sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		 Date date = new Date(dateD);   
		 String time =sdf.format(date);  
		 // These fixed offsets rely on the "HH:mm" pattern always giving two-digit fields.
		 String hour = time.substring(0,2);
		 String minute = time.substring(3);
		 // Dividing by 60.0 keeps the fraction, so 45 minutes gives 0.75 rather than 0.
		 return Integer.parseInt(hour)+Integer.parseInt(minute)/60.0;
	}   

	class ViewHolder {
		TextView parkingLogDate;
		TextView driveFromTimeTv;
		TextView driveEndTv;
		TextView distanceTv;
		TextView speedTv;
		TextView saveMoneyTv;
		ImageView driveImage;
		LinearLayout drivePathLayout;
		ListView stopLogsList;

	}
}
