/*
 * Plain public-field holder of a named, scored entry with a JSON array of items and an id.
 */
package com.privator.baileys.bean;

import org.json.JSONArray;

public class CheckResultItem {
    public String name;
    public JSONArray item;
    public String score;
    public int id;

    @Override
    public String toString() {
        // item must be non-null here because it is dereferenced directly, unlike the other fields.
        return "CheckResultItem{" +
                "name='" + name + '\'' +
                ", item=" + item.toString() +
                ", score='" + score + '\'' +
                ", id=" + id +
                '}';
    }
}
