/*
 * Stand-in for the MobiSage ad SDK: MobiSageAdPoster, which shows no ad and calls no network.
 */
package com.mobisage.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Once it has a listener the poster receives its ad on the next main-loop turn
 * (onMobiSageAdPosterReceivedAd), or fails with {@link #failure} when that is set.
 * {@link #click()} and {@link #close()} play the user's taps.
 */
public class MobiSageAdPoster {

	/** When not null, the poster reports onMobiSageAdPosterReceiveFailed with this error. */
	public static String failure;

	/** The poster created last. */
	public static MobiSageAdPoster last;

	private final String slotId;
	private MobiSageAdPosterListener listener;
	private int showCount;
	private boolean destroyed;

	public MobiSageAdPoster(Context context, String slotId) {
		this.slotId = slotId;
		last = this;
	}

	public void setMobiSageAdPosterListener(MobiSageAdPosterListener l) {
		this.listener = l;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failure != null) {
					listener.onMobiSageAdPosterReceiveFailed(MobiSageAdPoster.this, failure);
				} else {
					listener.onMobiSageAdPosterReceivedAd(MobiSageAdPoster.this);
				}
			}
		});
	}

	public void show() {
		showCount++;
		listener.onMobiSageAdPosterWillPresentScreen(this);
	}

	/** The user taps the ad. */
	public void click() {
		listener.onMobiSageAdPosterDidClick(this);
	}

	/** The user closes the ad. */
	public void close() {
		listener.onMobiSageAdPosterClosed(this);
	}

	public void destroyAdView() {
		destroyed = true;
	}

	public String getSlotId() {
		return slotId;
	}

	public int getShowCount() {
		return showCount;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
