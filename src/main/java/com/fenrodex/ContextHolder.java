package com.fenrodex;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide holder for the application context, the screen in front and the online mode. The
 * mode starts online; it is switched off when a request fails and back on when data arrives.
 */
public class ContextHolder {

	private static final ContextHolder instance = new ContextHolder();

	private Context context;
	private Activity currentActivity;
	private volatile boolean onlineMode = true;

	public static ContextHolder getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public boolean isOnlineMode() {
		return onlineMode;
	}

	public void setOnlineMode(boolean onlineMode) {
		this.onlineMode = onlineMode;
	}
}
