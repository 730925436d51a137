package com.zaltevel.platform.common;

import org.json.JSONObject;

/**
 * Reads values from a JSON config. A missing key gives the default: 0, the given value, or "".
 */
public class HTPJSONHelper {

	public static int getInt(JSONObject data, String key) {
		return getInt(data, key, 0);
	}

	public static int getInt(JSONObject data, String key, int defaultValue) {
		return data.optInt(key, defaultValue);
	}

	public static String getString(JSONObject data, String key) {
		return data.optString(key, "");
	}
}
