/*
 * Writes debug-level messages to the Android log under a given tag.
 */
package com.galtenor.lebian.util;

import android.util.Log;

/**
 * 日志
 */
public final class Logger {
	private Logger() {
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
