/*
 * Stand-in for the ad-mediation SDK: AdViewTargeting, the SDK's modes (not acted on).
 */
package com.galribex;

/**
 * How the ad configuration is updated and whether test ads are asked for.
 */
public class AdViewTargeting {

	public enum UpdateMode {
		EVERYTIME
	}

	public enum RunMode {
		TEST
	}

	public static void setUpdateMode(UpdateMode mode) {
	}

	public static void setRunMode(RunMode mode) {
	}
}
