/*
 * Interstitial adapter for network type 6 that drives a MobiSageAdPoster through listener
 * callbacks. initAdapter sets up the SDK manager with key2 and builds the poster for adSlotId. The
 * listener then reports receipt to the manager, asks it to rotate on failure, reports clicks and
 * dismisses on close. A received ad is shown at once if the shared isShow flag was already raised,
 * otherwise on the next showInstl call. show displays the poster and reports an impression.
 */
package com.galribex.screen.interstitial.adapters;

import android.content.Context;

import com.galribex.model.Ration;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.AdReportManager;
import com.galribex.screen.interstitial.AdInstlManager;
import com.mobisage.android.MobiSageAdPoster;
import com.mobisage.android.MobiSageAdPosterListener;
import com.mobisage.android.MobiSageManager;

public class MobiSageAdapter extends AdViewAdapter {
	AdReportManager adReportManager;
	private Context context;
	private MobiSageAdPoster adv;
	/**
	 * Raised when an ad arrives and cleared when it is shown, so each received ad is shown at most
	 * once.
	 */
	boolean isRecieved = false;

	private MobiSageAdPosterListener mListener = new MobiSageAdPosterListener() {

		@Override
		public void onMobiSageAdPosterClosed(MobiSageAdPoster poster) {
			MobiSageAdapter.this.adInstlMgr.get().AdDismiss();
		}

		@Override
		public void onMobiSageAdPosterDidClick(
				MobiSageAdPoster poster) {
			// The report manager is created lazily here or in show, whichever runs first, and then
			// shared by both.
			if (MobiSageAdapter.this.adReportManager == null)
				MobiSageAdapter.this.adReportManager = new AdReportManager(
						MobiSageAdapter.this.adInstlMgr.get());

			MobiSageAdapter.this.adReportManager.reportClick(MobiSageAdapter.this.ration);
		}

		@Override
		public void onMobiSageAdPosterDismissed(
				MobiSageAdPoster poster) {

		}

		@Override
		public void onMobiSageAdPosterDismissing(
				MobiSageAdPoster poster) {
		}

		@Override
		public void onMobiSageAdPosterReceivedAd(
				MobiSageAdPoster poster) {
			MobiSageAdapter.this.isRecieved = true;
			MobiSageAdapter.this.adInstlMgr.get().AdReceiveAd(
					MobiSageAdapter.this.ration.type, null);

			// The manager asked to show before the ad arrived, so both flags are cleared and the
			// ad is shown now instead of waiting for showInstl.
			if (AdViewAdapter.isShow) {
				MobiSageAdapter.this.isRecieved = false;
				AdViewAdapter.isShow = false;
				MobiSageAdapter.this.show();
			}
		}

		@Override
		public void onMobiSageAdPosterReceiveFailed(
				MobiSageAdPoster poster, String error) {
			// Guards the rotate call when no manager is held.
			if (MobiSageAdapter.this.adInstlMgr == null)
				return;
			MobiSageAdapter.this.adInstlMgr.get().rotateThreadedPri();
		}

		@Override
		public void onMobiSageAdPosterWillPresentScreen(
				MobiSageAdPoster poster) {

		}
		
	};

	public static void load(AdapterRegistry registry) {
		try {
			Class<?> clsExists = Class
					.forName("com.mobisage.android.MobiSageAdPoster");
			if (clsExists == null)
				return;
			registry.register(networkType(),
					MobiSageAdapter.class);
		} catch (ClassNotFoundException e) {
			// SDK not present, adapter is not registered
		}
	}

	private static int networkType() {
		return 6;
	}

	@Override
	public void clear() {
		// Needs initAdapter to have run, since adv is only built there and would otherwise be
		// null.
		this.adv.destroyAdView();
	}

	@Override
	public void handle() {
	}
	
	public void show() {
		// Each call counts one impression after the poster is shown.
		this.adv.show();

		if (this.adReportManager == null)
			this.adReportManager = new AdReportManager(this.adInstlMgr
					.get());

		this.adReportManager.reportImpression(this.ration);
	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, Ration ration) {
		this.context = adInstlMgr.activityReference;
		MobiSageManager.getInstance().initMobiSageManager(context,
				ration.key2);
		// Built after the SDK manager is initialised with key2, so the poster is created once that
		// setup is done.
		adv = new MobiSageAdPoster(this.context, ration.adSlotId);
		adv.setMobiSageAdPosterListener(mListener);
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
