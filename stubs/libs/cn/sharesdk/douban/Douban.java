/*
 * Stand-in for ShareSDK: the Douban platform.
 */
package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * The Douban platform; ShareSDK.getPlatform creates it.
 */
public class Douban extends Platform {

	public static final String NAME = "Douban";

	public Douban(Context context) {
		super(context, NAME);
	}
}
