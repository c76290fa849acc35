/*
 * Stand-in for the MobiSage ad SDK: MobiSageManager, which remembers the publisher id only.
 */
package com.mobisage.android;

import android.content.Context;

/**
 * The SDK's set-up.
 */
public class MobiSageManager {

	private static final MobiSageManager INSTANCE = new MobiSageManager();

	private String publisherId;

	public static MobiSageManager getInstance() {
		return INSTANCE;
	}

	public void initMobiSageManager(Context context, String publisherId) {
		this.publisherId = publisherId;
	}

	public String getPublisherId() {
		return publisherId;
	}
}
