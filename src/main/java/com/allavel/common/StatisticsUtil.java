/*
 * Keeps a per-screen open counter in the private "statistics" preferences file.
 */
package com.allavel.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsUtil {
	/**
	 * Counts one opening of the activity's screen, kept per screen in shared preferences.
	 */
	public static void updateCount(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("statistics", Context.MODE_PRIVATE);
		// Keyed by the activity's full class name, so each subclass counts separately. The first
		// visit reads the default 0 and stores 1.
		String key = activity.getClass().getName();
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}
}
