/*
 * Stand-in for the ad-mediation SDK: AdBaiduAdapter, the Baidu interstitial adapter; its
 * listener is the given AdBaiduAdapter$1.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.InterstitialAd;
import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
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
			registry.register(Integer.valueOf(networkType()), AdBaiduAdapter.class);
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
		interAd.setListener(new AdBaiduAdapter$1(this));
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
