/*
 * Stand-in for the Adwo ad SDK: AdDisplay, present so that AdwoAdapter registers; it shows no ad.
 */
package com.five.adwoad;

/**
 * The Adwo interstitial display (a type only).
 */
public class AdDisplay {
}
