/*
 * Stand-in for the ad service's banner view (stubs/): the ad service can't be had here. The
 * layouts hold it; loadAd shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the request; the library's AdView fetches an ad with it.
	 */
	public void loadAd(AdRequest request) {
	}
}
