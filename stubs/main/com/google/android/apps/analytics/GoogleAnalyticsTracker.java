package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics library's tracker, which no registry here serves. It has only the
 * members the app calls and sends nothing anywhere.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void setProductVersion(String version, String name) {
	}

	public void start(String accountId, Context context) {
	}

	public void stop() {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String page) {
	}

	public boolean dispatch() {
		return false;
	}
}
