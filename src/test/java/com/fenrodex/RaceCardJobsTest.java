/*
 * Opens race cards from a freshly launched card list and checks the card itself, its sort orders,
 * the Form and Tips tabs, the runner info settings, horse details and horse search. PushStub
 * refuses connections, so the runners keep the feed's data unless a test sets prices through
 * CardDataManager. open builds the card screen with Robolectric's ActivityController and keeps it
 * in the card field, so the runner info test can pause and resume the card around the settings
 * screen. The helpers read the card's mainScrollView children as text: rows and names start at
 * child 2, and row(screen, n) is child 3 + n. Sort orders and other card options are picked
 * through the first runner's long-press dialog.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.rowsOf;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.BaseActivity;
import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.HorseDetailActivity;
import com.fenrodex.activity.HorseSearchListActivity;
import com.fenrodex.activity.RunnerInfoActivity;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardDataManager.RunnerOrder;
import com.fenrodex.stubs.FeedStub;
import com.fenrodex.stubs.PushStub;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.util.comparator.TipsRunnersComparator;

/**
 * The race card's jobs, from a race row of the card list: the card and its sort orders, the Form
 * and Tips tabs, the runner info settings, horse details and horse search, with the feed stand-in
 * behind them and no push server.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceCardJobsTest {

	/**
	 * Controller of the card opened by open. JUnit makes a new test instance for each method, so
	 * the field holds the current test's card.
	 */
	private ActivityController<CardDetailActivity> card;

	@Test
	public void raceRowOpensItsCardAndTheCarouselMovesToTheNextRace() throws Exception {
		CardDetailActivity screen = open("Downs Novices' Chase");
		// The title ends with the meeting's course after " - ".
		assertTrue(text(screen, R.id.titleLabel).endsWith(" - Larkhill Downs"));
		assertEquals("1:05", text(screen, R.id.timeLabel));
		assertEquals("Downs Novices' Chase", text(screen, R.id.raceTitleButton));
		// The default runner row shows form, rating, trainer and jockey, in that order.
		assertTrue(rows(screen), rows(screen).startsWith("1 | Ironbark Lad | Form: 1-12 | Rating: 131 | Trainer: Orla Keane | Jockey: Ben Harrow"));
		// names lists the runners in the order they are shown, from each row's nameLabel.
		assertEquals("Ironbark Lad, Wicklow Dawn, Fenland Gale", names(screen));

		// The carousel's next arrow moves to the following race, the 1:40, and loaded waits for it
		// to show.
		screen.findViewById(R.id.nextRace).performClick();
		loaded(screen);
		assertEquals("1:40", text(screen, R.id.timeLabel));
		assertEquals("Winter Handicap Hurdle", text(screen, R.id.raceTitleButton));
		assertEquals("Salt Marsh King, Saltgrass Story, Kettle Point, Brackenfold", names(screen));
	}

	@Test
	public void eachSortOrderPutsTheRunnersByItsRule() throws Exception {
		CardDetailActivity screen = open("Winter Handicap Hurdle");
		// Each sortBy call long-presses the first runner again and picks the order, then reads the
		// names back. Saltgrass Story leads on Topspeed, while Salt Marsh King (rating 138) leads
		// on Racing Post Rating.
		assertEquals("Saltgrass Story, Salt Marsh King, Kettle Point, Brackenfold", sortBy(screen, RunnerOrder.TopspeedRating));
		assertEquals("Salt Marsh King, Saltgrass Story, Kettle Point, Brackenfold", sortBy(screen, RunnerOrder.RacingPostRating));
		assertEquals("Brackenfold, Salt Marsh King, Kettle Point, Saltgrass Story", sortBy(screen, RunnerOrder.Age));
		// 11-12 before 11-3: pounds count as numbers
		assertEquals("Salt Marsh King, Saltgrass Story, Kettle Point, Brackenfold", sortBy(screen, RunnerOrder.Weight));
		// English collation: the space in Salt Marsh King does not count
		assertEquals("Brackenfold, Kettle Point, Saltgrass Story, Salt Marsh King", sortBy(screen, RunnerOrder.HorseAZ));
		// prices as the push client would set them: no price first, suspended last
		CardDataManager.getInstance().setBettingInfo(Arrays.asList(price("Salt Marsh King", "3/1", "4.00", false),
				price("Saltgrass Story", "9/4", "3.25", false), price("Kettle Point", "6/1", "7.00", true)));
		// Brackenfold has no price and goes first. Saltgrass Story at 9/4 (3.25) beats Salt Marsh
		// King at 3/1 (4.00). Kettle Point is suspended, so it goes last even though 6/1 would
		// otherwise place it after those two.
		assertEquals("Brackenfold, Saltgrass Story, Salt Marsh King, Kettle Point", sortBy(screen, RunnerOrder.Odds));
		// Horse number restores card order: Salt Marsh King is 1, Saltgrass Story 2, Kettle Point
		// 3 and Brackenfold 4.
		assertEquals("Salt Marsh King, Saltgrass Story, Kettle Point, Brackenfold", sortBy(screen, RunnerOrder.HorseNumber));

		// Sorting a copy leaves the race's own runner list in the order the card set.
		List<IRPBOObject> byTips = new ArrayList<IRPBOObject>(CardDataManager.getInstance().getCurrentRace().getRunnerArrayList());
		Collections.sort(byTips, new TipsRunnersComparator());
		// The tips order runs from most tips to fewest: Saltgrass Story has 5 and Brackenfold 0,
		// matching the Tips tab below.
		assertEquals("Saltgrass Story", ((Runner) byTips.get(0)).getName());
		assertEquals("Brackenfold", ((Runner) byTips.get(3)).getName());
	}

	@Test
	public void formTabShowsEachRunnersFormUpToTheFormLinesSet() throws Exception {
		CardDetailActivity screen = open("Winter Handicap Hurdle");
		screen.findViewById(R.id.formButton).performClick();
		loaded(screen);
		// Each form line reads date, course, distance and going, race type, weight, placing out of
		// runners, and rating. Kettle Point's row shows its 18 Nov run.
		assertTrue(rows(screen), rows(screen).contains("3 | Kettle Point | 18 Nov 26 | Fenmoor | 3m Heavy | Hurdle | 10-12 | 4/9 | 120\n"));
		// By default, a row runs past its 25 Oct line on to an earlier run at Kilbrack.
		assertTrue(rows(screen).contains("| 25 Oct 26 | Chepford | 2m4f Good | Hurdle | 10-10 | 1/12 | 129 | 04 Oct 26 | Kilbrack"));

		row(screen, 0).findViewById(R.id.mainLinearLayout).performLongClick();
		// Two clickOnItem(0) calls each pick the first entry of the latest dialog; together they
		// leave formLines stored as 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Mode 0 is Context.MODE_PRIVATE.
		assertEquals(2, screen.getSharedPreferences("RasingPostAppPrefs", 0).getInt("formLines", 0));
		// With two form lines, the row now ends right after the 25 Oct line.
		assertTrue(rows(screen), rows(screen).contains("| 25 Oct 26 | Chepford | 2m4f Good | Hurdle | 10-10 | 1/12 | 129\n"));
	}

	@Test
	public void tipsTabShowsRunnersByTipsTheVerdictKeyStatsAndTipsterSelections() throws Exception {
		CardDetailActivity screen = open("Winter Handicap Hurdle");
		screen.findViewById(R.id.tipsButton).performClick();
		loaded(screen);
		// Runners are listed by tip count, 5, 2, 1, 0, with the singular Tip for one. Then come
		// the verdict, the key stats and each tipster's selection.
		assertEquals("2 | Saltgrass Story | 5 | Tips\n1 | Salt Marsh King | 2 | Tips\n3 | Kettle Point | 1 | Tip\n4 | Brackenfold | 0 | Tips\n"
				+ "Verdict\nSaltgrass Story is well treated and can take this.\n"
				+ "Key Stats\nHorses carrying 11st or more have won 7 of the last 8.\n"
				+ "Spotlight | Saltgrass Story\nTopspeed | Salt Marsh King\nNewsboy | Saltgrass Story\n", rows(screen));
	}

	@Test
	public void runnerInfoChoosesAndOrdersWhatTheRunnerRowsShow() throws Exception {
		CardDetailActivity screen = open("Winter Handicap Hurdle");
		option(screen, R.id.runnerInfo);
		// The card is paused before the settings screen is built from the intent it started, and
		// resumed only after the settings screen pauses, as when going to the settings and back.
		card.pause();
		ActivityController<RunnerInfoActivity> settings = Robolectric.buildActivity(RunnerInfoActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		// laid out, so the drag finds where each item sits
		waitFor(() -> true);
		// dragAndDrop holds the items the rows show; layout, used below, holds the ones the rows
		// do not show.
		ViewGroup chosen = (ViewGroup) settings.get().findViewById(R.id.dragAndDrop);
		// Dropping Trainer on Form's place puts Trainer first.
		drag(cell(chosen, "Trainer"), cell(chosen, "Form"));
		// Tapping Jockey's image takes it out of the chosen items.
		cell(chosen, "Jockey").findViewById(R.id.imageView).performClick();
		// Tapping Age and sex's image among the other items adds it to the chosen ones.
		cell((ViewGroup) settings.get().findViewById(R.id.layout), "Age and sex").findViewById(R.id.imageView).performClick();
		settings.pause();
		card.resume();

		// The preference is read only after the settings screen pauses and the card resumes.
		assertEquals("0-2-3-4-5", screen.getSharedPreferences("RasingPostAppPrefs", 0).getString("runnerInfo", ""));
		// After the changes, a row shows trainer, rating, form, then age and sex; the jockey is
		// gone.
		assertTrue(rows(screen), rows(screen).startsWith("1 | Salt Marsh King | Trainer: Ned Aske | Rating: 138 | Form: 11-3 | 9-y-o G |"));
	}

	@Test
	public void runnerOpensHorseDetailsAndTheArrowsPageThroughTheRace() throws Exception {
		CardDetailActivity screen = open("Winter Handicap Hurdle");
		// The first runner's details button opens HorseDetailActivity for Salt Marsh King.
		row(screen, 0).findViewById(R.id.openHorseDetailButton).performClick();
		HorseDetailActivity horse = horse(screen);
		// The title gives the runner's position among the race's four runners.
		assertEquals("1 of 4", text(horse, R.id.titleLabel));
		assertEquals("Salt Marsh King (GB)", text(horse, R.id.headerLabel));
		String details = textOf(horse.findViewById(R.id.mainTable));
		for (String shown : new String[] {"Pedigree | 9-y-o (22Apr17 b g)", "Sire | Salt King (IRE) 3m", "Dam | Marsh Queen (GB) 2m6f",
				"Dam's Sire | Reed Bed (GB) 3m", "Trainer | Ned Aske", "Owner | Kingfisher Partners", "Hurdle | 14 | 5 | 3 | £71,480",
				"29 Nov 26 | Chepford | 3m Soft | Hurdle | 11-8 | 3/10"}) {
			assertTrue(details, details.contains(shown));
		}

		// The up arrow from the first runner wraps to the last, "4 of 4"; the down arrow then
		// wraps back to the first.
		horse.findViewById(R.id.turnUpButton).performClick();
		waitFor(() -> horse.findViewById(R.id.mainTable) != null);
		assertEquals("4 of 4", text(horse, R.id.titleLabel));
		assertEquals("Brackenfold (GB)", text(horse, R.id.headerLabel));
		horse.findViewById(R.id.turnDownButton).performClick();
		waitFor(() -> horse.findViewById(R.id.mainTable) != null);
		assertEquals("Salt Marsh King (GB)", text(horse, R.id.headerLabel));
	}

	@Test
	public void horseSearchFromTheTabBarFindsHorsesByTextAndOpensOne() throws Exception {
		HorseSearchListActivity search = searchFromTabBar();
		ListView results = search(search, "salt");
		// The typed text goes to the feed as search=salt.
		assertTrue(FeedStub.requests().toString(), FeedStub.requests().toString().contains("search=salt"));
		assertEquals("Salt Marsh King (GB)\nSaltgrass Story (IRE)\n", rowsOf(results));

		// getChildAt(1) is the second laid-out row, Saltgrass Story.
		results.performItemClick(results.getChildAt(1), 1, 1);
		HorseDetailActivity horse = horse(search);
		// A horse opened from search has no race to page through. Its title is "Horse Detail" and
		// the up arrow is INVISIBLE.
		assertEquals("Horse Detail", text(horse, R.id.titleLabel));
		assertEquals("Saltgrass Story (IRE)", text(horse, R.id.headerLabel));
		assertEquals(View.INVISIBLE, horse.findViewById(R.id.turnUpButton).getVisibility());
	}

	@Test
	public void emptySearchSendsNothingAndTextMatchingNoHorseShowsTheNoResultsRow() throws Exception {
		CardDetailActivity screen = open("Winter Handicap Hurdle");
		// Here the search screen is reached through the card's menu rather than the tab bar.
		shadowOf(screen).clickMenuItem(BaseActivity.MENU_SEARCH);
		HorseSearchListActivity search = follow(screen, HorseSearchListActivity.class);
		// Cleared after opening, so only requests caused by the empty search are counted.
		FeedStub.clearRequests();
		search.findViewById(R.id.searchButton).performClick();
		waitFor(() -> true);
		// A search with empty text must send no horse_search request.
		assertFalse(FeedStub.requests().toString().contains("horse_search"));

		ListView results = search(search, "zzz");
		// Text matching no horse gives a single "No results found" row.
		assertEquals("No results found\n", rowsOf(results));
		// That row is disabled, so it opens nothing.
		assertFalse(results.getAdapter().isEnabled(0));
	}

	@Test
	public void horseWithNoRecordsShowsItsProfileAndNoRecordRows() throws Exception {
		HorseSearchListActivity search = searchFromTabBar();
		ListView results = search(search, "tidewater");
		// The first row is the only match for "tidewater".
		results.performItemClick(results.getChildAt(0), 0, 0);
		HorseDetailActivity horse = horse(search);
		String details = textOf(horse.findViewById(R.id.mainTable));
		assertEquals("Tidewater Moss (IRE)", text(horse, R.id.headerLabel));
		assertTrue(details, details.contains("Dam | Sea Moss (IRE) 2m"));
		// The details end at the breeder line, so no record rows follow it.
		assertTrue(details, details.endsWith("Breeder | Tidewater Stud"));
	}

	/** Launches the card list and taps the row of the race with this title. */
	private CardDetailActivity open(String title) throws Exception {
		// Each open starts from a freshly launched card list.
		CardListActivity cards = AppLauncher.launch();
		// no push server: the card as the feed gives it (LivePricesTest covers the prices)
		PushStub.setRefused(true);
		ListView list = (ListView) cards.findViewById(R.id.cardListView);
		// Scans every adapter item and clicks each CardsConcreteRace whose title matches; other
		// item types are passed over.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CardsConcreteRace && ((CardsConcreteRace) item).getTitle().equals(title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The card is built by Robolectric from the intent the click started, rather than through
		// follow, so its controller can be kept in card.
		card = Robolectric.buildActivity(CardDetailActivity.class, shadowOf(cards).getNextStartedActivity()).setup();
		loaded(card.get());
		return card.get();
	}

	/** The race title shows again once the card, form or tips have loaded. */
	private static void loaded(CardDetailActivity screen) {
		waitFor(() -> screen.findViewById(R.id.raceTitleButton).getVisibility() == View.VISIBLE);
	}

	/** The rows under the carousel that show text, one a line. */
	private static String rows(CardDetailActivity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.mainScrollView);
		StringBuilder rows = new StringBuilder();
		// Starts at child 2. Rows with no text add no line, so only rows showing text produce
		// "\n"-ended lines.
		for (int i = 2; i < content.getChildCount(); i++) {
			String row = textOf(content.getChildAt(i));
			rows.append(row.isEmpty() ? "" : row + "\n");
		}
		return rows.toString();
	}

	private static View row(CardDetailActivity screen, int runner) {
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.mainScrollView);
		// Runner n sits at child 3 + n; for example, the first runner is child 3.
		return content.getChildAt(3 + runner);
	}

	private static String names(CardDetailActivity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.mainScrollView);
		List<String> names = new ArrayList<String>();
		for (int i = 2; i < content.getChildCount(); i++) {
			// Children without a nameLabel are skipped, so only runner names are collected.
			TextView name = (TextView) content.getChildAt(i).findViewById(R.id.nameLabel);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return String.join(", ", names);
	}

	/** Long-presses the first runner and taps this entry of the card options. */
	private static void option(CardDetailActivity screen, int entry) {
		row(screen, 0).findViewById(R.id.mainLinearLayout).performLongClick();
		// The entry is a view id inside the options dialog, not a list position.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
	}

	private static String sortBy(CardDetailActivity screen, RunnerOrder order) {
		option(screen, R.id.sortRunner);
		// The order's ordinal is used as the position in the sort dialog's list, so RunnerOrder's
		// declaration order must match the dialog's entries.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(order.ordinal());
		return names(screen);
	}

	private static BettingInfo price(String name, String fraction, String decimal, boolean suspended) {
		BettingInfo price = new BettingInfo();
		// The price is keyed by the id GlobalUtil derives from the horse's name.
		price.setHorseId(GlobalUtil.getHorseUniqueIdromName(name));
		price.setFraction(fraction);
		price.setDecimal(decimal);
		price.setSuspend(suspended);
		return price;
	}

	/** The runner info cell with this label. */
	private static View cell(ViewGroup cells, String label) {
		for (int i = 0; i < cells.getChildCount(); i++) {
			// The cell's whole text must equal the label, not just contain it.
			if (textOf(cells.getChildAt(i)).equals(label)) {
				return cells.getChildAt(i);
			}
		}
		// The failure message lists the text of all cells.
		throw new AssertionError(label + " not in " + textOf(cells));
	}

	/** Drags a chosen item by its handle and lets go over another's place. */
	private static void drag(View item, View onto) {
		View handle = item.findViewById(R.id.moveImg);
		long now = SystemClock.uptimeMillis();
		// Presses at (5, 5) on the handle and lets go at a point relative to the item, both with
		// the same timestamps. For example, an item at left 0 and width 200 dropped on a cell at
		// left 200 releases at x = 200 + 5 − 0 − 100 = 105. The vertical point is the target's top
		// plus 5, less the item's top.
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// the view drops at half an item's width right of the handle's point
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				onto.getLeft() + 5 - item.getLeft() - item.getWidth() / 2, onto.getTop() + 5 - item.getTop(), 0));
	}

	private static HorseDetailActivity horse(Activity from) {
		HorseDetailActivity horse = follow(from, HorseDetailActivity.class);
		// The horse screen counts as shown once its mainTable exists.
		waitFor(() -> horse.findViewById(R.id.mainTable) != null);
		return horse;
	}

	private static HorseSearchListActivity searchFromTabBar() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// Opens search from a freshly launched card list's tab bar.
		cards.findViewById(R.id.tab_item_search).performClick();
		return follow(cards, HorseSearchListActivity.class);
	}

	/** Types the text, taps Search and waits for the list. */
	private static ListView search(HorseSearchListActivity search, String text) {
		((EditText) search.findViewById(R.id.searchText)).setText(text);
		search.findViewById(R.id.searchButton).performClick();
		// Waits for the result list to exist with an adapter, then below for laid-out children,
		// because callers read rows with getChildAt.
		waitFor(() -> search.findViewById(R.id.resultListView) != null && ((ListView) search.findViewById(R.id.resultListView)).getAdapter() != null);
		ListView results = (ListView) search.findViewById(R.id.resultListView);
		waitFor(() -> results.getChildCount() > 0);
		return results;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
