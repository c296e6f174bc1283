/*
 * Builds a store entry from a JSON point of interest and turns its raw distance into a display
 * string.
 */
package com.privator.baileys.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfo {
    public String storeName;
    public String address;
    public String distance;
    public String latitude;
    public String longitude;
    public Double mDis;

    public StoreInfo() {
    }

    public StoreInfo(JSONObject jsonObject) {
        // Only JSONException is caught; a non-numeric distance throws NumberFormatException out of
        // the constructor.
        try {
            this.storeName = jsonObject.getString("poiName");
            this.address = jsonObject.getString("locDesc");
            // Worked values: "1234" gives 12.34, which rounds to 12, so mDis is 1.2 and distance
            // is "1.2公里". "850" rounds to 9, so mDis is 0.9 and the raw "850米" is shown.
            double temp = Double.valueOf(jsonObject.getString("distance"));
            temp = Math.round(temp / 100);
            mDis = temp / 10;
            // Below one kilometre the distance shows in metres.
            if (mDis < 1) {
                this.distance = jsonObject.getString("distance") + "米";
            } else {
                this.distance = mDis + "公里";
            }
            this.latitude = jsonObject.getString("latitude");
            this.longitude = jsonObject.getString("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
