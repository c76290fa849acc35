/*
 * Stand-in for the Baidu ad SDK: InterstitialAd, which shows no ad and calls no network.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A loaded ad is ready on the next main-loop turn (onAdReady), or fails with {@link #failure}
 * when that is set. {@link #click()} and {@link #dismiss()} play the user's taps.
 */
public class InterstitialAd {

	/** When not null, loadAd reports onAdFailed with this reason. */
	public static String failure;

	/** The ad created last. */
	public static InterstitialAd last;

	private final String adPlaceId;
	private InterstitialAdListener listener;
	private boolean shown;
	private boolean destroyed;

	public InterstitialAd(Context context, String adPlaceId) {
		this.adPlaceId = adPlaceId;
		last = this;
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failure != null) {
					listener.onAdFailed(failure);
				} else {
					listener.onAdReady();
				}
			}
		});
	}

	public void showAd(Activity activity) {
		shown = true;
		listener.onAdPresent();
	}

	/** The user taps the ad. */
	public void click() {
		listener.onAdClick(this);
	}

	/** The user closes the ad. */
	public void dismiss() {
		listener.onAdDismissed();
	}

	public void destroy() {
		destroyed = true;
	}

	public String getAdPlaceId() {
		return adPlaceId;
	}

	public boolean isShown() {
		return shown;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
