/*
 * Tests the card list's features beyond the day's list: time order, the date menu, big races, the
 * next race row, the live reporter and saving cards for offline reading. Each test launches the
 * app and drives the list, its date menu and the screens it opens. Expected dates come from
 * StubData.SERVER_DATE rather than the machine clock, so they follow the feed stub's data. Rows
 * are compared as text through rowsOf, tap chooses the first row containing a text, and failures
 * injected with FeedStub.failPath are cleared after each test.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.rowsOf;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.HorseDetailActivity;
import com.fenrodex.activity.LiveReporterActivity;
import com.fenrodex.stubs.FeedStub;
import com.fenrodex.stubs.StubData;

/**
 * The card list's jobs besides the day's list: time order, other dates, big races, the next race,
 * the live reporter and cards saved for offline reading.
 */
@RunWith(RobolectricTestRunner.class)
public class CardListJobsTest {

	/**
	 * The server's date, not the machine's, anchors every date the tests expect.
	 */
	private static final LocalDate TODAY = LocalDate.parse(StubData.SERVER_DATE);

	private CardListActivity cards;

	@Before
	public void setUp() throws Exception {
		cards = AppLauncher.launch();
	}

	@After
	public void tearDown() {
		// Clears failures set with failPath, which would otherwise break later tests.
		FeedStub.clearFailures();
	}

	@Test
	public void timeOrderButtonListsTheDaysRacesByStartTime() {
		cards.findViewById(R.id.sortByTimeButton).performClick();
		// Both meetings' races come in start order under the next-race row.
		assertEquals("\nNext Race Off\nRaces in time order\n"
				+ "12:30 | Larkhill Downs | Larkhill Juvenile Hurdle | 2m\n1:05 | Larkhill Downs | Downs Novices' Chase | 2m5f\n"
				+ "1:20 | Ashcombe Park (IRE) | Ashcombe Beginners Chase | 2m1f\n1:40 | Larkhill Downs | Winter Handicap Hurdle | 3m\n"
				+ "2:35 | Ashcombe Park (IRE) | Ashcombe Park Gold Cup | Grade 1 - 3m\n", rows(cards));
	}

	@Test
	public void dateMenuLoadsTheChosenDatesMeetings() {
		AlertDialog menu = dateMenu();
		SimpleDateFormat row = new SimpleDateFormat("EEE, MMMMM dd");
		// The menu lists yesterday through the day after tomorrow, then Big Races, so row 2 is
		// tomorrow.
		assertEquals(row.format(date(TODAY.minusDays(1))) + "\n" + row.format(date(TODAY)) + "\n" + row.format(date(TODAY.plusDays(1))) + "\n"
				+ row.format(date(TODAY.plusDays(2))) + "\nBig Races\n", rowsOf(menu.getListView()));
		shadowOf(menu).clickOnItem(2);
		waitFor(() -> rows(cards).contains("Wexmoor"));
		assertEquals("\nNext Race Off\nWexmoor (AW)\n6:00 | Wexmoor Novice Stakes | 1m\n6:30 | Wexmoor Winter Mile Trial | Listed - 1m\n\n"
				+ "Save WEXMOOR (AW) cards to read offline\n", rows(cards));
		// The date button then shows the chosen day in short form.
		assertEquals(new SimpleDateFormat("MMM d").format(date(TODAY.plusDays(1))), textOf(cards.findViewById(R.id.chooseDateButton)));
	}

	@Test
	public void dateWithoutMeetingsIsUnavailableAndShowsNoMeetings() {
		AlertDialog menu = dateMenu();
		assertTrue(menu.getListView().getAdapter().isEnabled(2));
		// Row 3 has no meetings and is disabled, so it cannot be clicked; the test calls
		// selectDate with that date's ISO text instead.
		assertFalse(menu.getListView().getAdapter().isEnabled(3));
		// what the menu selects for a row, for the date that has no meetings
		cards.selectDate(TODAY.plusDays(2).toString());
		waitFor(() -> textOf(cards.getWindow().getDecorView()).contains("No meetings available for the selected date"));
		assertEquals("", rows(cards));
	}

