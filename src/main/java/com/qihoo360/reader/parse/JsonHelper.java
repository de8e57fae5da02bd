/*
 * Null-tolerant JSON getters. A null object, a missing key or a conversion error gives a default
 * (an empty string, 0, or a new empty JSONArray) instead of throwing, and errors are logged.
 */
package com.qihoo360.reader.parse;

import com.qihoo360.reader.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

	public static String getString(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {
				return json.getString(key);
			}
		} catch (Exception e) {
			LogUtils.logError(JsonHelper.class, 
					LogUtils.stackTraceToString(e));
		}
		
		return "";
	}
	
	public static int getInt(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {				
				return json.getInt(key);
			}
		} catch (Exception e) {
			LogUtils.logError(JsonHelper.class, 
					LogUtils.stackTraceToString(e));
		}
		
		return 0;
	}
	
	public static long getLong(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {				
				return json.getLong(key);
			}
		} catch (Exception e) {
			LogUtils.logError(JsonHelper.class, 
					LogUtils.stackTraceToString(e));
		}
		
		return 0;
	}
	
	public static JSONArray getJSONArray(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {				
				return json.getJSONArray(key);
			}
		} catch (Exception e) {
			LogUtils.logError(JsonHelper.class, 
					LogUtils.stackTraceToString(e));
		}
		
		// Callers can loop over the result without checking for null.
		return new JSONArray();
	}
}
