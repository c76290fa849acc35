/*
 * Stand-in for the ad-mediation SDK: AdLog, its log.
 */
package com.galribex.core;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log.
 */
public class AdLog {

	private static final String TAG = "AdLog";

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}
}
