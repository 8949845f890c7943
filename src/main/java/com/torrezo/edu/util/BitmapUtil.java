/*
 * Writes a Bitmap to a file path as JPEG, creating any missing parent folders first.
 */
package com.torrezo.edu.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/** 保存为JPEG，目录不存在时先创建 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// This uses quality 90 of 100; the bitmap itself is left as it is, so the caller still
			// owns it and recycles it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// A failed write is only printed, and the method returns normally either way.
			e.printStackTrace();
		}
	}
}
