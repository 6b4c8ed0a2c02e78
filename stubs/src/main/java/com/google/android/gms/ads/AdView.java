package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Inert stand-in for the ad SDK's banner view (the ad service can't be had here): an empty view
 * that loads no ad.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the SDK's, loads no ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
