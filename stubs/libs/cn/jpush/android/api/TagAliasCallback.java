/*
 * Stand-in for JPush: the callback type that JPushInterface.setAlias takes.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of a tag or alias setting.
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
