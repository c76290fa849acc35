/*
 * Stand-in for JPush: JPushInterface, a push service that does nothing and calls no network.
 * The action names are the ones the manifest's receiver filter lists.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

/**
 * The broadcast actions and extras of the push service, and its set-up calls.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static volatile String alias;

	/**
	 * Does nothing here. JPush's real init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Remembers the alias; the callback, if any, is not called.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
	}

	/**
	 * The alias last set, or null.
	 */
	public static String getAlias() {
		return alias;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
