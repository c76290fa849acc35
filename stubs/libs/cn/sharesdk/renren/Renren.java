/*
 * Stand-in for ShareSDK: the Renren platform.
 */
package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * The Renren platform; ShareSDK.getPlatform creates it.
 */
public class Renren extends Platform {

	public static final String NAME = "Renren";

	public Renren(Context context) {
		super(context, NAME);
	}
}
