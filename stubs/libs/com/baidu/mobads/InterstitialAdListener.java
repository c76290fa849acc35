/*
 * Stand-in for the Baidu ad SDK: the listener of an interstitial ad.
 */
package com.baidu.mobads;

/**
 * Events of an InterstitialAd.
 */
public interface InterstitialAdListener {
	void onAdClick(InterstitialAd ad);

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();

	void onAdReady();
}
