/*
 * Stand-in for the ad-mediation SDK: AdViewTargeting, the SDK's modes (kept, not acted on).
 */
package com.galribex;

/**
 * How the ad configuration is updated and whether test ads are asked for.
 */
public class AdViewTargeting {

	public enum UpdateMode {
		DEFAULT, EVERYTIME
	}

	public enum RunMode {
		NORMAL, TEST
	}

	private static UpdateMode updateMode = UpdateMode.DEFAULT;
	private static RunMode runMode = RunMode.NORMAL;

	public static void setUpdateMode(UpdateMode mode) {
		updateMode = mode;
	}

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}

}
