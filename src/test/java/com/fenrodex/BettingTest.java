/*
 * Drives the bookmaker account's flows through the activities: logging in and out, opening a bet
 * slip from a race card's price button, placing win, each-way, starting-price and free bets, and
 * the refusals for stake limits, price changes, suspension, missing funds, expired sessions and
 * location. Each test starts from TestSupport.freshApp, opens the card with openCard, then gets
 * slips through slip or validated, which log in when needed and wait for the Place page. The card
 * controller and the stale button list are shared by those helpers so that each new slip waits for
 * the resumed card to rebuild its prices. BookmakerStub's request log shows what was and was not
 * sent, and CountryGeocoder sets the country a location resolves to.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.open;
import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.BetSlipActivity;
import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.LogInOutActivity;
import com.fenrodex.activity.OpenBetsActivity;
import com.fenrodex.activity.TopUpActivity;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.stubs.BookmakerStub;
import com.fenrodex.stubs.PushStub;

/**
 * The bookmaker account's jobs: log in and out, the bet slip from the race card of the 1:40 at
 * Larkhill Downs (Saltgrass Story 9/4, Kettle Point 6/1, each way 1/4 the odds), placing bets and
 * their refusals, against the bookmaker and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BettingTest.CountryGeocoder.class)
public class BettingTest {

	/** The race card; its price buttons carry the push stand-in's prices. */
	private ActivityController<CardDetailActivity> card;
	/** The card's price buttons when it paused last, so the next tap waits for the card to come back. */
	private final List<View> stale = new ArrayList<View>();

	/**
	 * Reset per test because the field is static: a country left by the geo-block test would
	 * otherwise apply to every later one.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// No country means a location fix resolves to no address at all.
		CountryGeocoder.country = null;
	}

	@Test
	public void logInShowsTheBalanceSavesTheDetailsAndLogsInByItselfNextTime() throws Exception {
		// Built as a controller so the screen can be paused and resumed, which shows the new login
		// on it.
		ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
		account.get().findViewById(R.id.logIn).performClick();
		LogInOutActivity login = follow(account.get(), LogInOutActivity.class);
		((CheckBox) login.findViewById(R.id.toggleSaveUserName)).setChecked(true);
		// With the save box ticked, the details are kept for the next start.
		submit(login, "punter", "stake4");
		waitFor(login::isFinishing);
		account.pause().resume();
		// The 100.00 balance is the starting balance; the betting tests below count down from it.
		assertTrue(textOf(account.get().findViewById(R.id.whAccountLayout)), textOf(account.get().findViewById(R.id.whAccountLayout)).contains("punter | £ 100.00"));

		// the next start logs in from the saved details
		TestSupport.freshApp();
		// freshApp drops the logged-in state, so the balance shown here comes from a login made at
		// start from the saved details.
		AccountActivity next = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitFor(() -> next.findViewById(R.id.currentBalanceLabel) != null);
		assertEquals("£ 100.00", textOf(next.findViewById(R.id.currentBalanceLabel)));

		// log out: the name stays filled in, the password goes
		next.findViewById(R.id.logInOut).performClick();
		LogInOutActivity logout = follow(next, LogInOutActivity.class);
		// Logging out clears the login state; a new login screen then shows the saved name but an
		// empty password.
		logout.findViewById(R.id.logInOutButton).performClick();
		assertFalse(BettingDataManager.getInstance().isLogged());
		LogInOutActivity again = Robolectric.buildActivity(LogInOutActivity.class).setup().get();
		assertEquals("punter", textOf(again.findViewById(R.id.userNameTextbox)));
		assertEquals("", textOf(again.findViewById(R.id.passwordTextbox)));
	}

	@Test
	public void logInRefusesAnEmptyFieldAndUnknownDetails() throws Exception {
		LogInOutActivity login = Robolectric.buildActivity(LogInOutActivity.class).setup().get();
		// An empty password is refused on the screen, with the empty-field message.
		submit(login, "punter", "");
		assertEquals(login.getString(R.string.loginErrorEmptyText), dialogMessage());
		submit(login, "punter", "wrong");
		// Wrong details are refused after the request; the wait lets the screen rebuild its
		// button, and the name stays filled in.
		waitFor(() -> login.findViewById(R.id.logInOutButton) != null);
		assertEquals(login.getString(R.string.loginErrorMessage), dialogMessage());
		assertEquals("punter", textOf(login.findViewById(R.id.userNameTextbox)));
		assertFalse(BettingDataManager.getInstance().isLogged());
	}

	@Test
	public void priceButtonAddsTheRunnerAndAWinBetPlacedAfterLoggingInFromTheSlipShowsItsReceipt() throws Exception {
		openCard();
		// True takes a location fix before the tap, so the slip opens on its login page instead of
		// asking for a fix.
		ActivityController<BetSlipActivity> controller = slip("Saltgrass Story", true);
		BetSlipActivity slip = controller.get();
		assertEquals("Saltgrass Story @ 9/4", textOf(slip.findViewById(R.id.racerName)));
		// While logged out, the place button reads as log in and place.
		assertEquals(slip.getString(R.string.loginAndPlaceBet), textOf(slip.findViewById(R.id.placeButton)));
		// Logs in with the save box left unticked.
		logIn(controller);
		// the save box was left unticked: no name is kept
		assertEquals("", slip.getSharedPreferences("RasingPostAppPrefs", 0).getString(slip.getString(R.string.settingUserName), null));
		waitFor(() -> slip.findViewById(R.id.stakeTextBox) != null);
		// Once logged in, the slip validates the selection: the request must carry its selection
		// id and the 9/4 price as numerator and denominator.
		assertTrue(BookmakerStub.requests().toString(), BookmakerStub.requests().toString().contains("\"selectionId\":\"60014\",\"priceNum\":\"9\",\"priceDen\":\"4\""));

		place(slip, "5");
		waitFor(() -> slip.findViewById(R.id.betReference) != null);
		assertEquals("£5.00 Win | Saltgrass Story @ 9/4 | 1:40 Larkhill Downs", textOf(slip.findViewById(R.id.betReceiptText)).replace("\n", " | "));
		assertEquals("£5.00", textOf(slip.findViewById(R.id.totalStake)));
		// A stake of 5 at 9/4 returns 5 + 5 × 9/4 = 5 + 11.25 = 16.25, and the balance drops from
		// 100.00 to 95.00.
		assertEquals("£16.25", textOf(slip.findViewById(R.id.estimatedReturns)));
		assertEquals(BettingDataManager.getInstance().getReceiptId(), textOf(slip.findViewById(R.id.betReference)));
		assertEquals("punter - £95.00", textOf(slip.findViewById(R.id.titleLabel)));

		// the slip's menu: open bets lists the new bet first
		slip.findViewById(R.id.loginAccountButton).performClick();
		// Once logged in, the header button opens a menu whose row 0 is open bets and row 1 is top
		// up.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		OpenBetsActivity bets = follow(slip, OpenBetsActivity.class);
		waitFor(() -> bets.findViewById(R.id.mainScrollView) != null);
		// The open bets list starts with the new bet's reference and its price.
		assertTrue(textOf(bets.findViewById(R.id.mainScrollView)).startsWith(BettingDataManager.getInstance().getBetReference() + " @ 9/4"));
		slip.findViewById(R.id.loginAccountButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		follow(slip, TopUpActivity.class);
	}

	@Test
	public void eachWayStartingPriceAndFreeBetsArePlacedAndDebitedAsTheyShouldBe() throws Exception {
		openCard();
		BetSlipActivity slip = validated("Saltgrass Story").get();
		toggle(slip.findViewById(R.id.toggleWinOrEachWay));
		// Each way doubles the stake of 4 to 8.00: the win part returns 4 + 9 = 13, the place part
		// at a quarter of the odds 4 + 4 × 9/16 = 6.25, 19.25 in all.
		assertEquals("£19.25", receipt(slip, "4"));
		assertEquals("£8.00", textOf(slip.findViewById(R.id.totalStake)));
		assertTrue(textOf(slip.findViewById(R.id.betReceiptText)), textOf(slip.findViewById(R.id.betReceiptText)).startsWith("£4.00 Each Way"));

		slip = validated("Kettle Point").get();
		toggle(slip.findViewById(R.id.togglePriceOrSP));
		// At starting price the returns are unknown and show as N/A; after stakes of 8.00 and 2.00
		// the balance is 100 − 10 = 90.00.
		assertEquals("N/A", receipt(slip, "2"));
		assertTrue(textOf(slip.findViewById(R.id.betReceiptText)).contains("Kettle Point @ SP"));
		assertEquals("punter - £90.00", textOf(slip.findViewById(R.id.titleLabel)));

		// the £5 free bet covers the stake, and is gone for the next bet
		slip = validated("Kettle Point").get();
		toggle(slip.findViewById(R.id.toggleFreeBet));
		// The free bet of 5 on the 6/1 runner returns 5 + 30 = 35.00 and leaves the balance at
		// 90.00.
		assertEquals("£35.00", receipt(slip, "5"));
		assertEquals("punter - £90.00", textOf(slip.findViewById(R.id.titleLabel)));
		slip = validated("Kettle Point").get();
		// The used free bet is no longer offered, so the next bet of 1 is paid from the balance,
		// leaving 89.00.
		assertEquals(0, ((ViewGroup) slip.findViewById(R.id.freeBetsLayout)).getChildCount());
		receipt(slip, "1");
		assertEquals("punter - £89.00", textOf(slip.findViewById(R.id.titleLabel)));
	}

	@Test
	public void stakeLimitsPriceChangeAndSuspendedMarketAreRefused() throws Exception {
		openCard();
		BetSlipActivity slip = validated("Saltgrass Story").get();
		// Stakes under 0.50 and over 250.00 are refused on the slip with a dialog, and the check
		// below confirms no bet request went out for either.
		place(slip, "0.1");
		assertEquals("The minimum stake is £0.50.", dialogMessage());
		place(slip, "300");
		assertEquals("The maximum stake is £250.00.", dialogMessage());
		assertFalse(BookmakerStub.requests().toString().contains("placeSingleBet"));

		// The price moves to 5/2 before placing, so the slip reports the change instead of placing
		// and waits for a second tap on Place.
		PushStub.setPrice("60014", 5, 2);
		place(slip, "4");
		waitFor(() -> slip.findViewById(R.id.priceChangedText) != null);
		assertEquals("The price of Saltgrass Story has changed from 9/4 to 5/2. Estimated returns change from £4.00 to £14.00.",
				textOf(slip.findViewById(R.id.priceChangedText)));
		slip.findViewById(R.id.placeButton).performClick();
		waitFor(() -> slip.findViewById(R.id.betReference) != null);
		// Accepting places at the new price: 4 + 4 × 5/2 = 14.00, and the balance drops from
		// 100.00 to 96.00.
		assertEquals("£14.00", textOf(slip.findViewById(R.id.estimatedReturns)));

		BetSlipActivity suspended = validated("Kettle Point").get();
		// Suspended after validation, the refusal comes at placing; the balance staying at 96.00
		// shows nothing was debited.
		PushStub.setSuspended("60015", true);
		place(suspended, "4");
		waitFor(() -> suspended.findViewById(R.id.markedSusTitle) != null);
		assertEquals("Kettle Point - " + slip.getString(R.string.marketSuspended), textOf(suspended.findViewById(R.id.markedSusTitle)));
		assertEquals("punter - £96.00", textOf(suspended.findViewById(R.id.titleLabel)));

		// refused after the session expired: a later login does not place it once the market reopens
		PushStub.setSuspended("60015", false);
		// Validated while open, then suspended again with the sessions expired, so placing meets
		// both refusals.
		BetSlipActivity expired = validated("Kettle Point").get();
		PushStub.setSuspended("60015", true);
		BookmakerStub.expireSessions();
		place(expired, "4");
		waitFor(() -> expired.findViewById(R.id.markedSusTitle) != null);
		PushStub.setSuspended("60015", false);
		// Counts bet requests so far; a later login must report only the login operation and add
		// no bet request, even with the market open again.
		int placed = Collections.frequency(paths(), "placeSingleBet");
		List<Integer> heard = new ArrayList<Integer>();
		// The callback records each operation it hears, so the list must end as just the login
		// operation.
		BettingDataManager.getInstance().doLogin("punter", "stake4", (operation, data, code) -> heard.add(operation));
		waitFor(() -> !heard.isEmpty());
		assertEquals(Collections.singletonList(BettingDataManager.EXTERNAL_OPERATION_LOGIN), heard);
		assertEquals(placed, Collections.frequency(paths(), "placeSingleBet"));
	}

	@Test
	public void notEnoughFundsLeadsToTopUpAndAnExpiredSessionLogsInAgainAndPlacesTheBet() throws Exception {
		openCard();
		ActivityController<BetSlipActivity> slip = validated("Saltgrass Story");
		// 150 is more than the 100.00 balance, so the slip opens top up with the 50.00 shortfall
		// filled in.
		place(slip.get(), "150");
		waitFor(() -> shadowOf(slip.get()).peekNextStartedActivity() != null);
		TopUpActivity topUp = follow(slip.get(), TopUpActivity.class);
		waitFor(() -> topUp.findViewById(R.id.depositTextBox) != null);
		assertEquals("50.00", textOf(topUp.findViewById(R.id.depositTextBox)));
		assertEquals(View.VISIBLE, topUp.findViewById(R.id.makeTopUptext).getVisibility());

		// Back on the slip with sessions expired, placing 5 logs in again by itself: two
		// authenticate requests in all, returns of 16.25 and a balance of 95.00.
		slip.pause().resume();
		BookmakerStub.expireSessions();
		assertEquals("£16.25", receipt(slip.get(), "5"));
		assertEquals(2, Collections.frequency(paths(), "authenticateAccount"));
		assertEquals("punter - £95.00", textOf(slip.get().findViewById(R.id.titleLabel)));
	}

	@Test
	public void withoutAFixTheSlipSaysSoAndInABlockedCountryItShowsTheGeoBlockedPageAndSendsNothing() throws Exception {
		openCard();
		// Without a fix the slip offers the location settings button.
		ActivityController<BetSlipActivity> slip = slip("Saltgrass Story", false);
		assertTrue(slip.get().findViewById(R.id.openSetting) != null);
		logIn(slip);

		// With fixes resolving to US, the slip shows the geo-blocked page after resuming and never
		// requests selection validation.
		CountryGeocoder.country = "US";
		TestSupport.locate(slip.get());
		slip.pause().resume();
		assertTrue(slip.get().findViewById(R.id.seePermittedList) != null);
		assertFalse(paths().contains("validateSelection"));
	}

	/** Starts the app and opens the card from the card list. */
	private void openCard() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		ListView list = (ListView) cards.findViewById(R.id.cardListView);
		int row = 0;
		// The loop has no upper bound, so a race missing from the list fails inside the adapter
		// rather than with an assertion.
		while (!textOf(list.getAdapter().getView(row, null, list)).contains("Winter Handicap Hurdle")) {
			row++;
		}
		list.performItemClick(null, row, row);
		// Pauses the list as the system would when the card opens, before the started card is
		// built.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(cards);
		card = open(cards, CardDetailActivity.class);
	}

	/**
	 * Goes back to the card (after the first slip), taps the runner's price button, with
	 * a location fix or none, and opens the slip it starts as the card pauses.
	 */
	private ActivityController<BetSlipActivity> slip(String runner, boolean located) throws Exception {
		// An empty stale list means no slip has paused the card yet, so it is still resumed.
		if (!stale.isEmpty()) {
			card.resume();
		}
		if (located) {
			TestSupport.locate(card.get());
		}
		// a tap while the card reloads its prices finds none and opens nothing
		waitFor(() -> {
			// Retries the tap until the card has started an activity, since priceButton returns
			// null while only stale or disabled buttons exist.
			View price = priceButton(runner);
			if (price != null) {
				price.performClick();
			}
			return shadowOf(card.get()).peekNextStartedActivity() != null;
		});
		// Records the present buttons as stale; after the next resume priceButton skips them, so
		// the tap lands on rebuilt buttons. The list is never cleared and grows with each slip.
		ViewGroup rows = (ViewGroup) card.get().findViewById(R.id.mainScrollView);
		for (int i = 0; i < rows.getChildCount(); i++) {
			stale.add(rows.getChildAt(i).findViewById(R.id.rpPriceButton));
		}
		// The card pauses before the slip is built, as when the slip comes to the front.
		card.pause();
		return open(card.get(), BetSlipActivity.class);
	}

	/** The runner's price button once it shows a price. */
	private View priceButton(String runner) {
		ViewGroup rows = (ViewGroup) card.get().findViewById(R.id.mainScrollView);
		// The scroll view may not exist yet while the card loads, which also returns null.
		for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
			View price = rows.getChildAt(i).findViewById(R.id.rpPriceButton);
			// A button counts only if it is new since the last pause, enabled and in the runner's
			// row.
			if (price != null && !stale.contains(price) && price.isEnabled() && textOf(rows.getChildAt(i)).contains(runner)) {
				return price;
			}
		}
		return null;
	}

	/**
	 * A located slip for the runner, logged in from it (as punter) when not yet, on its Place page
	 * once the stand-in has validated the runner.
	 */
	private ActivityController<BetSlipActivity> validated(String runner) throws Exception {
		ActivityController<BetSlipActivity> slip = slip(runner, true);
		// A login already made by an earlier slip is reused.
		if (!BettingDataManager.getInstance().isLogged()) {
			logIn(slip);
		}
		waitFor(() -> slip.get().findViewById(R.id.stakeTextBox) != null);
		return slip;
	}

	/** Taps a switch over to its other side. */
	private static void toggle(View switcher) {
		// The click goes to the toggler view inside the switch.
		switcher.findViewById(R.id.toggler).performClick();
	}

	/** Logs in as punter from the slip's header button and comes back to the slip. */
	private static void logIn(ActivityController<BetSlipActivity> slip) {
		slip.get().findViewById(R.id.loginAccountButton).performClick();
		LogInOutActivity login = follow(slip.get(), LogInOutActivity.class);
		submit(login, "punter", "stake4");
		waitFor(login::isFinishing);
		// Pausing and resuming the slip makes it show the new login.
		slip.pause().resume();
	}

	private static void place(Activity slip, String stake) {
		((EditText) slip.findViewById(R.id.stakeTextBox)).setText(stake);
		slip.findViewById(R.id.placeButton).performClick();
	}

	/** Places the bet and returns the estimated returns its receipt shows. */
	private static String receipt(Activity slip, String stake) {
		place(slip, stake);
		waitFor(() -> slip.findViewById(R.id.betReference) != null);
		return textOf(slip.findViewById(R.id.estimatedReturns));
	}

	/** The stand-in paths requested so far. */
	private static List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (String request : BookmakerStub.requests()) {
			// Takes each logged request up to its first space as its path; a request with no space
			// would make substring throw.
			paths.add(request.substring(0, request.indexOf(' ')));
		}
		return paths;
	}

	private static void submit(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.userNameTextbox)).setText(name);
		((EditText) login.findViewById(R.id.passwordTextbox)).setText(password);
		login.findViewById(R.id.logInOutButton).performClick();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the dialog's message into a String for comparison.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Robolectric's geocoder, placing every fix in the country a test chooses (none by default). */
	@Implements(Geocoder.class)
	public static class CountryGeocoder {
		/**
		 * Static because Robolectric creates the shadow instances itself, so tests set the country
		 * here directly.
		 */
		static String country;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns one address with the chosen country code, or an empty list when none is set,
			// so the fix resolves to no country.
			Address address = new Address(Locale.UK);
			address.setCountryCode(country);
			return country == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
		}
	}
}
