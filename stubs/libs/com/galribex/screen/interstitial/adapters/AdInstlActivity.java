/*
 * Stand-in for the ad-mediation SDK: AdInstlActivity, the screen of a network's interstitial;
 * it shows nothing.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes at once.
 */
public class AdInstlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
