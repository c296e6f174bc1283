/*
 * Holds one week of driving data: seven per-day counts, plus a week id, four event counters and
 * two weekly saving totals. It is built either from seven day values, which leaves the rest at 0,
 * or from a JSON object. It exposes the days as an array and the four counters as a single sum.
 */
package com.privator.baileys.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveAnalyseWeek {
    public int monday;
    public int tuesday;
    public int wednesday;
    public int thursday;
    public int friday;
    public int saterday;
    public int sunday;

    public int weekId;
    public int sharpTurn;
    public int sharpBrake;
    public int sharpAccelerate;
    public int speeding;
    public int weeklyMoneySaving;
    public int weeklyCarbonSaving;

    public DriveAnalyseWeek(int monday, int tuesday, int wednesday, int thursday, int friday, int saterday, int sunday) {
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saterday = saterday;
        this.sunday = sunday;
    }

    /**
     * Every key is required: a missing or non-integer value throws JSONException to the caller
     * instead of being caught. The Saturday value is read from key "saturday", although the field
     * is spelled saterday.
     */
    public DriveAnalyseWeek(JSONObject json) throws JSONException {
        this.monday = json.getInt("monday");
        this.tuesday = json.getInt("tuesday");
        this.wednesday = json.getInt("wednesday");
        this.thursday = json.getInt("thursday");
        this.friday = json.getInt("friday");
        this.saterday = json.getInt("saturday");
        this.sunday = json.getInt("sunday");

        this.weekId = json.getInt("weekId");
        this.sharpTurn = json.getInt("sharpTurn");
        this.sharpBrake = json.getInt("sharpBrake");
        this.sharpAccelerate = json.getInt("sharpAccelerate");
        this.speeding = json.getInt("speeding");
        this.weeklyMoneySaving = json.getInt("weeklyMoneySaving");
        this.weeklyCarbonSaving = json.getInt("weeklyCarbonSaving");
    }

    public DriveAnalyseWeek() {
    }

    /**
     * Returns a new array on each call, indexed 0 for Monday through 6 for Sunday.
     */
    public int[] getdata() {
        int[] data = new int[]{monday, tuesday, wednesday, thursday, friday, saterday, sunday};
        return data;
    }

    //获取一周内不当驾驶次数
    public int getBadDriveTime(){
        // Example: sharpTurn 2, sharpAccelerate 1, sharpBrake 3 and speeding 0 give 6. Day counts
        // and savings are not included.
        return sharpTurn+sharpAccelerate+sharpBrake+speeding;
    }

    @Override
    public String toString() {
        // Prints weekId ahead of the day counts.
        return "DriveAnalyseWeek{" +
                ", weekId=" + weekId +
                "monday=" + monday +
                ", tuesday=" + tuesday +
                ", wednesday=" + wednesday +
                ", thursday=" + thursday +
                ", friday=" + friday +
                ", saterday=" + saterday +
                ", sunday=" + sunday +
                ", sharpTurn=" + sharpTurn +
                ", sharpBrake=" + sharpBrake +
                ", sharpAccelerate=" + sharpAccelerate +
                ", speeding=" + speeding +
                ", weeklyMoneySaving=" + weeklyMoneySaving +
                ", weeklyCarbonSaving=" + weeklyCarbonSaving +
                '}';
    }
}
