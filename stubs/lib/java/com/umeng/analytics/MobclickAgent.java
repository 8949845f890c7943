// Stand-in for Umeng analytics' MobclickAgent, written from this app's callers.
package com.umeng.analytics;

import android.content.Context;

/** No analytics are collected here: page start/end are no-ops. */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
