/*
 * Stand-in for ShareSDK: the listener of a platform's authorisation and sharing.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Outcome of a platform action (Platform.ACTION_AUTHORIZING or Platform.ACTION_SHARE).
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
