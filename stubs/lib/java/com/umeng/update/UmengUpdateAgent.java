// Stand-in for Umeng update's UmengUpdateAgent, written from this app's callers.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The update service here never has a newer version: update() answers status 1 (no update) to the
 * listener on the main thread. Popup and wifi settings therefore have nothing to act on.
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener current = listener;
		if (current == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onUpdateReturned(1, null);
			}
		});
	}

	/** Only reached for status 0, which this service never answers. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
