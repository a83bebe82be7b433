/*
 * Checks connectivity through the system ConnectivityManager and warns the user with a toast when
 * no network is connected.
 */
package com.allavel.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allavel.R;

public class NetworkUtil {
	/**
	 * Returns whether the device has a connected network. Without one the user is told so on the
	 * main thread, which lets the loader threads call this after a failed download.
	 */
	public static boolean checkNetwork(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service counts as having no active network, so the result is false and the
		// toast is shown.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected) {
			// Posting to the main looper instead of showing the toast directly lets the warning
			// appear even when the check runs on a thread without a looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.network_not_available_dialog, Toast.LENGTH_LONG).show();
				}
			});
		}
		return connected;
	}
}
