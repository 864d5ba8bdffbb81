/*
 * Tests the account screen reached from the card list's account tab by driving its views under
 * Robolectric and checking what they show, what they save and which intents they start. Each test
 * begins from a new launch whose card list is kept in a field, and the account() helper opens the
 * account screen from it. The feed stub serves the pages, the radio playlist and the stream, and
 * stopping it makes those requests fail. Shared helpers turn a click into the intent it started, a
 * dialog row into a chosen setting, and a text link into its span's click.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.FreeBetOfferActivity;
import com.fenrodex.activity.HelpAndInfromationActivity;
import com.fenrodex.activity.LogInOutActivity;
import com.fenrodex.activity.RegisterForgottenWithdrawActivity;
import com.fenrodex.activity.SelfTestActivity;
import com.fenrodex.activity.TermsAndConditionsActivity;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardDataManager.RunnerOrder;
import com.fenrodex.data.RadioDataManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.stubs.FeedStub;

/**
 * The account screen, opened from the card list's tab: its settings, saved data, radio, self-test,
 * pages, sharing and rating, and the register, help, terms and free bet screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The card list from the latest launch; a test that relaunches replaces it, so account() opens
	 * the account screen from the new start.
	 */
	private CardListActivity cards;

	@Before
	public void launch() throws Exception {
		// Each test gets a new launch that has already followed the splash to a card list showing
		// its races.
		cards = AppLauncher.launch();
	}

	@Test
	public void settingsAreSavedAndReadBackOnTheNextStart() throws Exception {
		// Clicking the horse-comments row turns comments off, which is read back as false after
		// the relaunch.
		AccountActivity account = account();
		account.findViewById(R.id.rpHorseComments).performClick();
		// The dialog is indexed by RunnerOrder's ordinal, so this relies on the dialog listing the
		// orders in enum order.
		choose(account, R.id.rpRunnerOrder, RunnerOrder.Age.ordinal());
		// Row 3 of the form-lines dialog is read back below as 5 lines, so the row index is not
		// the line count.
		choose(account, R.id.rpFormLines, 3);
		// Row 1 of the odds dialog is decimal odds, read back as isFractionalOdds being false.
		choose(account, R.id.rpOddsDisplay, 1);
		// Changing the runner order marks the card data as needing a re-sort.
		assertTrue(CardDataManager.getInstance().isNeedSort());

		// The relaunch makes the checks below read the settings after a new start, not from the
		// screen that set them.
		cards = AppLauncher.launch();
		account = account();
		// The three row labels are joined with " | " so that one failed assertion shows all of
		// them.
		assertEquals("Horses sorted by: Age | Currently: 5 | Displaying: Decimal odds", textOf(account.findViewById(R.id.rpRunnerOrder))
				+ " | " + textOf(account.findViewById(R.id.rpFormLines)) + " | " + textOf(account.findViewById(R.id.rpOddsDisplay)));
		assertFalse(((CheckBox) account.findViewById(R.id.toggleShowHorseComments)).isChecked());
		CardDataManager manager = CardDataManager.getInstance();
		assertFalse(manager.isEnableHorseComment());
		assertEquals(RunnerOrder.Age, manager.getRunnerOrder());
		assertEquals(5, manager.getFormLines());
		assertFalse(manager.isFractionalOdds());
	}

	@Test
	public void savedMeetingCardsShowTheirSizeUntilCleared() {
		ListView list = (ListView) cards.findViewById(R.id.cardListView);
		int row = 0;
		// The loop has no upper bound: if no row starts with this save text, getView runs past the
		// adapter's end and fails there rather than with an assertion message.
		while (!textOf(list.getAdapter().getView(row, null, list)).startsWith("Save LARKHILL DOWNS")) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		// Confirming the dialog starts the download, and the wait for isDownloadingCards to turn
		// false makes the size below include the saved cards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SQLDataManager sql = SQLDataManager.getInstance();
		waitFor(() -> !sql.isDownloadingCards());

		AccountActivity account = account();
		TextView size = (TextView) account.findViewById(R.id.sizeDBText);
		// The pattern accepts 0.01 to 0.09 MB, so any small non-empty database passes rather than
		// one exact size; the text is the failure message.
		assertTrue(textOf(size), textOf(size).matches("0\\.0[1-9] MB"));
		// The current database object is kept so that the wait below can see clearing replace it.
		SQLiteDatabase saved = sql.getDataBase();
		account.findViewById(R.id.clearData).performClick();
		// The label drops to 0.00 MB at once, but the database is swapped later, hence the wait on
		// object identity before the downloaded flag is checked.
		assertEquals("0.00 MB", textOf(size));
		waitFor(() -> sql.getDataBase() != saved);
		assertFalse(sql.isMeetingsDownloaded());
	}

	@Test
	public void radioRowPlaysTheStreamFromThePlaylistAndStops() {
		// Registers a 60000 ms media entry for the stream URL with ShadowMediaPlayer; without it
		// the shadow player has no media for that source to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FeedStub.BASE + "/radio/stream.mp3"), new MediaInfo(60000, 0));
		AccountActivity account = account();
		account.findViewById(R.id.rpRadio).performClick();
		// Straight after the click the button shows the progress drawable, before playback starts.
		assertEquals(R.drawable.progress, image(account, R.id.radioButton));
		waitFor(() -> RadioDataManager.getInstance().isPlaying());
		// The playlist must have been requested, since the stream is reached through it.
		assertTrue(FeedStub.requests().contains("/radio/playlist.m3u"));
		assertEquals(R.drawable.wh_radio_pause, image(account, R.id.radioButton));

		// A second click on the same row stops playback and puts the play icon back.
		account.findViewById(R.id.rpRadio).performClick();
		assertFalse(RadioDataManager.getInstance().isPlaying());
		assertEquals(R.drawable.wh_radio_play, image(account, R.id.radioButton));
	}

	@Test
	public void radioWithoutThePlaylistStopsItsSpinner() {
		AccountActivity account = account();
		// Stopping the feed after the screen is open leaves the playlist request without a server,
		// which the app reports with the offline error dialog.
		FeedStub.stop();
		account.findViewById(R.id.rpRadio).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(account.getString(R.string.offlineErrorTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The spinner animation must be cleared as well as the icon reset, so the row is not left
		// spinning after the failure.
		assertNull(account.findViewById(R.id.radioButton).getAnimation());
		assertEquals(R.drawable.wh_radio_play, image(account, R.id.radioButton));
	}

	@Test
	public void selfTestShowsTheFeedCheckOkWhileTheFeedIsUpAndTheCrossWhenDown() {
		AccountActivity account = account();
		SelfTestActivity test = selfTest(account);
		// The first self-test runs with the feed up; the second is opened after stopping the feed
		// and must show the red cross for the feed check.
		assertEquals(R.drawable.ok, image(test, R.id.imageXMLTest));
		FeedStub.stop();
		test = selfTest(account);
		assertEquals(R.drawable.red_cross, image(test, R.id.imageXMLTest));
	}

	@Test
	public void accountRowsStartTheirPagesSharingFeedbackAndRating() {
		AccountActivity account = account();
		// The help and terms rows open view intents on the feed's own pages.
		assertView(FeedStub.BASE + "/help.html", tap(account, account.findViewById(R.id.rpHelp)));
		assertView(FeedStub.BASE + "/terms.html", tap(account, account.findViewById(R.id.rpTerms)));
		// For the external terms page only the end of the query is compared.
		assertTrue(tap(account, account.findViewById(R.id.termsAndConOut)).getDataString().endsWith("p_faqid=6719"));
		// The rate button has no id here, so withText finds it by its label; it opens the market
		// details page for the app's package.
		assertView("market://details?id=com.fenrodex", tap(account, withText(account, account.getString(R.string.rateApplication))));

		// Sharing goes through a chooser, and chosen checks the chooser action before unwrapping
		// the SEND intent inside it.
		Intent share = chosen(tap(account, account.findViewById(R.id.shareApp)));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Fenrodex Racing for Android", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Try the Fenrodex Racing app: " + FeedStub.BASE + "/install\n" + FeedStub.BASE + "/share.html",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// Feedback also wraps a SEND intent; its first address and a subject carrying the app
		// version are checked.
		Intent feedback = chosen(tap(account, account.findViewById(R.id.emailFeedback)));
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals("feedback@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback (Android v1.0)", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void registerAndForgottenScreensOfferTheCallAndTheSite() {
		AccountActivity account = account();
		// The register button opens the register mode of the screen that also serves forgotten and
		// withdraw; its three labels are joined and checked together.
		account.findViewById(R.id.register).performClick();
		RegisterForgottenWithdrawActivity register = follow(account, RegisterForgottenWithdrawActivity.class);
		assertEquals("Register | Call us to open an account | Or open an account online", textOf(register.findViewById(R.id.titleLabel))
				+ " | " + textOf(register.findViewById(R.id.callButtonHeader)) + " | " + textOf(register.findViewById(R.id.visitWHheader)));
		// The site button's view URL must carry the register action.
		Intent site = tap(register, register.findViewById(R.id.visitWHButton));
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertTrue(site.getDataString(), site.getDataString().contains("action=GoRegister"));
		// The call row first asks for confirmation in a dialog titled with the number; only its
		// positive button starts the call intent.
		register.findViewById(R.id.callNumberOver).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("+442079460018", shadowOf(call).getTitle());
		Intent dial = tap(register, call.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:+442079460018", dial.getDataString());

		// forgotten mode comes from the login screen's link
		account.findViewById(R.id.logIn).performClick();
		// The same screen opened from the login screen's link shows the forgotten-password texts
		// and hides the makeSure1 notice.
		LogInOutActivity login = follow(account, LogInOutActivity.class);
		login.findViewById(R.id.forgottenLink).performClick();
		RegisterForgottenWithdrawActivity forgotten = follow(login, RegisterForgottenWithdrawActivity.class);
		assertEquals("Forgotten Password | Call us to reset your password", textOf(forgotten.findViewById(R.id.titleLabel))
				+ " | " + textOf(forgotten.findViewById(R.id.callButtonHeader)));
		assertEquals(View.GONE, forgotten.findViewById(R.id.makeSure1).getVisibility());

		// withdraw mode comes from the logged-in account section
		TestSupport.logIn("punter", "stake4");
		// After TestSupport logs in, the account screen is opened again from the card list so it
		// shows the logged-in section with the withdraw row.
		AccountActivity loggedIn = account();
		loggedIn.findViewById(R.id.withdraw).performClick();
		RegisterForgottenWithdrawActivity withdraw = follow(loggedIn, RegisterForgottenWithdrawActivity.class);
		assertEquals(withdraw.getString(R.string.withdraw), textOf(withdraw.findViewById(R.id.titleLabel)));
	}

	@Test
	public void offerTermsAndHelpScreensLinkToEachOtherAndOut() {
		AccountActivity account = account();
		account.findViewById(R.id.register).performClick();
		RegisterForgottenWithdrawActivity register = follow(account, RegisterForgottenWithdrawActivity.class);

		// makeSure1 carries a clickable span rather than being a button, so tapLink calls the
		// span's click directly.
		tapLink(register, R.id.makeSure1);
		FreeBetOfferActivity offer = follow(register, FreeBetOfferActivity.class);
		assertEquals("Free Bet Offer", textOf(offer.findViewById(R.id.titleLabel)));
		// The offer and terms screens each link to help through their logo and to each other
		// through a span in their text.
		assertStarted(HelpAndInfromationActivity.class, tap(offer, offer.findViewById(R.id.whILogo)));
		tapLink(offer, R.id.textLabel);
		// tapLink returns nothing, so the activity the span started is read with
		// getNextStartedActivity.
		assertStarted(TermsAndConditionsActivity.class, shadowOf(offer).getNextStartedActivity());

		tapLink(register, R.id.registerBotom);
		TermsAndConditionsActivity terms = follow(register, TermsAndConditionsActivity.class);
		assertStarted(HelpAndInfromationActivity.class, tap(terms, terms.findViewById(R.id.whILogo)));
		tapLink(terms, R.id.textLabel);
		assertStarted(FreeBetOfferActivity.class, shadowOf(terms).getNextStartedActivity());

		register.findViewById(R.id.whILogo).performClick();
		HelpAndInfromationActivity help = follow(register, HelpAndInfromationActivity.class);
		// Help's first three links are spans and the fourth is a button, which is why the loop
		// switches from tapLink to tap at index 3; links and pages pair by index.
		int[] links = {R.id.termpAndConIn, R.id.privacyPolicy, R.id.respGambling, R.id.mobileSiteButton};
		String[] pages = {"p_faqid=6719", "p_faqid=6721", "p_faqid=2733", "action=GoRegister"};
		for (int i = 0; i < links.length; i++) {
			Intent page;
			if (i < 3) {
				tapLink(help, links[i]);
				page = shadowOf(help).getNextStartedActivity();
			} else {
				page = tap(help, help.findViewById(links[i]));
			}
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getDataString(), page.getDataString().contains(pages[i]));
		}
	}

	/**
	 * Opens the account screen as a user would, from the current card list's tab, and follows the
	 * start that causes.
	 */
	private AccountActivity account() {
		cards.findViewById(R.id.tab_item_account).performClick();
		return follow(cards, AccountActivity.class);
	}

	/**
	 * Opens the self-test from the version label and waits until both check images have stopped
	 * animating, when their results are set.
	 */
	private static SelfTestActivity selfTest(AccountActivity account) {
		account.findViewById(R.id.appVerLabel).performClick();
		SelfTestActivity test = follow(account, SelfTestActivity.class);
		waitFor(() -> test.findViewById(R.id.imageXMLTest).getAnimation() == null && test.findViewById(R.id.imageWHTest).getAnimation() == null);
		return test;
	}

	/**
	 * Clicks a settings row, then picks the item at that index in the latest dialog, so the row
	 * must have opened a list dialog.
	 */
	private static void choose(Activity activity, int row, int item) {
		activity.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Returns the resource id the image's drawable was created from, so tests compare it with
	 * R.drawable ids instead of drawable objects.
	 */
	private static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks the view; returns the intent that the click started. */
	private static Intent tap(Activity activity, View view) {
		view.performClick();
		// Idling the main looper lets starts posted by the click run before the started intent is
		// read; no start fails with "nothing started".
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	/**
	 * Clicks the first clickable span in the view's text; the cast throws if the text is not
	 * Spanned, and indexing fails if it holds no span.
	 */
	private static void tapLink(Activity activity, int id) {
		TextView text = (TextView) activity.findViewById(id);
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
	}

	/**
	 * Looks through the window's touchable views for a text view showing exactly this text, and
	 * throws an AssertionError naming the text when none does.
	 */
	private static View withText(Activity activity, String text) {
		for (View view : activity.getWindow().getDecorView().getTouchables()) {
			if (view instanceof TextView && text.equals(textOf(view))) {
				return view;
			}
		}
		throw new AssertionError(text + " not shown");
	}

	/**
	 * Checks that the intent is a chooser and returns the intent it wraps, which is the one the
	 * chooser would send.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void assertView(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	/**
	 * Compares by class name, since the started intent names its component by class.
	 */
	private static void assertStarted(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}
}
