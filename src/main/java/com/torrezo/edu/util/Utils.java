/*
 * Static helpers with no shared state: network state from ConnectivityManager, a URL scheme test,
 * a blank-string test, external storage state and a random image file name.
 */
package com.torrezo.edu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.util.UUID;

public class Utils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isHttpUrl(String url) {
		// The prefix match is case-sensitive, so an upper-case scheme is not accepted.
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/** null或只有空白 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 唯一的图片文件名 */
	public static String getPicName() {
		// A random UUID keeps two calls from giving the same name.
		return UUID.randomUUID().toString() + ".jpg";
	}
}
