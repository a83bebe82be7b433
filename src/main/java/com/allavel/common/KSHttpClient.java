/*
 * Opens a GET connection for the app's network code and hands back the body stream, which the
 * caller must close.
 */
package com.allavel.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KSHttpClient {
	private static String TAG = "KSHttpClient";

	/**
	 * Sends a GET request and returns the response body. A status other than 200 throws, like a
	 * failed connection does.
	 */
	public static InputStream getStreamFromGet(String url) throws IOException {
		Log.v(TAG, "GET " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and twenty to read. Past either limit a SocketTimeoutException is
		// thrown, and callers treat it like any other failure.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + status + " from " + url);
		}
		return conn.getInputStream();
	}
}
