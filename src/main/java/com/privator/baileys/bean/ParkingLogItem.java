/*
 * Plain public-field record of one log entry: times, distance, savings, a picture URL and a
 * JSONArray named historyComboList.
 */
package com.privator.baileys.bean;

import org.json.JSONArray;

public class ParkingLogItem {
    public int id;
    /**
     * The time fields are boxed Long, so they can be null; toString then prints "null" instead of
     * failing.
     */
    public Long stopFromTime;
    public Long stopEndTime;
    public Long driveFromTime;
    public double carbonSave;
    public String picUrl;
    public double moneySave;
    public int driveDistance;
    public Long driveTime;
    public JSONArray historyComboList;

    @Override
    public String toString() {
        return "ParkingLogItem{" +
                "id=" + id +
                ", stopFromTime=" + stopFromTime +
                ", stopEndTime=" + stopEndTime +
                ", driveFromTime=" + driveFromTime +
                ", carbonSave=" + carbonSave +
                ", picUrl='" + picUrl + '\'' +
                ", moneySave=" + moneySave +
                ", driveDistance=" + driveDistance +
                ", driveTime=" + driveTime +
                ", historyComboList=" + historyComboList +
                '}';
    }
}
