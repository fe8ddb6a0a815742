/*
 * Opens a plain HttpURLConnection for a URL by casting what URL.openConnection returns.
 */
package com.galtenor.lebian.base;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络连接工具
 */
public final class NetworkUtil {

	public static HttpURLConnection openConnection(URL url, Context context) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
}
