/*
 * Drives the app under Robolectric from the launched card list into one race card, its predictor,
 * the Pricewise runners, the account settings and the self-test. Each test changes prices, status,
 * commentary or connection behaviour through PushStub's static setters and waits for the screen to
 * follow. Most checks read the screen back as one string from texts, which walks the whole view
 * tree for an id and joins what it finds in tree order, so "3/1 9/4 6/1 12/1" lists the price
 * buttons top to bottom. buttons and background use the same walk, so runner index 0 is the first
 * price button.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.open;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.PredictorActivity;
import com.fenrodex.activity.PriceWiseActivity;
import com.fenrodex.activity.RPLogInOutActivity;
import com.fenrodex.activity.SelfTestActivity;
import com.fenrodex.stubs.PushStub;
import com.fenrodex.stubs.StubData;

/**
 * Live prices, price history, race status and commentary through the app's push client, against
 * the push stand-in, on the card of the 1:40 at Larkhill Downs (runners 60013 to 60016 at 3/1,
 * 9/4, 6/1 and 12/1), its predictor and the Pricewise runners.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePricesTest {

	@Test
	public void cardShowsTheStandInsPricesAndFlagsEachChangeUpOrDown() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// Setting the price before the card opens means the card's first load already carries 14/1
		// for 60016, so it is not treated as a change.
		PushStub.setPrice("60016", 14, 1);
		Activity card = openCard(cards).get();
		await("3/1 9/4 6/1 14/1", () -> texts(card, R.id.rpPriceButton));

		PushStub.setPrice("60013", 7, 2);
		await("7/2 9/4 6/1 14/1", () -> texts(card, R.id.rpPriceButton));
		// 3/1 to 7/2 lengthens the price (3.0 to 3.5), and the test expects the blue highlight for
		// a rise.
		assertEquals(R.drawable.rp_btn_black_higlited_blue, background(card, 0));
		// Advancing the main looper's clock by 500 ms runs work due in that time; the test expects
		// the highlight to be back to plain black by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.rp_btn_black, background(card, 0));

		// 7/2 to 5/2 shortens the price (3.5 to 2.5), so the highlight expected is red.
		PushStub.setPrice("60013", 5, 2);
		await("5/2 9/4 6/1 14/1", () -> texts(card, R.id.rpPriceButton));
		assertEquals(R.drawable.rp_btn_black_higlited_red, background(card, 0));
	}

	@Test
	public void priceHistoryShowsTheRunnersLastThreePrices() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// Two changes before the card opens give 60013 the history 3/1, 7/2, 4/1, joined by " › "
		// in its cardText1, while the other runners show only one price.
		PushStub.setPrice("60013", 7, 2);
		PushStub.setPrice("60013", 4, 1);
		Activity card = openCard(cards).get();
		await("3/1 › 7/2 › 4/1 9/4 6/1 12/1", () -> texts(card, R.id.cardText1));

		// A fourth price drops the oldest: 3/1 goes and 9/2 is added, so no more than three prices
		// show.
		PushStub.setPrice("60013", 9, 2);
		await("7/2 › 4/1 › 9/2 9/4 6/1 12/1", () -> texts(card, R.id.cardText1));
	}

	@Test
	public void cardHeaderShowsTheRaceStatus() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		PushStub.setStatus("2003", "C");
		Activity card = openCard(cards).get();
		waitFor(() -> card.findViewById(R.id.raceTitleButton).getVisibility() == View.VISIBLE);
		// The status line is expected on the title button only after it has been tapped three
		// times.
		for (int i = 0; i < 3; i++) {
			card.findViewById(R.id.raceTitleButton).performClick();
		}
		await("Race status: At the post", () -> textOf(card.findViewById(R.id.raceTitleButton)));

		PushStub.setStatus("2003", "O");
		await("Race status: Race off", () -> textOf(card.findViewById(R.id.raceTitleButton)));
	}

	@Test
	public void commentaryTabShowsEachLineAndTheLatestResults() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		PushStub.addCommentary("2003", "Going down");
		Activity card = openCard(cards).get();
		waitFor(() -> card.findViewById(R.id.commentsButton).getVisibility() == View.VISIBLE);
		card.findViewById(R.id.commentsButton).performClick();
		// The whole scroll view is read, so the expected text starts with the header and tab
		// captions before any commentary.
		Supplier<String> lines = () -> textOf(card.findViewById(R.id.mainScrollView));
		String top = "1:40 | Card | Form | Tips | Live | Commentary | This race has not started yet. | ";
		await(top + "Going down", lines);

		PushStub.addCommentary("2003", "They are off");
		await(top + "Going down | They are off", lines);
		PushStub.setResult("2003", "1st Salt Marsh King");
		await(top + "Going down | They are off | 1st Salt Marsh King", lines);
		// A later result replaces the earlier one instead of adding a line, so only the latest
		// placings show.
		PushStub.setResult("2003", "1st Salt Marsh King 2nd Kettle Point");
		await(top + "Going down | They are off | 1st Salt Marsh King 2nd Kettle Point", lines);
	}

	@Test
	public void predictorPricesFollowTheStandIn() throws Exception {
		ActivityController<CardDetailActivity> card = openCard(AppLauncher.launch());
		waitFor(() -> card.get().findViewById(R.id.predictorButon).getVisibility() == View.VISIBLE);
		card.get().findViewById(R.id.predictorButon).performClick();
		// Pausing the card's controller takes it out of the foreground before the predictor it
		// started is built.
		card.pause();
		PredictorActivity predictor = open(card.get(), PredictorActivity.class).get();
		await("3/1 9/4 6/1 12/1", () -> texts(predictor, R.id.rpPriceButton));

		// 9/4 to 2/1 shortens runner 60014's price, so its button at index 1 turns red.
		PushStub.setPrice("60014", 2, 1);
		await("3/1 2/1 6/1 12/1", () -> texts(predictor, R.id.rpPriceButton));
		assertEquals(R.drawable.rp_btn_black_higlited_red, background(predictor, 1));
	}

	@Test
	public void pricewiseRunnersPricesFollowTheStandIn() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// Pricewise shows runners only after login, so the test logs in and resumes the Pricewise
		// controller once the login screen finishes.
		cards.findViewById(R.id.tab_item_pricewise).performClick();
		ActivityController<PriceWiseActivity> pricewise = open(cards, PriceWiseActivity.class);
		pricewise.get().findViewById(R.id.loginButton).performClick();
		pricewise.pause();
		RPLogInOutActivity login = open(pricewise.get(), RPLogInOutActivity.class).get();
		((EditText) login.findViewById(R.id.userNameTextbox)).setText("tester");
		((EditText) login.findViewById(R.id.passwordTextbox)).setText("secret1");
		login.findViewById(R.id.logInOutButton).performClick();
		waitFor(login::isFinishing);
		pricewise.resume();
		Activity screen = pricewise.get();
		await("9/4 6/1", () -> texts(screen, R.id.rpPriceButton));

		// 60021 is the runner on the second button; 6/1 to 13/2 lengthens its price, so it turns
		// blue.
		PushStub.setPrice("60021", 13, 2);
		await("9/4 13/2", () -> texts(screen, R.id.rpPriceButton));
		assertEquals(R.drawable.rp_btn_black_higlited_blue, background(screen, 1));
	}

	@Test
	public void decimalOddsChosenInTheAccountSettingsShowOnTheCard() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		cards.findViewById(R.id.tab_item_account).performClick();
		AccountActivity account = open(cards, AccountActivity.class).get();
		// Item 1 of the odds dialog gives decimal odds, shown as the fraction plus one: 3/1
		// becomes 3+1 = 4.00 and 9/4 becomes 2.25+1 = 3.25.
		account.findViewById(R.id.rpOddsDisplay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity card = openCard(cards).get();
		await("4.00 3.25 7.00 13.00", () -> texts(card, R.id.rpPriceButton));

		PushStub.setPrice("60013", 7, 2);
		// 7/2 is 3.5, plus one gives 4.50.
		await("4.50 3.25 7.00 13.00", () -> texts(card, R.id.rpPriceButton));
	}

	@Test
	public void leavingTheCardUnsubscribesAndClosesTheConnection() throws Exception {
		ActivityController<CardDetailActivity> card = openCard(AppLauncher.launch());
		await("3/1 9/4 6/1 12/1", () -> texts(card.get(), R.id.rpPriceButton));
		// Back and pause take the card away; the close is awaited first so the log is compared
		// only once it is complete.
		card.get().onBackPressed();
		card.pause();
		waitFor(() -> PushStub.received().contains("close"));
		// The topic path combines the race's topic date, course and time; prices, price history,
		// general status and commentary are each subscribed under it.
		String topic = "HORSES/" + StubData.get().race("2003").topicDate() + "/LARKHILL_DOWNS/1340";
		List<String> topics = Arrays.asList("AGG_GENERAL/" + topic + "/WIN/OUT_ALL/WH_OXI/PRC", "AGG_GENERAL/" + topic + "/WIN/OUT_ALL/WH_OXI/PRC_HIST",
				"GENERAL/" + topic, "COMMENTARY/" + topic);
		List<String> expected = new ArrayList<String>();
		topics.forEach(t -> expected.add("subscribe " + t));
		topics.forEach(t -> expected.add("unsubscribe " + t));
		expected.add("close");
		// Comparing whole lists checks the order as well: four subscribes, the same four
		// unsubscribes in that order, then one close, and nothing else.
		assertEquals(expected, PushStub.received());
	}

	@Test
	public void selfTestShowsThePushCheckOkOnlyWhileTheStandInAnswers() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// Each call opens a new self-test from the account tab, so every check reflects PushStub's
		// state at that moment.
		assertEquals(R.drawable.ok, selfTestPushCheck(cards));
		PushStub.setRefused(true);
		assertEquals(R.drawable.red_cross, selfTestPushCheck(cards));
		// Once PushStub is stopped, the check is expected to fail just as it does for a refused
		// handshake.
		PushStub.stop();
		assertEquals(R.drawable.red_cross, selfTestPushCheck(cards));
	}

	@Test
	public void refusedHandshakeLeavesTheCardWithoutPrices() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		PushStub.setRefused(true);
		Activity card = openCard(cards).get();
		waitFor(() -> card.findViewById(R.id.raceTitleButton).getVisibility() == View.VISIBLE);
		// An empty received log shows that nothing was subscribed after the refused handshake, and
		// no price text shows.
		assertEquals("", texts(card, R.id.rpPriceButton));
		assertEquals(Arrays.asList(), PushStub.received());
	}

	@Test
	public void compressedLoadsAndDeltasAreDecoded() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		// Compression is switched on before the card opens, so both the first load and the later
		// change for 60016 arrive compressed.
		PushStub.setCompressed(true);
		Activity card = openCard(cards).get();
		await("3/1 9/4 6/1 12/1", () -> texts(card, R.id.rpPriceButton));
		PushStub.setPrice("60016", 10, 1);
		await("3/1 9/4 6/1 10/1", () -> texts(card, R.id.rpPriceButton));
	}

	@Test
	public void suspendedRunnerShowsADashAndANonRunnerNoPrice() throws Exception {
		CardListActivity cards = AppLauncher.launch();
		PushStub.setSuspended("60014", true);
		Activity card = openCard(cards).get();
		// A suspended runner's button shows an em dash and is disabled.
		await("3/1 — 6/1 12/1", () -> texts(card, R.id.rpPriceButton));
		assertFalse(buttons(card).get(1).isEnabled());
		// Its cardText1 entry is empty, which leaves two spaces between 3/1 and 6/1.
		assertEquals("3/1  6/1 12/1", texts(card, R.id.cardText1));

		// A non-runner's button is hidden; texts adds "" for it, which gives the double space in
		// the next expectation.
		PushStub.setNonRunner("60015", true);
		await("3/1 —  12/1", () -> texts(card, R.id.rpPriceButton));
		assertFalse(buttons(card).get(2).isEnabled());
		// Lifting the suspension brings back 9/4 while the non-runner stays blank.
		PushStub.setSuspended("60014", false);
		await("3/1 9/4  12/1", () -> texts(card, R.id.rpPriceButton));
	}

	/** Taps the race's row on the card list and opens its card. */
	private static ActivityController<CardDetailActivity> openCard(CardListActivity cards) {
		ListView list = (ListView) cards.findViewById(R.id.cardListView);
		int row = 0;
		// Rows are built through the adapter one by one until one contains the race title, so the
		// race's position in the list does not matter.
		while (!textOf(list.getAdapter().getView(row, null, list)).contains("Winter Handicap Hurdle")) {
			row++;
		}
		// performItemClick at that position acts as a tap on the row, which starts the card
		// activity that open then builds.
		list.performItemClick(null, row, row);
		// The controller is returned so callers can pause and resume the card.
		return open(cards, CardDetailActivity.class);
	}

	/** Opens the self-test from the account screen and waits for its push check. */
	private static int selfTestPushCheck(CardListActivity cards) {
		cards.findViewById(R.id.tab_item_account).performClick();
		AccountActivity account = open(cards, AccountActivity.class).get();
		account.findViewById(R.id.appVerLabel).performClick();
		ImageView check = (ImageView) open(account, SelfTestActivity.class).get().findViewById(R.id.imageDiffTest);
		// The check animates while it runs; waiting for the animation to clear means the final
		// image is in place.
		waitFor(() -> check.getAnimation() == null);
		// getCreatedFromResId gives the drawable resource the image was loaded from, compared with
		// the ok or red_cross ids.
		return shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	/** Waits until the screen shows the expected text, and fails showing what it shows instead. */
	private static void await(String expected, Supplier<String> shown) {
		try {
			waitFor(() -> expected.equals(shown.get()));
		} catch (AssertionError e) {
			// Repeating the comparison with assertEquals turns waitFor's timeout error into one
			// that shows the expected and actual text.
			assertEquals(expected, shown.get());
		}
	}

	/** The texts of the screen's views with this id, in screen order, joined by " ". */
	private static String texts(Activity screen, int id) {
		List<String> texts = new ArrayList<String>();
		for (View view : views(screen.getWindow().getDecorView(), id, new ArrayList<View>())) {
			// Hidden views add "" rather than being skipped, so each position stays in place; for
			// example "3/1 —  12/1" has two spaces where the hidden button sits.
			texts.add(view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "");
		}
		// trim removes gaps only at the ends, so hidden views there leave no trace.
		return String.join(" ", texts).trim();
	}

	private static List<View> buttons(Activity screen) {
		return views(screen.getWindow().getDecorView(), R.id.rpPriceButton, new ArrayList<View>());
	}

	private static int background(Activity screen, int runner) {
		// Backgrounds are compared by the resource id they were created from, so each highlight
		// state is a drawable id.
		return shadowOf(buttons(screen).get(runner).getBackground()).getCreatedFromResId();
	}

	private static List<View> views(View view, int id, List<View> found) {
		// A view is added before its children, a pre-order walk, so the list follows layout order.
		if (view.getId() == id) {
			found.add(view);
		}
		// The loop runs only for ViewGroups; other views end the recursion.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), id, found);
		}
		return found;
	}
}
