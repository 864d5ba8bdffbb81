/*
 * Launches the app on the card list and visits each of the six main screens in turn, reaching
 * every screen other than the card list through its tab on the card list. On each screen it checks
 * every tab and options-menu entry. SCREENS, TABS and ITEMS are parallel arrays, so index s in
 * each refers to the same screen. The screen's own tab and menu entry must be disabled and start
 * nothing. Every other tab or entry it shows must be enabled and start that screen's activity,
 * which assertStarted reads from the shadow's queue of started intents.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.BaseActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.HorseSearchListActivity;
import com.fenrodex.activity.NewsActivity;
import com.fenrodex.activity.PriceWiseActivity;
import com.fenrodex.activity.ResultListActivity;

/**
 * The bottom tab bar and the options menu of the main screens, each reached from the card list's
 * tab bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Index 0 is the card list, the screen the test starts on, so it needs no tab click to be
	 * reached.
	 */
	private static final Class<?>[] SCREENS = {CardListActivity.class, ResultListActivity.class, NewsActivity.class,
			PriceWiseActivity.class, HorseSearchListActivity.class, AccountActivity.class};
	/**
	 * In the same order as SCREENS: TABS[s] is the tab view id that opens SCREENS[s].
	 */
	private static final int[] TABS = {R.id.tab_item_cards, R.id.tab_item_results, R.id.tab_item_news, R.id.tab_item_pricewise,
			R.id.tab_item_search, R.id.tab_item_account};
	/** The menu's item for each screen; Pricewise has only its tab. */
	private static final int[] ITEMS = {BaseActivity.MENU_CARDS, BaseActivity.MENU_RESULTS, BaseActivity.MENU_NEWS, 0,
			BaseActivity.MENU_SEARCH, BaseActivity.MENU_SETTINGS};

	@Test
	public void tabsAndMenuOpenTheMainScreensWithTheCurrentOneDisabled() throws Exception {
		// The card list stays the activity whose tabs are clicked to reach every other screen;
		// follow then yields the screen started by that click.
		CardListActivity cards = AppLauncher.launch();
		for (int s = 0; s < SCREENS.length; s++) {
			Activity screen = cards;
			if (s > 0) {
				cards.findViewById(TABS[s]).performClick();
				screen = follow(cards, SCREENS[s].asSubclass(Activity.class));
			}
			// the tab bar shows once the screen has loaded
			Activity shown = screen;
			// screen is reassigned on each pass, so the lambda captures the effectively final copy
			// shown.
			waitFor(() -> shown.findViewById(R.id.tab_item_cards) != null);
			// The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, so the
			// findItem lookups below see exactly the entries this screen adds.
			RoboMenu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			for (int t = 0; t < SCREENS.length; t++) {
				// Failure label, for example "NewsActivity to AccountActivity".
				String where = SCREENS[s].getSimpleName() + " to " + SCREENS[t].getSimpleName();
				View tab = screen.findViewById(TABS[t]);
				// A screen that does not show a given tab skips the tab check rather than failing.
				if (tab != null) {
					assertEquals(where, s != t, tab.isEnabled());
					tab.performClick();
					// When t equals s, null is passed, so clicking the disabled tab must leave no
					// started intent at all.
					assertStarted(where, s != t ? SCREENS[t] : null, screen);
				}
				// A null item means this screen's menu has no entry with that id, and only the tab
				// check applies.
				MenuItem item = menu.findItem(ITEMS[t]);
				if (item != null) {
					assertEquals(where, s != t, item.isEnabled());
					if (item.isEnabled()) {
						// The screen must report the selection as handled before the started
						// intent is checked.
						assertTrue(screen.onOptionsItemSelected(item));
						assertStarted(where, SCREENS[t], screen);
					}
				}
			}
		}
	}

	/**
	 * Takes the next intent started from the activity, which also removes it from the queue. A
	 * null type demands that nothing was started; otherwise the intent's component class name must
	 * equal the type's full name.
	 */
	private static void assertStarted(String where, Class<?> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (type == null) {
			assertNull(where, intent);
		} else {
			assertEquals(where, type.getName(), intent.getComponent().getClassName());
		}
	}
}
