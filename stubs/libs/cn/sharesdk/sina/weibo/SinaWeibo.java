/*
 * Stand-in for ShareSDK: the SinaWeibo platform.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * The SinaWeibo platform; ShareSDK.getPlatform creates it.
 */
public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, NAME);
	}
}
