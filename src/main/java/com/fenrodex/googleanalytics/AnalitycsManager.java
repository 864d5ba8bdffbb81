/*
 * Wraps one GoogleAnalyticsTracker behind a lazily created singleton. startAnalytics tags the
 * tracker with the app version and starts it. The track methods record a view or an event and
 * dispatch at once. stopAnalytics ends the session.
 */
package com.fenrodex.googleanalytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenrodex.util.GlobalUtil;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Custom gate for tracking User actions inside the app
 */
public class AnalitycsManager {
    private static final String UA_ACCOUNT_CODE = "UA-XXXXXXXX-X";
    private static GoogleAnalyticsTracker tracker;
    
    private static AnalitycsManager instance;

    //Hide constructor
    private AnalitycsManager() {
        //purposely hide constructor
    }

    public static AnalitycsManager getInstance() {
        if (instance == null) {
            instance = new AnalitycsManager();
        }
        return instance;
    }

    private GoogleAnalyticsTracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalyticsTracker.getInstance();
        }

        return tracker;
    }

    public void startAnalytics(Context context) {
    	PackageManager pm = context.getPackageManager();
        try {
			PackageInfo packageInfo = pm.getPackageInfo(
			        "com.fenrodex", PackageManager.GET_CONFIGURATIONS);
			// The version code is sent as text together with the version name; if the package
			// lookup fails, the version is skipped but tracking still starts.
			getTracker().setProductVersion(String.valueOf(packageInfo.versionCode), packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			//application is calling itself but if this happens, nothing much we can do
		}

        getTracker().start(UA_ACCOUNT_CODE, context);
    }

    public void stopAnalytics() {
        getTracker().stop();
    }

    public void trackClickEvent(Activity page, String eventAction, String label) {
        // The event category comes from GlobalUtil.calculateViewForTrack for the calling page and
        // the value is always 0; dispatch sends queued hits right away instead of waiting.
        getTracker().trackEvent(GlobalUtil.calculateViewForTrack(page, true), eventAction, label, 0);
        getTracker().dispatch();
    }

    public void trackView(String viewName) {
        getTracker().trackPageView(viewName);
        getTracker().dispatch();
    }
}
