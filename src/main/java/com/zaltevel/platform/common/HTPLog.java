package com.zaltevel.platform.common;

import android.util.Log;

/**
 * Writes the platform's log lines to the Android log.
 */
public class HTPLog {

	public static void e(String msg) {
		Log.e("HTPlatform", msg);
	}
}
