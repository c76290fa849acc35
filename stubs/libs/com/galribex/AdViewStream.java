/*
 * Stand-in for the ad-mediation SDK: AdViewStream, the banner view; it shows no ad and calls
 * no network.
 */
package com.galribex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galribex.interfaces.AdViewInterface;
import com.galribex.model.Ration;

/**
 * An empty banner that layouts can hold.
 */
public class AdViewStream extends FrameLayout {

	public AdViewManager adViewManager = new AdViewManager();
	public double mDensity;
	public Ration nextRation = new Ration();

	public AdViewStream(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Dropped here, so onDisplayAd, onClickAd and onClosedAd never arrive, unlike the SDK.
	 */
	public void setAdViewInterface(AdViewInterface adViewInterface) {
	}

	public void setClosed(boolean closed) {
	}
}
