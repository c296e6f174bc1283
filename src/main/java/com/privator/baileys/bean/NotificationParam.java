/*
 * Plain holder for an on/off switch and three int settings.
 */
package com.privator.baileys.bean;

public class NotificationParam {
    public boolean switchOn;
    public int day;
    public int speed;
    public int charge;
}
