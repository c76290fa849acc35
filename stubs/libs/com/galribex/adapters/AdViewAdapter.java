/*
 * Stand-in for the ad-mediation SDK: AdViewAdapter, the base of the interstitial adapters.
 */
package com.galribex.adapters;

import java.lang.ref.WeakReference;

import android.content.Context;

import com.galribex.model.Ration;
import com.galribex.screen.interstitial.AdInstlManager;

/**
 * One ad network. AdInstlManager.getAdapter creates it with the no-arg constructor, sets
 * adInstlMgr and ration, and calls initAdapter; then handle(), showInstl(context) and clear().
 */
public abstract class AdViewAdapter {

	/** A show was asked for before the ad arrived: show it when it arrives. */
	public static boolean isShow;

	public WeakReference<AdInstlManager> adInstlMgr;
	public Ration ration;

	public abstract void initAdapter(AdInstlManager adInstlMgr, Ration ration);

	public abstract void handle();

	public abstract void clear();

	/**
	 * Called by each adapter after its own show; nothing more to do here.
	 */
	public void showInstl(Context context) {
	}
}
