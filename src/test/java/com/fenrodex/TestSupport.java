package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.DataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.geo.GpsLocationListener;
import com.fenrodex.http.HttpClient;
import com.fenrodex.stubs.BookmakerStub;
import com.fenrodex.stubs.FeedStub;
import com.fenrodex.stubs.PushStub;

/**
 * Shared steps of the tests: the stand-ins, waiting for background work, following started
 * activities and reading what a screen shows.
 */
public final class TestSupport {

	private static final long TIMEOUT_MS = 30000;

	private TestSupport() {
	}

	public static void startStandIns() throws IOException {
		FeedStub.start();
		PushStub.start();
		BookmakerStub.start();
	}

	/**
	 * Gives each test a fresh app: every singleton of the app is dropped (but the configuration,
	 * which data managers keep a reference to), the app is online, and the stand-ins run with
	 * the config loaded from them.
	 */
	public static void freshApp() throws Exception {
		// stops what the last test left running, such as a banner's rotation
		DataManager.getInstance().cancel();
		ImageManager.getInstance().cancel();
		try (Stream<Path> classes = Files.walk(Paths.get("target", "classes", "com", "fenrodex"))) {
			for (Path file : (Iterable<Path>) classes.filter(f -> f.toString().endsWith(".class"))::iterator) {
				String name = Paths.get("target", "classes").relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
				Class<?> type = Class.forName(name, false, TestSupport.class.getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == type && !Modifier.isFinal(field.getModifiers())
							&& type != ConfigurationManager.class && type != ContextHolder.class) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
		ContextHolder.getInstance().setOnlineMode(true);
		HttpClient.getInstance().clearCookies();
		startStandIns();
		ConfigurationManager.getInstance().loadFromUrl();
	}

	/** Logs in to the bookmaker stand-in, as the login screen does, and waits for the balance. */
	public static void logIn(String userName, String password) {
		BettingDataManager betting = BettingDataManager.getInstance();
		betting.doLogin(userName, password, null);
		waitFor(() -> betting.getUserBalance() != null);
	}

	/** A GPS fix in London, which the app's location listener picks up as at the start. */
	public static void locate(Activity activity) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5072);
		fix.setLongitude(-0.1276);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		GpsLocationListener.getListener().listen(activity);
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		return open(from, type).get();
	}

	/** As follow, keeping the controller to pause or resume the activity. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The texts a view shows, its visible TextViews' texts joined by " | ". */
	public static String textOf(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	/** One line a row of the list: what each row shows. */
	public static String rowsOf(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(textOf(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return rows.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
