/*
 * Holds a user's ids, token and contact details, built from eight values or from a JSON object,
 * with plain getters and setters. The class is Serializable but declares no serialVersionUID, so
 * the id is computed from its shape. Changing the fields therefore alters that id, and copies
 * serialized earlier will no longer load.
 */
package com.privator.baileys.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    private String uid;
    private String token;
    private String mobile;
    private String name;
    private String idCard;
    private String address;
    private String email;
    private String vid;

    /**
     * Arguments are stored as given, with no null or format check.
     */
    public User(String uid, String token, String mobile, String name, String idCard, String address, String email, String vid) {
        this.uid = uid;
        this.token = token;
        this.mobile = mobile;
        this.name = name;
        this.idCard = idCard;
        this.address = address;
        this.email = email;
        this.vid = vid;
    }

    /**
     * All eight keys must be present; otherwise JSONException reaches the caller, unlike the
     * catching constructors of CarInfo and VehicleInfo.
     */
    public User(JSONObject userJson) throws JSONException {
        this.uid = userJson.getString("uid");
        this.token = userJson.getString("token");
        this.mobile = userJson.getString("mobile");
        this.name = userJson.getString("name");
        this.idCard = userJson.getString("idCard");
        this.address = userJson.getString("address");
        this.email = userJson.getString("email");
        this.vid = userJson.getString("vid");
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public User() {
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getVid() {
        return vid;
    }

    @Override
    public String toString() {
        // Prints every field, including token and idCard, so the result carries the full record.
        return "User{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", idCard='" + idCard + '\'' +
                ", address='" + address + '\'' +
                ", email='" + email + '\'' +
                ", vid='" + vid + '\'' +
                '}';
    }
}
