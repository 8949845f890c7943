// Stand-in for xUtils 2's LogUtils, written from this app's callers.
package com.lidroid.xutils.util;

import android.util.Log;

/** Hands messages on to android.util.Log when the level is allowed. */
public class LogUtils {

	private static final String TAG = "xUtils";

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;
	public static boolean allowWtf = true;

	public static void e(String content) {
		if (allowE) {
			Log.e(TAG, content);
		}
	}

	public static void e(String content, Throwable tr) {
		if (allowE) {
			Log.e(TAG, content, tr);
		}
	}

	public static void i(String content) {
		if (allowI) {
			Log.i(TAG, content);
		}
	}
}
