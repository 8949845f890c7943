/*
 * Stores and reads app settings in one private SharedPreferences file, choosing the typed put or
 * get from the runtime class of the value passed in, or of the default when reading. setParam and
 * getParam both reach the file through getSp, so a key written as an Integer must be read back
 * with an Integer default, or the typed getter will not match what was stored. isLogin and the
 * unread-message pair are fixed-key helpers over the same file.
 */
package com.torrezo.edu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 保存在一个SharedPreferences文件里；值的类型由传入的值（或默认值）决定
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "yzzx_share_data";
	private static final String MSG_NUM = "msg_num";

	/**
	 * Every call asks the context again; the file name and private mode are the only things that
	 * pick the file.
	 */
	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** String, Integer, Boolean, Float, Long */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSp(context).edit();
		// A value of any other type, or null, matches no branch, so the commit below writes
		// nothing new for the key.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		}
		// commit writes to disk on the calling thread before returning; its success flag is
		// ignored.
		editor.commit();
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null or unsupported default skips every getter, so the stored value is not read at
		// all.
		return null;
	}

	/** 登录后保存token，退出时清空 */
	public static boolean isLogin(Context context) {
		// An absent key falls back to the empty default, so a missing or cleared token both read
		// as logged out.
		return !TextUtils.isEmpty((String) getParam(context, "token", ""));
	}

	/** 未读消息数 */
	public static int getMsgNum(Context context) {
		return getSp(context).getInt(MSG_NUM, 0);
	}

	public static void setMsgNum(Context context, int num) {
		getSp(context).edit().putInt(MSG_NUM, num).commit();
	}
}
