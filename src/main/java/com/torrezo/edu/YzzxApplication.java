/*
 * Application object that keeps itself in a static field and sets the shared user-agent string and
 * screen size. It also configures the one ImageLoader that every screen displays images with. It
 * tracks open activities in order of creation, and finishAll and backActivity walk that list to
 * close screens.
 */
package com.torrezo.edu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.receiver.PushUtil;

import java.util.ArrayList;
import java.util.List;

public class YzzxApplication extends Application {

	private static YzzxApplication instance;

	public static String userAgent;

	public ImageLoader mImageLoader;

	/** 打开着的Activity，BaseActivity创建时加入、销毁时移除 */
	public List<Activity> activities = new ArrayList<Activity>();

	public static YzzxApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance works by the time any activity runs; before onCreate it
		// returns null.
		instance = this;
		userAgent = "yzzx-android/" + PushUtil.GetVersion(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixel size in the orientation at startup, stored in static fields for other code to
		// read.
		Constant.screenW = dm.widthPixels;
		Constant.screenH = dm.heightPixels;
		// The default display options cache nothing: the photo screens load a reused local
		// file uri with them, and a cached copy would be the previous photo.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, Constant.CACHE_PATH)))
				.build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}

	/** 关闭所有Activity */
	public void finishAll() {
		// Iterates a copy, so activities removing themselves from the list while finishing cannot
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * 返回到target：关闭它上面的Activity（从最上面开始，结果照常送回）；target不在时关闭全部再打开它
	 */
	public void backActivity(Class<?> target, Context current) {
		// Walks from the newest activity down and stops at the first one whose class is exactly
		// target; subclasses do not match. Example: with [Main, List, Detail] and target List,
		// only Detail is finished.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity.getClass() == target) {
				return;
			}
			activity.finish();
		}
		// Reached only when target was not in the list, after every tracked activity has been
		// finished.
		current.startActivity(new Intent(current, target));
	}
}
