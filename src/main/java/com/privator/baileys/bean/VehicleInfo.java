/*
 * Holds a vehicle's identifiers and description, filled from a JSON object or left empty by the
 * no-arg constructor.
 */
package com.privator.baileys.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfo implements Serializable {
    public String vid;
    public String uid;
    public String vhcCode;
    public String vin;
    public String vehicleName;
    public String model;
    public String carColor;
    public String year;

    public VehicleInfo() {
    }

    /**
     * carColor comes from key "color". A missing key is caught and printed, which leaves that
     * field and every later field null.
     */
    public VehicleInfo(JSONObject obj) {
        try {
            this.vid = obj.getString("vid");
            this.uid = obj.getString("uid");
            this.vin = obj.getString("vin");
            this.vhcCode = obj.getString("vhcCode");
            this.vehicleName = obj.getString("vehicleName");
            this.model = obj.getString("model");
            this.carColor = obj.getString("color");
            this.year = obj.getString("year");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
