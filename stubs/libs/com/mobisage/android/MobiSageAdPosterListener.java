/*
 * Stand-in for the MobiSage ad SDK: the listener of an ad poster.
 */
package com.mobisage.android;

/**
 * Events of a MobiSageAdPoster.
 */
public interface MobiSageAdPosterListener {
	void onMobiSageAdPosterClosed(MobiSageAdPoster poster);

	void onMobiSageAdPosterDidClick(MobiSageAdPoster poster);

	void onMobiSageAdPosterDismissed(MobiSageAdPoster poster);

	void onMobiSageAdPosterDismissing(MobiSageAdPoster poster);

	void onMobiSageAdPosterReceivedAd(MobiSageAdPoster poster);

	void onMobiSageAdPosterReceiveFailed(MobiSageAdPoster poster, String error);

	void onMobiSageAdPosterWillPresentScreen(MobiSageAdPoster poster);
}
