/*
 * Stand-in for the ad-mediation SDK: AdViewManager, the banner's configuration holder.
 */
package com.galribex;

/**
 * Holds the app key of a banner (empty here: no ad network is configured).
 */
public class AdViewManager {

	public String keyAdView = "";
}
