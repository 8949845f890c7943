/*
 * Wraps the push library's tag and alias calls behind one lazily created instance, and also offers
 * a static lookup of the app's version name. setTag always passes a set that holds only the given
 * tag.
 */
package com.torrezo.edu.receiver;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Collections;

/**
 * 极光推送的标签与别名
 */
public class PushUtil {

	private static PushUtil instance;

	public static PushUtil getInstance() {
		if (instance == null) {
			instance = new PushUtil();
		}
		return instance;
	}

	public void setTag(Context context, String tag, TagAliasCallback callback) {
		// Collections.singleton gives an immutable Set with one element, which is the collection
		// type setTags takes.
		JPushInterface.setTags(context, Collections.singleton(tag), callback);
	}

	public void setAlias(Context context, String alias) {
		// With a null callback, the result of the alias call is not reported back here.
		JPushInterface.setAlias(context, alias, null);
	}

	/** 版本名 */
	public static String GetVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, callers get an empty string instead of an exception.
			return "";
		}
	}
}
