/*
 * Stand-in for the ad-mediation SDK: AdBaiduAdapter, the Baidu interstitial adapter, around the
 * SDK's own listener of the Baidu ad (the InterstitialAdListener in initAdapter).
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.core.AdLog;
import com.galribex.model.Ration;
import com.galribex.screen.AdReportManager;
import com.galribex.screen.interstitial.AdInstlManager;

/**
 * Loads a Baidu InterstitialAd in handle() and shows it once it is ready and asked for.
 */
public class AdBaiduAdapter extends AdViewAdapter {

	AdReportManager adReportManager;
	boolean isRecieved = false;
	private Activity activity;
	private InterstitialAd interAd;

	/**
	 * Registers only when the Baidu SDK class is loadable.
	 */
	public static void load(AdapterRegistry registry) {
		try {
			Class.forName("com.baidu.mobads.InterstitialAd");
			registry.register(networkType(), AdBaiduAdapter.class);
		} catch (ClassNotFoundException e) {
			// SDK not present, adapter is not registered
		}
	}

	private static int networkType() {
		return 1;
	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, Ration ration) {
		activity = adInstlMgr.activityReference;
		interAd = new InterstitialAd(activity, ration.adSlotId);
		interAd.setListener(new InterstitialAdListener() {

			@Override
			public void onAdClick(InterstitialAd ad) {
				// The report manager is created lazily on the first click.
				if (AdBaiduAdapter.this.adReportManager == null)
					AdBaiduAdapter.this.adReportManager = new AdReportManager(AdBaiduAdapter.this.adInstlMgr.get());
				AdBaiduAdapter.this.adReportManager.reportClick(AdBaiduAdapter.this.ration);
			}

			@Override
			public void onAdDismissed() {
				AdBaiduAdapter.this.adInstlMgr.get().AdDismiss();
			}

			@Override
			public void onAdFailed(String errorCode) {
				AdLog.logError("baidu failure, ErrorCode=" + errorCode);
				// Only the reference itself is null-checked; get() may still return null.
				if (AdBaiduAdapter.this.adInstlMgr == null)
					return;
				AdBaiduAdapter.this.adInstlMgr.get().rotateThreadedPri();
			}

			@Override
			public void onAdPresent() {
			}

			@Override
			public void onAdReady() {
				// Marks the ad as loaded before notifying the manager, so a later showInstl can display it.
				AdBaiduAdapter.this.isRecieved = true;
				AdBaiduAdapter.this.adInstlMgr.get().AdReceiveAd(AdBaiduAdapter.this.ration.type, null);
				// If a show was already requested, show now and clear both flags so the ad is shown only once.
				if (AdViewAdapter.isShow) {
					AdBaiduAdapter.this.isRecieved = false;
					AdViewAdapter.isShow = false;
					AdBaiduAdapter.this.show();
				}
			}
		});
	}

	@Override
	public void handle() {
		interAd.loadAd();
	}

	/**
	 * Shows the loaded ad and reports the impression.
	 */
	void show() {
		interAd.showAd(activity);
		if (adReportManager == null)
			adReportManager = new AdReportManager(adInstlMgr.get());
		adReportManager.reportImpression(ration);
	}

	@Override
	public void showInstl(Context context) {
		if (isRecieved) {
			isRecieved = false;
			show();
		}
		super.showInstl(context);
	}

	@Override
	public void clear() {
		interAd.destroy();
	}
}
