/*
 * Builds one settings object on first use, taking its channel id from GoogleTool, and returns that
 * same object on every later call.
 */
package com.sydevex.trgame;

import android.content.Context;

import com.google.sdk.GoogleTool;

/**
 * Settings the game reads from the manifest, loaded once.
 */
public class FunctionConst {
	private static FunctionConst instance;

	/** The channel id from the manifest meta-data MMChannelId. */
	public String MMChannelId;

	private FunctionConst(Context context) {
		MMChannelId = GoogleTool.getChannelId(context);
	}

	public static FunctionConst getInstance(Context context) {
		// Only the first caller's context is read; later contexts are ignored.
		if (instance == null) {
			instance = new FunctionConst(context);
		}
		return instance;
	}
}
