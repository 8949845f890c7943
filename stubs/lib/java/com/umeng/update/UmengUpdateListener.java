// Stand-in for Umeng update's UmengUpdateListener, written from this app's callers.
package com.umeng.update;

/** status: 0 update, 1 no update, 2 no wifi, 3 time out (as SettingActivity reads it). */
public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse resp);
}
