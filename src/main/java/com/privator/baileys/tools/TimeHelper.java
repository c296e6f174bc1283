/*
 * Date and time helpers built on Calendar and SimpleDateFormat in the device's default time zone,
 * except the duration formatter, which uses UTC. Weeks are treated as Monday-first: getMondayPlus
 * gives the day offset from today back to this week's Monday, and the Monday and Sunday helpers
 * shift that by whole weeks before formatting. Parse failures are caught and yield 0 or null
 * instead of throwing.
 */
package com.privator.baileys.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeHelper {
	
	/**
	 * 获取当前的日期
	 * @param pattern
	 * @return
	 */
	public static String getTodayDate(String pattern){
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(curDate);
	}
	
	public static int getDayOfMonth(int year, int month){
		Calendar cal = Calendar.getInstance();
		cal.clear(); 
		cal.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so month 2 selects February, which gives 29 in a leap
		// year.
		cal.set(Calendar.MONTH, month - 1); 
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 1到7分别为周一到周日
	 * @return
	 */
	public static int getDayOfWeek(){
		Calendar cal = Calendar.getInstance();
		int weekOfMonth = cal.get(Calendar.WEEK_OF_MONTH); // 第几周
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // 第几天，它的值从周日开始
		// Calendar counts Sunday as 1, so Sunday becomes 7 and every other day moves down by one,
		// making Monday 1.
		if (dayOfWeek == Calendar.SUNDAY) {
			dayOfWeek = 7;
			weekOfMonth -= 1;
		} else {
			dayOfWeek -= 1;
		}
		return dayOfWeek;
	}
	
	/**
	 * strTime的时间格式必须为yyyyMMddHHmmss
	 * @param strTime
	 * @return
	 */
	public static long strToTimestamp(String strTime) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date;
		// Stays 0 when parsing fails, so callers receive 0 rather than an exception.
		long l = 0;
		try {
			date = sdr.parse(strTime);
			l = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	public static String getTimestampToDate_MMdd(long dateL){
		SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日");
		Date date = new Date(dateL);
		return sdr.format(date);
	}
	
	/**
	 * A duration in ms as hours and minutes, read as a time of day in UTC, where it starts at 00:00.
	 */
	public static String getTimestampToDate_HHmm(long dateL){
		SimpleDateFormat sdr = new SimpleDateFormat("HH小时mm分");
		// UTC keeps the zone offset out of the hours; durations of 24 h or more wrap, so
		// 90,000,000 ms (25 h) shows as "01小时00分".
		sdr.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(dateL);
		return sdr.format(date);
	}
	
	private static int getMondayPlus() {
		Calendar cd = Calendar.getInstance();
		// 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1
		// 星期日作为一周的最后一天
		if (dayOfWeek == 0) {
			dayOfWeek = 7;
		}
		// Monday gives 0; any other day gives 1 - dayOfWeek, so Thursday (4) gives -3 and Sunday
		// (7) gives -6.
		if (dayOfWeek == 1) {
			return 0;
		} else {
			return 1 - dayOfWeek;
		}
	}

	/**
	 * 获得相对当前周的prefix周的周一 1表示下周，-1表示上周 依次类推
	 * @param prefix
	 * @return
	 */
	public static String getPreAndNextMonday(int prefix, String pattern) {
		int mondayPlus = getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// For prefix -1 on a Wednesday the shift is -2 - 7 = -9 days, landing on last week's
		// Monday.
		currentDate.add(GregorianCalendar.DATE, mondayPlus+prefix*7);
		Date monday = currentDate.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String preMonday = sdf.format(monday);
		return preMonday;
	}

	/**
	 * 获取相对当前周prefix周的周日
	 * @param prefix
	 * @return
	 */
	public static String getPreAndNextSunday(int prefix, String pattern) {
		int mondayPlus = getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// Six days after Monday is the same week's Sunday.
		currentDate.add(GregorianCalendar.DATE, mondayPlus + 6+ prefix * 7);
		Date sunday = currentDate.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String preSunday = sdf.format(sunday);
		return preSunday;
	}

	public static long getYesterday() {
		Calendar cal = Calendar.getInstance();
		// One calendar day back at the current time of day, returned in epoch milliseconds.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		Date yesterday = cal.getTime();
		return yesterday.getTime();
	}

	/**
	 * Returns the parsed time in milliseconds as a string, or null when parsing fails.
	 */
	public String getTimestampFromStr(String strDate,String pattern) {
		SimpleDateFormat sdr = new SimpleDateFormat(pattern);
		Date date;
		long l;
		String times = null;
		try {
			date = sdr.parse(strDate);
			l = date.getTime();
			times = String.valueOf(l);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

}
