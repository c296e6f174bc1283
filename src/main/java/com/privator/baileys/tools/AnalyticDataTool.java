/*
 * Reads values from a JSON response whose payload sits under "data": the "itemCheck" entries with
 * a nonzero score, the "overallScore" and the "serviceDelayPeriod". Each method throws
 * JSONException when a key is missing or has the wrong type.
 */
package com.privator.baileys.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticDataTool {
	
	/**
	 * 获取评分不为0的项目
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray getFaultItems(JSONObject jsonObject) throws JSONException {
		JSONArray ja = new JSONArray();
		JSONObject data = jsonObject.getJSONObject("data");
		JSONArray jsonArray = data.getJSONArray("itemCheck");
		// Keeps the original entry objects in their order; for scores 0, 3, 0, -1 the result holds
		// the entries scored 3 and -1.
		for(int j=0; j<jsonArray.length(); j++){
			JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
			int score = jsonObject2.getInt("score");
			if(score != 0){
				ja.put(jsonObject2);
			}
		}
		return ja;
	}
	
	/**
	 * 获取检测分数
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static int getOverallScore(JSONObject jsonObject) throws JSONException{
		return jsonObject.getJSONObject("data").getInt("overallScore");
	}
	
	public static int getServiceDelayPeriod(JSONObject jsonObject) throws JSONException{
		return jsonObject.getJSONObject("data").getInt("serviceDelayPeriod");
	}
	
}
