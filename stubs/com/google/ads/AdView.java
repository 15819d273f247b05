// Stand-in for the ad network's banner view: a plain view that loads and shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No network here: the request is not sent. */
	public void loadAd(AdRequest request) {
	}
}
