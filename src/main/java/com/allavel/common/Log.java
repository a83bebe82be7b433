/*
 * Routes the app's logging calls to Android's verbose log.
 */
package com.allavel.common;

/**
 * The app's logging entry point; every message goes to android.util.Log at verbose level.
 */
public class Log {
	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
