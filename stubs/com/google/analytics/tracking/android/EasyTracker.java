// Stand-in for Google Analytics v3's EasyTracker (an analytics service, not rebuilt here): it logs each hit.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "activityStop " + activity.getClass().getName());
	}

	public void send(Map<String, String> hit) {
		Log.i("EasyTracker", "hit " + hit);
	}
}
