// Stand-in for the AdColony video ad SDK (an ad service, not rebuilt here): it keeps the configured
// activity and logs; there is no ad network, so no zone ever becomes available.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

public class AdColony {

	private static Activity activity;

	public static void configure(Activity a, String clientOptions, String appId, String... zoneIds) {
		activity = a;
		Log.i("AdColony", "configured " + appId + " " + clientOptions);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static boolean isTablet() {
		return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static void pause() {
		Log.i("AdColony", "pause");
	}

	public static void resume(Activity a) {
		Log.i("AdColony", "resume");
	}
}
