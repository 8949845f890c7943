/*
 * Shrinks a picture file before use. It reads only the size first, picks a power-of-two sample
 * size, decodes the reduced bitmap, saves it through BitmapUtil under the name from
 * Utils.getPicName in the Constant.CACHE_PATH folder, and then recycles the bitmap.
 */
package com.torrezo.edu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrezo.edu.config.Constant;

public class ImageUtils {

	/** 长边不超过该值 */
	private static final int MAX_SIZE = 1024;

	/**
	 * Decodes the image at path scaled down by powers of two until its long side is at most
	 * MAX_SIZE, and saves it as a new JPEG in the image cache. Returns the new file's path.
	 */
	public static String getScaledImage(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// For example, a 4000x3000 photo gives 4000/1=4000, then 4000/2=2000, then 4000/4=1000,
		// which is at most 1024, so inSampleSize is 4 and the result is about 1000x750.
		while (longSide / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		// This must be reset, or the second decode would again return only the bounds.
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		String newPath = BitmapHelp.getCachePath(Constant.CACHE_PATH, context) + "/" + Utils.getPicName();
		BitmapUtil.saveBitmap(bitmap, newPath);
		// The bitmap is recycled right after saving, because only the file path is returned.
		bitmap.recycle();
		return newPath;
	}
}
