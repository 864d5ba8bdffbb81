/*
 * Opens the Results tab from a freshly launched card list. It checks the day's list, the date
 * menu, result details with their race carousel and banner, and runner profiles, all served by
 * FeedStub from StubData. Every date is derived from StubData.SERVER_DATE: date gives the
 * yyyy-MM-dd form the requests carry, day formats the same day for labels, and requestedDays reads
 * the r_date of each results list request FeedStub recorded. removeResults strips a day's result
 * arrays from the shared data and records them in removed; restore, run after each test, puts them
 * back and clears feed failures so the next test finds the data whole.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.rowsOf;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.ResultDetailActivity;
import com.fenrodex.activity.ResultHorseDetailActivity;
import com.fenrodex.activity.ResultListActivity;
import com.fenrodex.stubs.FeedStub;
import com.fenrodex.stubs.StubData;

/**
 * Results: a day's list from the tab bar and the date menu, a race's result details and its
 * runners' profiles, against the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	/**
	 * The path of results list requests; requestedDays and the failure test both key on it.
	 */
	private static final String LIST = "/xml/results_list_xml.sd";
	/**
	 * Rows expected for the server date: each meeting's name, then one line per race with its
	 * placed runners and prices. Ashcombe's 1:20 has only two placed runners.
	 */
	private static final String TODAY = "Larkhill Downs\n"
			+ "12:30 | 1st | Pebble Drum Evs F | 2nd | Sorrel Moon 11/4 | 3rd | Lantern Row 5/1\n"
			+ "1:05 | 1st | Wicklow Dawn 2/1 | 2nd | Ironbark Lad 7/4F | 3rd | Fenland Gale 8/1\n"
			+ "Ashcombe Park (IRE)\n"
			+ "1:20 | 1st | Ironside Jack 7/2 | 2nd | Quarry Bell 5/4F\n";

	/** Results taken out of the data set by a test, put back after it. */
	private final Map<StubData.Race, JSONArray> removed = new HashMap<StubData.Race, JSONArray>();

	@After
	public void restore() throws Exception {
		FeedStub.clearFailures();
		for (Map.Entry<StubData.Race, JSONArray> result : removed.entrySet()) {
			// Puts each saved array back under the race JSON's "result" key.
			result.getKey().json.put("result", result.getValue());
		}
	}

	@Test
	public void resultsTabShowsTheServerDatesPlacedRunnersAndRefreshLoadsThemAgain() throws Exception {
		ResultListActivity results = openResults();
		assertEquals(TODAY, rowsOf(shownList(results)));
		// The date button shows the day as "MMM d".
		assertEquals(day(0, "MMM d"), text(results, R.id.chooseDateButton));

		FeedStub.clearRequests();
		results.findViewById(R.id.refreshButton).performClick();
		assertEquals(TODAY, rowsOf(shownList(results)));
		// A refresh asks for the server date only, once.
		assertEquals(List.of(date(0)), requestedDays());
	}

	@Test
	public void dateMenuShowsAnotherDay_whereAFastResultOpensNoDetails() throws Exception {
		ResultListActivity results = openResults();
		shownList(results);
		results.findViewById(R.id.chooseDateButton).performClick();
		// Waits until the dialog's list is backed by an ArrayAdapter, then uses that list of
		// dates.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter() instanceof ArrayAdapter);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter dates = menu.getListView().getAdapter();
		// The day before the server date is the second-to-last entry, labelled as "EEE, MMMMM dd".
		int yesterday = dates.getCount() - 2;
		assertEquals(day(1, "EEE, MMMMM dd"), dates.getItem(yesterday));
		// The entry just above that day is disabled.
		assertFalse(dates.isEnabled(yesterday - 1));
		shadowOf(menu).clickOnItem(yesterday);
		ListView list = shownList(results);
		assertEquals("Fenmoor\n"
				+ "12:40 | 1st | Copper Lantern 3/1 | 2nd | Quarry Bell 6/4F | 3rd | Heron's Wake 9/2\n"
				+ "1:15 | 1st | Marsh Harrier 5/2 | 2nd | Ironside Jack 2/1F | 3rd | Tolland Mist 7/1\n", rowsOf(list));
		assertEquals(day(1, "MMM d"), text(results, R.id.chooseDateButton));

		// the 1:15 has a fast result only: no indicator, no details, and the race carousel skips it
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.resultIndicator).getVisibility());
		// Position 0 is the Fenmoor heading, 1 is the 12:40 and 2 is the 1:15. Clicking the 1:15
		// must start nothing.
		list.performItemClick(null, 2, 2);
		assertNull(shadowOf(results).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		ResultDetailActivity detail = shownDetails(follow(results, ResultDetailActivity.class));
		detail.findViewById(R.id.nextRace).performClick();
		// Next from the 12:40 skips the 1:15 and comes back to the 12:40, and no result request
		// with race_id=1002 is made.
		shownDetails(detail);
		assertEquals("12:40", text(detail, R.id.resultTimeLabel));
		assertFalse(FeedStub.requests().toString().contains("race_id=1002"));
	}

	@Test
	public void raceOpensItsResultDetailsWithTheResultBanner() throws Exception {
		final ResultDetailActivity detail = openDetails();
		// The title is the day as "MMM d", then the meeting's name.
		assertEquals(day(0, "MMM d") + " - Larkhill Downs", text(detail, R.id.titleLabel));
		assertEquals("12:30", text(detail, R.id.resultTimeLabel));
		assertEquals("Larkhill Juvenile Hurdle", text(detail, R.id.subtitle));
		View runners = detail.findViewById(R.id.mainList);
		// Each of the three placed runners has a details button.
		assertEquals(3, count(runners, R.id.openHorseDetailButton));
		// (?s) lets .* span line breaks, and each | is escaped because it is a regex
		// metacharacter.
		assertTrue(textOf(runners), textOf(runners).matches("(?s).*1 \\| st \\| Pebble Drum \\| Evs F \\| 3-y-o \\| 10st 12lbs \\| Tom Pardy .*"
				+ "2 \\| nd \\| Sorrel Moon \\| 11/4 \\| 4 .*3 \\| rd \\| Lantern Row \\| 5/1 \\| 1 1/2 .*"));
		// Tapping the subtitle switches between the race name and its distance, class and going,
		// and tapping again switches back.
		detail.findViewById(R.id.subtitle).performClick();
		assertEquals("2m Cl4 - Good to Soft", text(detail, R.id.subtitle));
		detail.findViewById(R.id.subtitle).performClick();
		assertEquals("Larkhill Juvenile Hurdle", text(detail, R.id.subtitle));

		waitFor(() -> ((ImageView) detail.findViewById(R.id.bottomBanner)).getDrawable() != null);
		// The banner comes from the results ads feed and shows the a3 image.
		assertTrue(FeedStub.requests().containsAll(List.of("/rss/ads-results.sd", "/img/banner/a3.png")));

		// previous from the meeting's first race wraps to its last, next wraps back
		detail.findViewById(R.id.previousRace).performClick();
		shownDetails(detail);
		assertEquals("1:05", text(detail, R.id.resultTimeLabel));
		assertEquals("Downs Novices' Chase", text(detail, R.id.subtitle));
		// runners is the same mainList view, now showing the 1:05's result.
		assertTrue(textOf(runners).contains("1 | st | Wicklow Dawn | 2/1"));
		detail.findViewById(R.id.nextRace).performClick();
		shownDetails(detail);
		assertEquals("12:30", text(detail, R.id.resultTimeLabel));
	}

	@Test
	public void resultRowOpensTheRunnerProfileAndPagesThroughTheRace() throws Exception {
		ResultDetailActivity detail = openDetails();
		// findViewById returns the first such button in the tree, the winner's.
		detail.findViewById(R.id.openHorseDetailButton).performClick();
		ResultHorseDetailActivity horse = shownProfile(follow(detail, ResultHorseDetailActivity.class));
		assertEquals("1 of 3", text(horse, R.id.titleLabel));
		assertEquals("Pebble Drum (GB)", text(horse, R.id.headerLabel));
		assertTrue(textOf(horse.findViewById(R.id.mainTable)).contains("Dam | Beach Pebble (GB) 7f"));

		// The down arrow moves forward from 1 to 2. The up arrow, tapped twice, goes 2 → 1 → 3,
		// wrapping to the last runner.
		horse.findViewById(R.id.turnDownButton).performClick();
		shownProfile(horse);
		assertEquals("2 of 3", text(horse, R.id.titleLabel));
		assertEquals("Sorrel Moon (GB)", text(horse, R.id.headerLabel));
		horse.findViewById(R.id.turnUpButton).performClick();
		horse.findViewById(R.id.turnUpButton).performClick();
		shownProfile(horse);
		assertEquals("3 of 3", text(horse, R.id.titleLabel));
		assertEquals("Lantern Row (IRE)", text(horse, R.id.headerLabel));
	}

	@Test
	public void aDayWithNoResultsStepsBackToTheLastDayWithResults_thenGivesUpAfterSixDays() throws Exception {
		// With the server date's results gone, the list steps back one day and shows it; the two
		// requests prove today was tried first.
		removeResults(date(0));
		ResultListActivity results = openResults();
		assertTrue(rowsOf(shownList(results)).startsWith("Fenmoor\n12:40 | 1st | Copper Lantern 3/1"));
		assertEquals(day(1, "MMM d"), text(results, R.id.chooseDateButton));
		assertEquals(List.of(date(0), date(1)), requestedDays());

		// With both days gone, the list tries the server date and six days back, seven requests in
		// all, then shows only the no-results text.
		removeResults(date(1));
		results = openResults();
		assertEquals(results.getString(R.string.noResultsFound) + "\n\n", rowsOf(shownList(results)));
		assertEquals(List.of(date(0), date(1), date(2), date(3), date(4), date(5), date(6)), requestedDays());

		// a day picked from the menu that has results again is shown
		restore();
		results.findViewById(R.id.chooseDateButton).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter() instanceof ArrayAdapter);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// count − 2 is the day before the server date, as in the date menu test.
		shadowOf(menu).clickOnItem(menu.getListView().getAdapter().getCount() - 2);
		assertTrue(rowsOf(shownList(results)).startsWith("Fenmoor\n12:40 | 1st | Copper Lantern 3/1"));
	}

	@Test
	public void aFailedRequestShowsTheOfflineDialog_andNoDetails() throws Exception {
		// A failing list request leaves no list view.
		FeedStub.failPath(LIST);
		ResultListActivity results = openResults();
		assertNull(shownList(results));
		// The loading image is hidden again, and the offline message dialog shows.
		assertEquals(View.INVISIBLE, results.findViewById(R.id.loading_image).getVisibility());
		assertEquals(results.getString(R.string.offlineErrorMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		FeedStub.clearFailures();
		// With failures cleared, a refresh loads the server date's list normally.
		results.findViewById(R.id.refreshButton).performClick();
		ListView list = shownList(results);
		assertEquals(TODAY, rowsOf(list));

		// With the result details path failing, the 12:30's details screen shows the no-details
		// text instead of runners.
		FeedStub.failPath("/xml/result_xml.sd");
		list.performItemClick(null, 1, 1);
		final ResultDetailActivity detail = follow(results, ResultDetailActivity.class);
		waitFor(() -> textOf(detail.findViewById(R.id.mainList)).contains(detail.getString(R.string.noDetailsAvailable)));
	}

	/** The launcher's card list, then its Results tab. */
	private static ResultListActivity openResults() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// Cleared after launch, so requestedDays sees only the requests made by the Results tab.
		FeedStub.clearRequests();
		cards.findViewById(R.id.tab_item_results).performClick();
		return follow(cards, ResultListActivity.class);
	}

	/** Today's 12:30 from the results list. */
	private static ResultDetailActivity openDetails() throws Exception {
		ResultListActivity results = openResults();
		// Position 1 is the first race under the Larkhill Downs heading, the 12:30.
		shownList(results).performItemClick(null, 1, 1);
		return shownDetails(follow(results, ResultDetailActivity.class));
	}

	/** The list once a load has ended (the top bar buttons come back), or null if none shows. */
	private static ListView shownList(ResultListActivity results) {
		// Waits for the refresh button to be enabled again, then returns the result list view,
		// which is null when no list was shown.
		waitFor(() -> results.findViewById(R.id.refreshButton).isEnabled());
		return (ListView) results.findViewById(R.id.resultListView);
	}

	private static ResultDetailActivity shownDetails(ResultDetailActivity detail) {
		// Details count as shown once the subtitle is visible.
		waitFor(() -> detail.findViewById(R.id.subtitle).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static ResultHorseDetailActivity shownProfile(ResultHorseDetailActivity horse) {
		// A profile counts as shown once its headerLabel exists.
		waitFor(() -> horse.findViewById(R.id.headerLabel) != null);
		return horse;
	}

	private void removeResults(String date) {
		// Takes the result array out of every race with one at every meeting on that date, keeping
		// the removed value. A race removed twice keeps its first saved array, because on the
		// second pass its result is already null and the race is skipped.
		for (StubData.Meeting meeting : StubData.get().meetings(date)) {
			for (StubData.Race race : meeting.races) {
				if (race.result() != null) {
					removed.put(race, (JSONArray) race.json.remove("result"));
				}
			}
		}
	}

	/** The r_date of each results list request. */
	private static List<String> requestedDays() {
		List<String> days = new ArrayList<String>();
		for (String request : FeedStub.requests()) {
			if (request.startsWith(LIST)) {
				// The greedy ".*r_date=" removes everything up to and including the last
				// "r_date=", leaving the date value.
				days.add(request.replaceAll(".*r_date=", ""));
			}
		}
		return days;
	}

	/** The server date less some days, yyyy-MM-dd. */
	private static String date(int daysBack) {
		// For example, daysBack 1 gives the day before SERVER_DATE, in ISO yyyy-MM-dd form.
		return LocalDate.parse(StubData.SERVER_DATE).minusDays(daysBack).toString();
	}

	private static String day(int daysBack, String pattern) {
		// java.sql.Date.valueOf parses the yyyy-MM-dd string. SimpleDateFormat then formats it in
		// the JVM's default locale and time zone, which set the month and weekday names.
		return new SimpleDateFormat(pattern).format(Date.valueOf(date(daysBack)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int count(View view, int id) {
		// Counts the view itself if its id matches, then adds the counts of all its descendants,
		// searched recursively.
		int n = view.getId() == id ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			n += count(((ViewGroup) view).getChildAt(i), id);
		}
		return n;
	}
}
