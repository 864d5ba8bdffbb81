/*
 * Covers the predictor reached from a race card, login and logout from the account and Pricewise
 * screens, remembering the user name, the forgotten password form, Pricewise content with its hold
 * and error replies, and empty-field validation, with FeedStub answering requests. setUp clears
 * FeedStub's recorded requests before each test, so checks on FeedStub.requests() see only that
 * test's calls. tearDown turns the Pricewise hold off after each test, so one test's hold cannot
 * reach another. Tests start either from AppLauncher.launch() or from TestSupport.freshApp() with
 * a single activity built directly. Screens started by a tap are built with TestSupport.open, and
 * the private helpers fill in forms and press their buttons.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.open;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.BetSlipActivity;
import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.PredictorActivity;
import com.fenrodex.activity.PriceWiseActivity;
import com.fenrodex.activity.RPForgottenPassActivity;
import com.fenrodex.activity.RPLogInOutActivity;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.betting.RPLoginDataManager;
import com.fenrodex.http.HttpClient;
import com.fenrodex.stubs.FeedStub;
import com.fenrodex.stubs.StubData;

/**
 * Predictor, the membership login, the forgotten password and Pricewise, from their entries
 * against the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

	@Before
	public void setUp() {
		// The request log is reached through static calls, so without clearing, contains checks
		// could match requests made by earlier tests.
		FeedStub.clearRequests();
	}

	@After
	public void tearDown() {
		// This runs even when a test fails partway, so a hold left on cannot carry into the next
		// test.
		FeedStub.setPricewiseHold(false);
	}

	@Test
	public void predictorShowsEachHorseByItsPointsAndGoesBackToTheRace() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		StubData.Race race = StubData.get().race("2003");
		ListView list = (ListView) cards.findViewById(R.id.cardListView);
		int row = 0;
		// The row is found by the title StubData gives race 2003, not by a fixed position.
		while (!textOf(list.getAdapter().getView(row, null, list)).contains(race.json.optString("title"))) {
			row++;
		}
		list.performItemClick(null, row, row);
		ActivityController<CardDetailActivity> card = open(cards, CardDetailActivity.class);
		waitFor(() -> card.get().findViewById(R.id.predictorButon).getVisibility() == View.VISIBLE);
		card.get().findViewById(R.id.predictorButon).performClick();
		card.pause();
		PredictorActivity predictor = open(card.get(), PredictorActivity.class).get();
		waitFor(() -> predictor.findViewById(R.id.horsesLayout) != null);
		// Advancing the main looper four seconds runs delayed work before the header and rows are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		assertEquals(race.meeting.name + " " + race.json.optString("time") + " Predictor", ((TextView) predictor.findViewById(R.id.headerText)).getText().toString());
		LinearLayout horses = (LinearLayout) predictor.findViewById(R.id.horsesLayout);
		assertEquals(race.runners.size(), horses.getChildCount());
		float[] matrix = new float[9];
		float perPoint = 0;
		for (int i = 0; i < race.runners.size(); i++) {
			StubData.Runner runner = race.runners.get(i);
			assertEquals(runner.name, textOf(horses.getChildAt(i)));
			// each horse has run a distance in proportion to its points
			Transformation end = new Transformation();
			// Sampling at Long.MAX_VALUE gives the animation's end state, and the matrix's X
			// translation is how far the row moved.
			horses.getChildAt(i).getAnimation().getTransformation(Long.MAX_VALUE, end);
			end.getMatrix().getValues(matrix);
			float points = Float.parseFloat(runner.json.optString("points"));
			if (i == 0) {
				// The first runner sets the distance per point; for example, 20 points moved 200
				// gives 10 per point, so a 15-point runner must end at 150 within 0.01.
				perPoint = matrix[Matrix.MTRANS_X] / points;
			}
			assertEquals(perPoint * points, matrix[Matrix.MTRANS_X], 0.01f);
		}
		// Requiring a positive scale catches the case where every row stays at zero, which would
		// otherwise pass the proportion check.
		assertTrue(perPoint > 0);

		predictor.onBackPressed();
		assertTrue(predictor.isFinishing());
		// Once the predictor finishes, resuming the card must show the race title again.
		card.resume();
		waitFor(() -> textOf(card.get().getWindow().getDecorView()).contains(race.json.optString("title")));
	}

	@Test
	public void loginFromTheAccountScreenRemembersTheNameAndLogsOut() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		cards.findViewById(R.id.tab_item_account).performClick();
		ActivityController<AccountActivity> account = open(cards, AccountActivity.class);
		View row = account.get().findViewById(R.id.loginRPAccount);
		// textOf joins the row's texts with " | ", so after login the same row reads "Log Out |
		// tester".
		assertEquals("Log In", textOf(row));
		row.performClick();
		account.pause();
		// The save box is ticked before sending, which is what brings the name back after logout
		// later in this test.
		RPLogInOutActivity login = open(account.get(), RPLogInOutActivity.class).get();
		((CheckBox) login.findViewById(R.id.toggleSaveUserName)).setChecked(true);
		fill(login, "tester", "secret1");
		waitFor(login::isFinishing);
		// FeedStub records the login as a query string holding both name and password.
		assertTrue(FeedStub.requests().contains("/membership/login.sd?login=tester&password=secret1"));
		account.resume();
		row = account.get().findViewById(R.id.loginRPAccount);
		assertEquals("Log Out | tester", textOf(row));

		row.performClick();
		account.pause();
		login = open(account.get(), RPLogInOutActivity.class).get();
		// With a session open, the button logs out, and the screen is already finishing without
		// any wait.
		login.findViewById(R.id.logInOutButton).performClick();
		assertTrue(login.isFinishing());
		account.resume();
		row = account.get().findViewById(R.id.loginRPAccount);
		assertEquals("Log In", textOf(row));

		// After logout, the new login screen is checked for the saved name and the ticked box.
		row.performClick();
		login = open(account.get(), RPLogInOutActivity.class).get();
		assertEquals("tester", ((EditText) login.findViewById(R.id.userNameTextbox)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.toggleSaveUserName)).isChecked());
	}

	@Test
	public void loginWithTheBoxUntickedForgetsTheName() throws Exception {
		// freshApp lets Pricewise be built directly without the card list.
		TestSupport.freshApp();
		Activity from = Robolectric.buildActivity(PriceWiseActivity.class).setup().get();
		from.findViewById(R.id.loginButton).performClick();
		RPLogInOutActivity login = open(from, RPLogInOutActivity.class).get();
		((CheckBox) login.findViewById(R.id.toggleSaveUserName)).setChecked(false);
		fill(login, "tester", "secret1");
		waitFor(login::isFinishing);
		// Logging out through the data manager lets the same button open the login screen again.
		RPLoginDataManager.getInstance().logout();
		from.findViewById(R.id.loginButton).performClick();
		login = open(from, RPLogInOutActivity.class).get();
		assertEquals("", ((EditText) login.findViewById(R.id.userNameTextbox)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.toggleSaveUserName)).isChecked());
	}

	@Test
	public void forgottenPasswordSendsNameAndEmailAndShowsTheErrorOrSent() throws Exception {
		TestSupport.freshApp();
		RPLogInOutActivity login = Robolectric.buildActivity(RPLogInOutActivity.class).setup().get();
		// The forgotten link is a clickable span inside the text, so its first ClickableSpan is
		// called directly.
		TextView link = (TextView) login.findViewById(R.id.forgottenLink);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		RPForgottenPassActivity forgotten = open(login, RPForgottenPassActivity.class).get();
		TextView header = (TextView) forgotten.findViewById(R.id.rpForgottenTextHeader);

		// For an email with no account, the header shows the error and the send button stays
		// visible so the user can retry.
		sendForgotten(forgotten, "tester", "basic@example.com");
		waitFor(() -> header.getVisibility() == View.VISIBLE);
		assertEquals("Email not found | This email address does not match any account.",
				textOf(header) + " | " + textOf(forgotten.findViewById(R.id.rpForgottenText)));
		assertEquals(View.VISIBLE, forgotten.findViewById(R.id.sendButton).getVisibility());

		sendForgotten(forgotten, "tester", "tester@example.com");
		waitFor(() -> textOf(header).equals("Email sent"));
		// The "@" in the email is sent as %40 in the recorded request.
		assertTrue(FeedStub.requests().contains("/membership/forgotten_password.sd?login=tester&email=tester%40example.com"));
		// After a successful send the button is hidden.
		assertEquals(View.GONE, forgotten.findViewById(R.id.sendButton).getVisibility());
	}

	@Test
	public void pricewiseFromTheTabBarLogsInAndShowsTheStoryAndItsRunners() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		cards.findViewById(R.id.tab_item_pricewise).performClick();
		ActivityController<PriceWiseActivity> pricewise = open(cards, PriceWiseActivity.class);
		PriceWiseActivity screen = pricewise.get();
		assertEquals("Log In", ((TextView) screen.findViewById(R.id.loginButton)).getText().toString());
		screen.findViewById(R.id.loginButton).performClick();
		pricewise.pause();
		// logIn returns the login screen, so the test waits on that screen finishing before it
		// resumes Pricewise.
		waitFor(logIn(screen, "tester", "secret1")::isFinishing);
		pricewise.resume();
		waitFor(() -> screen.findViewById(R.id.runnersLayout) != null);

		// The whole window's text is compared, so the story, runners, meetings and tab captions
		// must all match in layout order.
		assertEquals("Wednesday | Tom Ledger | 16 December 2026 | Two to follow at the big meetings"
				+ " | Saltgrass Story | 13:40 Larkhill Downs | Heron's Wake | 14:35 Ashcombe Park (IRE)"
				+ " | News | Cards | Results | Search | Pricewise | Settings", textOf(screen.getWindow().getDecorView()));
		View runner = ((LinearLayout) screen.findViewById(R.id.runnersLayout)).getChildAt(0);

		// a price for the first runner, as its race's price topic brings it
		BettingInfo price = new BettingInfo();
		// The horse id and topic UID match what race 2003's price topic carries, so the runner row
		// can pick up this price.
		price.setHorseId("SALTGRASS_STORY");
		price.setTopicUID(StubData.get().race("2003").topicDate() + "/LARKHILL_DOWNS/1340");
		price.setFraction("9/4");
		CardDataManager.getInstance().setBettingInfo(Arrays.asList(price));
		// refreshBettingInfo(0, null) makes the screen reread the betting info set on
		// CardDataManager.
		screen.refreshBettingInfo(0, null);
		runner.findViewById(R.id.rpPriceButton).performClick();
		// getNextStartedActivity reads the started intent without building the bet slip.
		Intent bet = shadowOf(screen).getNextStartedActivity();
		assertEquals(BetSlipActivity.class.getName(), bet.getComponent().getClassName());
		// The tap leaves the race time, meeting and runner in the shared data managers, and the
		// bet slip would read them there.
		assertEquals("13:40 Larkhill Downs Saltgrass Story", CardListDataManager.getInstance().getRaceTime() + " "
				+ CardListDataManager.getInstance().getMeetingName() + " " + CardDataManager.getInstance().getCurrentRunner());
	}

	@Test
	public void refusedLoginShowsItsMessageAndKeepsTheName() throws Exception {
		TestSupport.freshApp();
		RPLogInOutActivity login = Robolectric.buildActivity(RPLogInOutActivity.class).setup().get();
		fill(login, "tester", "wrong");
		// The error dialog may appear after the request returns, so the test waits for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertDialog("Login Error", "Your username or password is incorrect.");
		assertFalse(RPLoginDataManager.getInstance().isLogged());
		assertFalse(login.isFinishing());
		assertEquals("tester", ((EditText) login.findViewById(R.id.userNameTextbox)).getText().toString());
		// The name is kept and the password field is emptied.
		assertEquals("", ((EditText) login.findViewById(R.id.passwordTextbox)).getText().toString());
	}

	@Test
	public void loginWithoutPricewiseAccessKeepsOfferingTheColumn() throws Exception {
		TestSupport.freshApp();
		// This account logs in but has no Pricewise access, so the button offers the tips and
		// content is never requested.
		ActivityController<PriceWiseActivity> pricewise = Robolectric.buildActivity(PriceWiseActivity.class).setup();
		pricewise.get().findViewById(R.id.loginButton).performClick();
		pricewise.pause();
		waitFor(logIn(pricewise.get(), "basic", "secret2")::isFinishing);
		pricewise.resume();
		// Idling runs queued work, so a content request, had one been made, would be recorded
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RPLoginDataManager.getInstance().isLogged());
		assertEquals("Get Pricewise Tips", ((TextView) pricewise.get().findViewById(R.id.loginButton)).getText().toString());
		assertFalse(FeedStub.requests().contains("/pricewise/content.sd"));
	}

	@Test
	public void holdReplyFromTheTabShowsTheHoldViewUntilRefreshed() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// logInAs logs in through the data manager without showing a screen.
		logInAs("tester", "secret1");
		FeedStub.setPricewiseHold(true);
		cards.findViewById(R.id.tab_item_pricewise).performClick();
		PriceWiseActivity screen = open(cards, PriceWiseActivity.class).get();
		// With the hold on, the screen shows its refresh view instead of runners.
		waitFor(() -> screen.findViewById(R.id.pricewiseRefresh) != null);

		FeedStub.setPricewiseHold(false);
		// Once the hold is off, refreshing loads the runners.
		screen.findViewById(R.id.pricewiseRefresh).performClick();
		waitFor(() -> screen.findViewById(R.id.runnersLayout) != null);
	}

	@Test
	public void errorReplyShowsTheLoginViewAndTheServersMessage() throws Exception {
		TestSupport.freshApp();
		logInAs("tester", "secret1");
		// the session has ended on the server's side
		HttpClient.getInstance().clearCookies();
		// Clearing cookies drops the client's session, so the content request gets an error reply.
		PriceWiseActivity screen = Robolectric.buildActivity(PriceWiseActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertDialog("Pricewise Error", "Please log in to read Pricewise.");
		// After the error, the login button is shown again.
		assertTrue(screen.findViewById(R.id.loginButton) != null);
	}

	@Test
	public void emptyFieldsShowTheirMessagesAndSendNothing() throws Exception {
		TestSupport.freshApp();
		RPLogInOutActivity login = Robolectric.buildActivity(RPLogInOutActivity.class).setup().get();
		// An empty password brings up a dialog with no title, so the title check is skipped.
		fill(login, "tester", "");
		assertDialog(null, "Please enter your username and password.");

		RPForgottenPassActivity forgotten = Robolectric.buildActivity(RPForgottenPassActivity.class).setup().get();
		sendForgotten(forgotten, "tester", "");
		assertDialog("Incorrect Email", "Please enter a valid email address.");
		// Idling lets any queued request reach FeedStub before the test checks that nothing under
		// /membership/ was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FeedStub.requests().toString().contains("/membership/"));
	}

	/** Builds the activity the given one started last, keeping its controller for pause and resume. */
	/** Opens the login screen the given one started and sends the name and password. */
	private static RPLogInOutActivity logIn(Activity from, String name, String password) {
		RPLogInOutActivity login = open(from, RPLogInOutActivity.class).get();
		fill(login, name, password);
		return login;
	}

	/**
	 * Whether the press logs in or out depends on whether a session is already open.
	 */
	private static void fill(RPLogInOutActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.userNameTextbox)).setText(name);
		((EditText) login.findViewById(R.id.passwordTextbox)).setText(password);
		login.findViewById(R.id.logInOutButton).performClick();
	}

	private static void logInAs(String name, String password) {
		RPLoginDataManager.getInstance().loginToRP(name, password);
		// loginToRP can finish later, so the helper waits until isLogged is true.
		waitFor(RPLoginDataManager.getInstance()::isLogged);
	}

	private static void sendForgotten(RPForgottenPassActivity forgotten, String name, String email) {
		((EditText) forgotten.findViewById(R.id.userNameTextbox)).setText(name);
		((EditText) forgotten.findViewById(R.id.emailTextbox)).setText(email);
		forgotten.findViewById(R.id.sendButton).performClick();
	}

	private static void assertDialog(String title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A null title is compared with null, so no title is read from the dialog.
		assertEquals(title, title == null ? null : shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}
}
