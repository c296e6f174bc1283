/*
 * Persists login state in SharedPreferences. A User is Java-serialized, its bytes mapped one to
 * one onto characters through ISO-8859-1, then URL-encoded and stored under a fixed key in the
 * "UserInfo" file; reading reverses those steps. Gesture strings live in a preference file named
 * by the user's uid, under a key equal to that uid. Notification settings go to a separate file
 * and are read back with fixed defaults when absent.
 */
package com.privator.baileys.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.bean.NotificationParam;
import com.privator.baileys.bean.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class LoginCache {

	public static final String saveCacheFileName = "UserInfo";
	public static final String userInfoKey = "loginInfoKey";

	public static final String fileName = "notificationParam";
	
	/**
	 * 将用户对象按字节保存在文件中
	 * 
	 * @param userInfo
	 */
	public static void saveLoginInfo(Context context, User userInfo) {
		// If serialization fails, str stays null and is still passed to the editor.
		String str = null;
		try {
			str = serializeUserInfo(userInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences preferences = context.getSharedPreferences(
				saveCacheFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(userInfoKey, str);
		editor.commit();
	}

	/**
	 * 读取保存在文件中的用户对象
	 * 
	 * @return
	 */
	public static User getLoginInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				saveCacheFileName, Context.MODE_PRIVATE);
		String userInfoStr = preferences.getString(userInfoKey, "");
		User userInfo = null;
		// An absent or empty entry gives null, and so does a failed decode.
		if (!TextUtils.equals(userInfoStr, "")) {
			try {
				userInfo = (User) deSerialization(userInfoStr);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	public static void saveGesturePassword(Context context, String userUid,
			String gesture) {
		// The file name and the key are both the uid; getGesturePassword finds the value only when
		// given that same string.
		SharedPreferences preferences = context.getSharedPreferences(userUid,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(userUid, gesture);
		editor.commit();
	}

	public static String getGesturePassword(Context context, String userName) {
		SharedPreferences preferences = context.getSharedPreferences(userName,
				Context.MODE_PRIVATE);
		String gesture = preferences.getString(userName, "");
		// A stored empty string and a missing key both come back as null.
		gesture = TextUtils.equals(gesture, "") ? null : gesture;
		return gesture;
	}

	public static void clearLoginInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				saveCacheFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(userInfoKey);
		editor.commit();
	}

	public static void clearGestureInfo(Context context, String userUid) {
		SharedPreferences preferences = context.getSharedPreferences(userUid,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(userUid);
		editor.commit();
	}

	private static String serializeUserInfo(User user) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(user);
		// ISO-8859-1 maps each byte 0 to 255 onto one character, so decoding with the same charset
		// restores the exact bytes; URL-encoding then turns non-printable characters into escapes,
		// for example byte 0xE9 becomes "é" and then "%C3%A9".
		String serStr = baos.toString("ISO-8859-1");
		serStr = URLEncoder.encode(serStr, "UTF-8");
		oos.close();
		baos.close();
		return serStr;
	}

	private static User deSerialization(String str) throws IOException,
			ClassNotFoundException {
		// Must undo serializeUserInfo's steps in reverse order and with the same charsets.
		String redStr = URLDecoder.decode(str, "UTF-8");
		ByteArrayInputStream bais = new ByteArrayInputStream(
				redStr.getBytes("ISO-8859-1"));
		ObjectInputStream ois = new ObjectInputStream(bais);
		User user = (User) ois.readObject();
		ois.close();
		bais.close();
		return user;
	}
	
	public static void saveNotificationParams(int charge, int speed, int day, boolean switchOn){
		// Uses the application context, so these two methods need no Context argument.
		SharedPreferences preferences = BaileysApplication
				.getBaileysApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("charge", charge);
		editor.putInt("speed", speed);
		editor.putInt("day", day);
		editor.putBoolean("switchOn", switchOn);
		editor.commit();
	}
	
	public static NotificationParam getNotificationParam(){
		SharedPreferences preferences = BaileysApplication
				.getBaileysApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Defaults returned until saveNotificationParams has been called once.
		int charge = preferences.getInt("charge", 2);
		int speed = preferences.getInt("speed", 109);
		int day = preferences.getInt("day", 6);
		boolean switchOn = preferences.getBoolean("switchOn", false);
		NotificationParam notificationParam = new NotificationParam();
		notificationParam.charge = charge;
		notificationParam.speed = speed;
		notificationParam.day = day;
		notificationParam.switchOn = switchOn;
		return notificationParam;
	}
}