	@Test
	public void failedListRequestShowsTheErrorAndNoMeetings() {
		// A failed list request for the chosen day shows the no-meetings text and the Connection
		// error dialog.
		FeedStub.failPath("/xml/cards_list_xml.sd");
		shadowOf(dateMenu()).clickOnItem(2);
		waitFor(() -> textOf(cards.getWindow().getDecorView()).contains("No meetings available for the selected date"));
		assertEquals("Connection error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void bigRacesRowListsBigRacesByMonth() {
		// Row 4 is Big Races.
		shadowOf(dateMenu()).clickOnItem(4);
		waitFor(() -> cards.findViewById(R.id.bigRacesButton) != null && list(cards) != null);
		SimpleDateFormat month = new SimpleDateFormat("MMMMM yyyy");
		String today = month.format(date(TODAY));
		String tomorrow = month.format(date(TODAY.plusDays(1)));
		// A month header for tomorrow appears only when tomorrow is in another month; ordinal
		// suffixes are stripped, so "3rd " compares as "3 ".
		assertEquals(today + "\n" + TODAY.getDayOfMonth() + " | Ashcombe Park Gold Cup | Ashcombe Park (IRE)\n"
				+ (today.equals(tomorrow) ? "" : tomorrow + "\n") + TODAY.plusDays(1).getDayOfMonth() + " | Wexmoor Winter Mile Trial | Wexmoor (AW)\n",
				rows(cards).replaceAll("(\\d)(st|nd|rd|th) ", "$1 "));
	}

	@Test
	public void nextRaceRowOpensTheNextRace() {
		// From today's list the next-race row opens the 1:40 card.
		tap(list(cards), "Next Race Off");
		assertTrue(textOf(nextCard()).contains("Winter Handicap Hurdle | 1:40"));
	}

	@Test
	public void nextRaceOnAnotherDayLoadsThatDayFirst() {
		// After row 0 loads yesterday, the next-race row must load today first and still open
		// today's 1:40.
		shadowOf(dateMenu()).clickOnItem(0);
		waitFor(() -> rows(cards).contains("Fenmoor"));
		tap(list(cards), "Next Race Off");
		assertTrue(textOf(nextCard()).contains("Winter Handicap Hurdle | 1:40"));
	}

	@Test
	public void reporterRowListsThatCoursesReportsAndRefreshes() throws Exception {
		tap(list(cards), "Jo Marram");
		LiveReporterActivity reporter = follow(cards, LiveReporterActivity.class);
		waitFor(() -> reporter.findViewById(R.id.liveReportsList) != null);
		assertEquals("Jo Marram | From Larkhill Downs\n" + TODAY + " 12:36 | Pebble Drum makes all | Pebble Drum was never headed in the juvenile hurdle.\n"
				+ TODAY + " 11:05 | Going eased at Larkhill | The going is now good to soft all round.\n", reports(reporter));
		JSONArray reports = StubData.get().news.getJSONArray("liveReports");
		// Adds a report to the shared data the feed serves, so the refresh has something new to
		// fetch.
		reports.put(new JSONObject().put("course", "20").put("date", "2026-12-16").put("byline", "Jo Marram")
				.put("headline", "Rain at Larkhill").put("story", "Heavy rain.").put("createdOn", "2026-12-16 13:10"));
		try {
			assertTrue(reporter.findViewById(R.id.refreshButton).isEnabled());
			reporter.findViewById(R.id.refreshButton).performClick();
			waitFor(() -> reporter.findViewById(R.id.liveReportsList) != null && reports(reporter).contains("Rain at Larkhill"));
			// The new report is listed first.
			assertTrue(reports(reporter).startsWith("Jo Marram | From Larkhill Downs\n" + TODAY + " 13:10 | Rain at Larkhill"));
		} finally {
			// Removing it in finally restores the shared data for later tests even when an
			// assertion fails.
			reports.remove(reports.length() - 1);
		}
	}

	@Test
	public void downloadRowSavesCardsThatReadOfflineAfterAFailedRequest() {
		tap(list(cards), "Save LARKHILL DOWNS cards to read offline");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> cards.findViewById(R.id.downloadingText) != null);
		// The pattern accepts any race of the three, since the download's progress at this moment
		// varies.
		assertTrue(textOf(cards.findViewById(R.id.downloadingText)).matches("Downloading race [123] of 3"));
		waitFor(() -> rows(cards).contains("Update cards saved"));
		String asked = FeedStub.requests().toString();
		// The download must have requested each race, the tipster data, a runner's page and its
		// silk image.
		for (String got : new String[] {"race_id=2001&r_date=" + TODAY + ",", "race_id=2003&r_date=" + TODAY + "&action_type=tipster",
				"horse_id=H16", "/img/silk/H16.png"}) {
			assertTrue(got, asked.contains(got));
		}
		// a failed request turns online mode off; the day's saved cards are read instead
		FeedStub.failPath("/xml/cards_list_xml.sd");
		// With the list request failing, choosing row 1 (today) falls back to the saved cards, so
		// only the saved meeting's races show.
		shadowOf(dateMenu()).clickOnItem(1);
		waitFor(() -> rows(cards).contains("Winter Handicap Hurdle"));
		assertFalse(rows(cards).contains("Ashcombe"));
		// Clearing the log lets the final check prove the card and horse detail were read without
		// any request.
		FeedStub.clearRequests();
		tap(list(cards), "Winter Handicap Hurdle");
		CardDetailActivity card = follow(cards, CardDetailActivity.class);
		waitFor(() -> textOf(card.getWindow().getDecorView()).contains("Salt Marsh King"));
		card.findViewById(R.id.openHorseDetailButton).performClick();
		HorseDetailActivity horse = follow(card, HorseDetailActivity.class);
		waitFor(() -> textOf(horse.getWindow().getDecorView()).contains("Kingfisher Partners"));
		assertEquals("[]", FeedStub.requests().toString());
	}

	/** Builds the card the list opened once it shows its runners; returns its window. */
	private View nextCard() {
		// Waits for the start, which follows the day's loading rather than the tap itself.
		waitFor(() -> shadowOf(cards).peekNextStartedActivity() != null);
		CardDetailActivity card = follow(cards, CardDetailActivity.class);
		// "Trainer:" appears once the card shows its runners.
		waitFor(() -> textOf(card.getWindow().getDecorView()).contains("Trainer:"));
		return card.getWindow().getDecorView();
	}

	private AlertDialog dateMenu() {
		cards.findViewById(R.id.chooseDateButton).performClick();
		// a loading row until the dates arrive
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getView(0, null, null).findViewById(R.id.loading_image));
		// Waits until the rows outnumber the single loading row.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount() > 1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Date date(LocalDate day) {
		// Midnight in the default zone, the zone SimpleDateFormat uses, so formatting gives the
		// same day.
		return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.cardListView);
	}

	private static String rows(Activity activity) {
		// Empty when there is no list, as when the no-meetings text shows instead.
		return list(activity) == null ? "" : rowsOf(list(activity));
	}

	private static String reports(Activity reporter) {
		return rowsOf((ListView) reporter.findViewById(R.id.liveReportsList));
	}

	/** Taps the first row that shows the text. */
	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (textOf(row).contains(text)) {
				// Passes the adapter's item id as a real click would; no matching row fails with
				// every row listed.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		fail(text + " not in\n" + rowsOf(list));
	}
}
