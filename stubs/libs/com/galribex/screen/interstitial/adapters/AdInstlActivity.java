/*
 * Stand-in for the ad-mediation SDK: AdInstlActivity, the screen of a network's interstitial;
 * it shows nothing.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.os.Bundle;

import com.galribex.core.AdLog;
import com.galribex.model.Ration;

/**
 * Reads the extras "key" and "ration" and finishes.
 */
public class AdInstlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = getIntent().getStringExtra("key");
		Ration ration = (Ration) getIntent().getSerializableExtra("ration");
		AdLog.logDebug("interstitial " + key + " " + (ration == null ? null : ration.name));
		finish();
	}
}
