/*
 * Interstitial adapter that registers itself under network type 3 only when the AdDisplay class
 * can be loaded. It shows ads by starting AdInstlActivity with the ration key and the ration
 * itself. handle marks an ad as received. If the shared AdViewAdapter.isShow flag is already
 * raised, it clears both flags and shows at once; otherwise the next showInstl call shows it.
 * initAdapter must run first so ctx holds the activity used to start the screen.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.five.adwoad.AdDisplay;
import com.galribex.core.AdLog;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.model.Ration;
import com.galribex.screen.interstitial.AdInstlManager;

public class AdwoAdapter extends AdViewAdapter {

	static AdDisplay displayer;
	/**
	 * Set by handle and cleared each time the ad is shown, so one receipt leads to at most one
	 * show.
	 */
	private boolean isRecieved = false;
	private Activity ctx;

	public static void load(AdapterRegistry registry) {
		try {
			Class<?> clsExists = Class
					.forName("com.five.adwoad.AdDisplay");
			if (clsExists == null)
				return;
			registry.register(networkType(),
					AdwoAdapter.class);
		} catch (ClassNotFoundException e) {
			// SDK not present, adapter is not registered
		}
	}

	private static int networkType() {
		return 3;
	}

	@Override
	public void clear() {
	}

	@Override
	public void handle() {
		AdLog.logDebug("Into Adwo");
		// Clearing both flags before show keeps a later showInstl call from showing the same ad
		// again.
		isRecieved = true;
		if (AdViewAdapter.isShow) {
			this.isRecieved = false;
			AdViewAdapter.isShow = false;
			show();
		}
	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, Ration ration) {
		ctx = adInstlMgr.activityReference;
	}

	public void show() {
		// Without a manager there is nothing to show for, so no screen is started.
		if (adInstlMgr == null) {
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("key", ration.key);
		bundle.putSerializable("ration", ration);
		intent.putExtras(bundle);
		intent.setClass(ctx, AdInstlActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void showInstl(Context context) {
		if (this.isRecieved) {
			this.isRecieved = false;
			this.show();
		}
		super.showInstl(context);
	}
}
