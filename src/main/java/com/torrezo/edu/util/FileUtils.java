/*
 * Returns the "voice" folder from BitmapHelp.getCachePath, created if it is missing.
 */
package com.torrezo.edu.util;

import android.content.Context;

public class FileUtils {

	/** 语音文件夹 */
	public static String getVoicePath(Context context) {
		return BitmapHelp.getCachePath("voice", context);
	}
}
