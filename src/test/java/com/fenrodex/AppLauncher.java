package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.fenrodex.activity.CardListActivity;

/**
 * The app's start, as Android would run it: the manifest's launcher activity under the
 * application class, with the stand-ins on this machine. Run alone, it prints what the card list
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/** Launches the splash and follows it to the card list once that shows its races. */
	public static CardListActivity launch() throws Exception {
		TestSupport.freshApp();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Activity splash = Robolectric.buildActivity(launcher, intent).setup().get();
		waitFor(splash::isFinishing);
		final CardListActivity cards = follow(splash, CardListActivity.class);
		waitFor(() -> cards.findViewById(R.id.cardListView) != null);
		return cards;
	}

	@Test
	public void start() throws Exception {
		CardListActivity cards = launch();
		System.out.println(TestSupport.rowsOf((ListView) cards.findViewById(R.id.cardListView)));
	}

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
	}
}
