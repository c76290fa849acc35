/*
 * Stand-in for ShareSDK: the base of an app-defined platform (none is defined here).
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * A platform that the app defines itself.
 */
public abstract class CustomPlatform extends Platform {

	public CustomPlatform(Context context, String name) {
		super(context, name);
	}
}
