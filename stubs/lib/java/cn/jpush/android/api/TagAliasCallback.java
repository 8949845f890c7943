// Stand-in for the JPush client's TagAliasCallback, written from this app's callers.
package cn.jpush.android.api;

import java.util.Set;

/** Answer to setAlias/setTags/setAliasAndTags; code 0 means success. */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
