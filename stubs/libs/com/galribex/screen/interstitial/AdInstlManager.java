/*
 * Stand-in for the ad-mediation SDK: AdInstlManager, the interstitial manager; it records the
 * adapters' events instead of rotating networks.
 */
package com.galribex.screen.interstitial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;

import com.galribex.AdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.model.Ration;

/**
 * Creates adapters for an activity and counts what they report.
 */
public class AdInstlManager {

	public Activity activityReference;

	/** The network types of the ads received, in order. */
	public final List<Integer> receivedTypes = new ArrayList<Integer>();
	public int dismissCount;
	public int rotateCount;

	public AdInstlManager(Activity activity) {
		this.activityReference = activity;
	}

	/**
	 * The adapter registered for ration.type, set up with this manager and the ration
	 * (initAdapter called), or null when none is registered.
	 */
	public AdViewAdapter getAdapter(AdapterRegistry registry, Ration ration) {
		Class<? extends AdViewAdapter> c = registry.getAdapterClass(Integer.valueOf(ration.type));
		if (c == null) {
			return null;
		}
		AdViewAdapter adapter;
		try {
			adapter = c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		adapter.adInstlMgr = new WeakReference<AdInstlManager>(this);
		adapter.ration = ration;
		adapter.initAdapter(this, ration);
		return adapter;
	}

	public void AdReceiveAd(int type, View view) {
		receivedTypes.add(Integer.valueOf(type));
	}

	public void AdDismiss() {
		dismissCount++;
	}

	/**
	 * The current network failed; the real manager tries the next one by priority.
	 */
	public void rotateThreadedPri() {
		rotateCount++;
	}
}
