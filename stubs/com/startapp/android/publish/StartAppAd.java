// Stand-in for the StartApp ad service: shows no ad and only logs each call under the tag StartAppAd.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StartAppAd {
	private static final String TAG = "StartAppAd";

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
		Log.d(TAG, "init");
	}

	public static void showSlider(Activity activity) {
		Log.d(TAG, "showSlider");
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
	}
}
