/*
 * Supplies the folders used for files on disk and the shared display options for the image loader.
 * getCachePath turns a folder name into an absolute directory and creates it; FileUtils and
 * ImageUtils build their paths on it.
 */
package com.torrezo.edu.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torrezo.edu.R;

import java.io.File;

public class BitmapHelp {

	/**
	 * A folder under the app's external files dir (internal when there is none), created if
	 * missing. An absolute path, such as an earlier result, is used as it is.
	 */
	public static String getCachePath(String name, Context context) {
		File dir = new File(name);
		// For example, "voice" becomes the external files dir plus /voice, and passing that result
		// back in keeps it unchanged because it is already absolute.
		if (!dir.isAbsolute()) {
			File root = context.getExternalFilesDir(null);
			dir = new File(root != null ? root : context.getFilesDir(), name);
		}
		// mkdirs returns false when the folder already exists; the result is ignored, so repeated
		// calls still return the same path.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 头像的显示配置 */
	public static DisplayImageOptions getDisplayConfig(Context context) {
		// Loading, an empty URI and a failure all show the same stub image; RGB_565 uses 2 bytes
		// per pixel instead of 4, and considerExifParams applies the photo's stored orientation.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
