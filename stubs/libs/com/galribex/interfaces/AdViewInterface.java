/*
 * Stand-in for the ad-mediation SDK: the events of a banner AdViewStream.
 */
package com.galribex.interfaces;

/**
 * Banner events that the host screen handles.
 */
public interface AdViewInterface {
	void onClickAd();

	void onClosedAd();

	void onDisplayAd();
}
