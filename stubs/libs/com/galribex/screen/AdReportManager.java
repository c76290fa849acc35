/*
 * Stand-in for the ad-mediation SDK: AdReportManager, which records clicks and impressions
 * instead of reporting them over the network.
 */
package com.galribex.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.galribex.model.Ration;
import com.galribex.screen.interstitial.AdInstlManager;

/**
 * Every report of every instance is kept in the shared lists CLICKS and IMPRESSIONS.
 */
public class AdReportManager {

	public static final List<Ration> CLICKS = Collections.synchronizedList(new ArrayList<Ration>());
	public static final List<Ration> IMPRESSIONS = Collections.synchronizedList(new ArrayList<Ration>());

	/**
	 * The manager is not needed to record (it may be null).
	 */
	public AdReportManager(AdInstlManager adInstlMgr) {
	}

	public void reportClick(Ration ration) {
		CLICKS.add(ration);
	}

	public void reportImpression(Ration ration) {
		IMPRESSIONS.add(ration);
	}
}
