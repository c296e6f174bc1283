/*
 * Receives the parsed JSON body on success or the Volley error on failure.
 */
package com.privator.baileys.volley;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseCallback {
    public void onSuccess(JSONObject obj) throws JSONException;

    public void onFailure(VolleyError error);
}
