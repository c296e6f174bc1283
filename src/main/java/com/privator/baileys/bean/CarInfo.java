/*
 * Holds one vehicle status snapshot, filled either through setters or from a JSON response whose
 * values sit under a "data" object. The JSON constructor copies each value in a fixed order. For
 * the airCon, doubleFlash and lock codes it also sets a matching text label: 0 gives "关闭" (off), 1
 * gives "开启" (on), and any other code gives "暂无数据" (no data yet). The labels are stored, not
 * computed, so a setter that changes a code leaves its label as it was.
 */
package com.privator.baileys.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo {
    /**
     * Status codes are ints, while every other value, including speed, soc and the coordinates, is
     * kept as a String.
     */
    int airConStatus;

    String temperture;
    String speed;
    String soc;
    String longitude;
    String latitude;

    public int getAirConStatus() {
        return airConStatus;
    }

    public void setAirConStatus(int airConStatus) {
        this.airConStatus = airConStatus;
    }

    public String getTemperture() {
        return temperture;
    }

    public void setTemperture(String temperture) {
        this.temperture = temperture;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLockStatusDes() {
        return lockStatusDes;
    }

    public void setLockStatusDes(String lockStatusDes) {
        this.lockStatusDes = lockStatusDes;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLastChargeTime() {
        return lastChargeTime;
    }

    public void setLastChargeTime(String lastChargeTime) {
        this.lastChargeTime = lastChargeTime;
    }

    public String getDrvMile() {
        return drvMile;
    }

    public void setDrvMile(String drvMile) {
        this.drvMile = drvMile;
    }

    public String getDoubleFlashStatusDes() {
        return doubleFlashStatusDes;
    }

    public void setDoubleFlashStatusDes(String doubleFlashStatusDes) {
        this.doubleFlashStatusDes = doubleFlashStatusDes;
    }

    public int getDoubleFlashStatus() {
        return doubleFlashStatus;
    }

    public void setDoubleFlashStatus(int doubleFlashStatus) {
        this.doubleFlashStatus = doubleFlashStatus;
    }

    public String getDataUpdatedTime() {
        return dataUpdatedTime;
    }

    public void setDataUpdatedTime(String dataUpdatedTime) {
        this.dataUpdatedTime = dataUpdatedTime;
    }

    public String getAirConStatusDes() {
        return airConStatusDes;
    }

    public void setAirConStatusDes(String airConStatusDes) {
        this.airConStatusDes = airConStatusDes;
    }

    public int getTrunkStatus() {
        return trunkStatus;
    }

    public void setTrunkStatus(int trunkStatus) {
        this.trunkStatus = trunkStatus;
    }

    public int getWindowStatus() {
        return windowStatus;
    }

    public void setWindowStatus(int windowStatus) {
        this.windowStatus = windowStatus;
    }

    /**
     * These fields are declared after the accessors but behave like the ones above. The *Des
     * labels are only filled by the JSON constructor, so after the no-arg constructor they stay
     * null until a setter is called.
     */
    String lockStatusDes;
    int lockStatus;
    String lastChargeTime;
    String drvMile;
    String doubleFlashStatusDes;
    int doubleFlashStatus;
    String dataUpdatedTime;
    String airConStatusDes;
    int trunkStatus;
    int windowStatus;

    public CarInfo(){
    }

    /**
     * Keys are read in source order. A JSONException from any missing or non-matching key is
     * caught and printed, so the object is still built: fields read before the failure are set and
     * the rest stay null or 0. A missing "data" object leaves every field unset.
     */
    public CarInfo(JSONObject elementData){
        try{
            JSONObject obj = elementData.getJSONObject("data");
            airConStatus = obj.getInt("airConStatus");
            // Example: airConStatus 2 falls through to the last branch, so the label becomes
            // "暂无数据".
            if(airConStatus==0){
                airConStatusDes="关闭";
            }else if(airConStatus ==1){
                airConStatusDes="开启";
            }else {
                airConStatusDes="暂无数据";
            }
            dataUpdatedTime =obj.getString("dataUpdatedTime");
            doubleFlashStatus =obj.getInt("doubleFlashStatus");
            if(doubleFlashStatus==0){
                doubleFlashStatusDes="关闭";
            }else if(doubleFlashStatus ==1){
                doubleFlashStatusDes="开启";
            }else {
                doubleFlashStatusDes="暂无数据";
            }
            drvMile = obj.getString("drvMile");
            speed = obj.getString("speed");
            soc = obj.getString("soc");
            latitude = obj.getString("latitude");
            longitude = obj.getString("longitude");
            lockStatus =obj.getInt("lockStatus");
            // lockStatus uses the same 0/1 mapping as the other two codes, so 0 yields "关闭" here
            // too.
            if(lockStatus==0){
                lockStatusDes="关闭";
            }else if(lockStatus==1){
                lockStatusDes="开启";
            }else {
                lockStatusDes="暂无数据";
            }
            temperture = obj.getString("temperture");
            lastChargeTime =obj.getString("lastChargeTime");
            // windowStatus and trunkStatus get no text label, so callers must read the raw codes
            // themselves.
            windowStatus = obj.getInt("windowStatus");
            trunkStatus = obj.getInt("trunkStatus");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
