// Stand-in for the JPush client's JPushInterface, written from this app's callers.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

/**
 * A plain in-process push service: the stopped flag, alias and tags are kept in memory, and every
 * alias/tag call succeeds (code 0).
 */
public class JPushInterface {

	private static boolean stopped;
	private static String alias;
	private static Set<String> tags;

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/** A null alias or null tags leaves that value as it was. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		if (callback != null) {
			// The callback fires at once on the calling thread with code 0; the real JPush client
			// answers later and can return failure codes.
			callback.gotResult(0, alias, tags);
		}
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, null, tags, callback);
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}
}
