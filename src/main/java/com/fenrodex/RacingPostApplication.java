/*
 * Sets up process-wide state when the application starts. It registers itself as the shared
 * context, starts analytics and installs a crash handler that prints the error and kills the
 * process. It also carries a flag that other code can set to record whether configuration was
 * loaded by the splash screen.
 */
package com.fenrodex;

import android.app.Application;

import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.googleanalytics.AnalitycsManager;

public class RacingPostApplication extends Application {
	/**
	 * Fetched when the application object is constructed, so it exists before onCreate runs.
	 */
	public ConfigurationManager config = ConfigurationManager.getInstance();
	/**
	 * Starts false and changes only through the setter below.
	 */
	private boolean isConfigLoadedBySplash = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Done before analytics starts, so the shared holder already has a context when any later
        // code asks for it.
        ContextHolder.getInstance().setContext(this);
        AnalitycsManager.getInstance().startAnalytics(this);
        // Replaces the default handler for every thread. After printing the thread and stack
        // trace, it kills this process, so no later code in it runs.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                System.out.println(".uncaughtException()---APPLICATION CRASH---" + thread);
                System.out.println(".uncaughtException()---   exception    ----" + ex);
                ex.printStackTrace();
                System.out.println(".uncaughtException()---------------------------------");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    public void onTerminate() {
        AnalitycsManager.getInstance().stopAnalytics();
        super.onTerminate();
    }

	public boolean isConfigLoadedBySplash() {
		return isConfigLoadedBySplash;
	}

	public void setConfigLoadedBySplash(boolean configLoadedBySplash) {
		this.isConfigLoadedBySplash = configLoadedBySplash;
	}
}
