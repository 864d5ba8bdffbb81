/*
 * Drives the account screens through Robolectric. Each test starts from TestSupport.freshApp and
 * logs in where a bookmaker account is needed. It then taps a row on a newly built AccountActivity
 * and follows the started intent to the screen under test. Since replies arrive asynchronously,
 * each check first waits with waitFor for the expected view or dialog, then reads its text with
 * textOf. The tests depend on the data each login returns: one account has one open bet, two once
 * the period is widened, a card ending 4921 and a £100.00 balance; the other has no bets and no
 * card.
 */
package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.OpenBetsActivity;
import com.fenrodex.activity.OpenBetsDetailActivity;
import com.fenrodex.activity.SelfTestActivity;
import com.fenrodex.activity.TopUpActivity;
import com.fenrodex.stubs.BookmakerStub;

/** The bookmaker account's open bets, top up and the self-test's bookmaker check. */
@RunWith(RobolectricTestRunner.class)
public class AccountBetsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so each starts from the state freshApp sets up rather than from
		// an earlier test's login.
		TestSupport.freshApp();
	}

	@Test
	public void openBetsListNewestFirstMoreWidensThePeriodAndARowOpensTheBet() {
		TestSupport.logIn("punter", "stake4");
		OpenBetsActivity bets = open(R.id.viewOpenBets, OpenBetsActivity.class);
		// The list is looked up only after the wait, because the view is not there until the reply
		// arrives.
		waitFor(() -> bets.findViewById(R.id.mainScrollView) != null);
		ViewGroup rows = (ViewGroup) bets.findViewById(R.id.mainScrollView);
		assertEquals("Open Bets (1)", textOf(bets.findViewById(R.id.titleLabel)));
		assertTrue(textOf(rows), textOf(rows).contains("@ 6/1 | 1:40 Larkhill Downs | £4.00 Each Way"));

		// More widens the period, so the title count goes from 1 to 2 and the list is read anew.
		bets.findViewById(R.id.moreButton).performClick();
		waitFor(() -> bets.findViewById(R.id.mainScrollView) != null);
		ViewGroup more = (ViewGroup) bets.findViewById(R.id.mainScrollView);
		assertEquals("Open Bets (2)", textOf(bets.findViewById(R.id.titleLabel)));
		assertTrue(textOf(more), textOf(more).matches(".*6/1.*£ 2.00 Accumulator - Win.*"));

		// Each tap starts a detail screen that follow picks up; child 0 opens the each-way single,
		// child 2 the two-leg accumulator.
		more.getChildAt(0).performClick();
		OpenBetsDetailActivity single = follow(bets, OpenBetsDetailActivity.class);
		assertTrue(textOf(single.findViewById(android.R.id.content)),
				textOf(single.findViewById(android.R.id.content)).contains("Kettle Point | 1:40 Larkhill Downs | 6/1 | £ 4.00 | Each Way | £ 8.00 | £ 38.00"));
		more.getChildAt(2).performClick();
		OpenBetsDetailActivity multiple = follow(bets, OpenBetsDetailActivity.class);
		assertTrue(textOf(multiple.findViewById(R.id.selections)), textOf(multiple.findViewById(R.id.selections))
				.equals("Salt Marsh King | 1:40 Larkhill Downs | 3/1 | Marsh Harrier | 2:35 Ashcombe Park (IRE) | 11/8"));
	}

	@Test
	public void anAccountWithoutBetsOrCardShowsTheNoBetsAndNoCardViews() {
		TestSupport.logIn("newbie", "stake5");
		OpenBetsActivity bets = open(R.id.viewOpenBets, OpenBetsActivity.class);
		waitFor(() -> bets.findViewById(R.id.visitSite) != null);
		assertEquals("Open Bets (0)", textOf(bets.findViewById(R.id.titleLabel)));

		TopUpActivity topUp = open(R.id.topUp, TopUpActivity.class);
		waitFor(() -> topUp.findViewById(R.id.mobileLink) != null);
		assertEquals(topUp.getString(R.string.noCardRegistered), textOf(topUp.findViewById(R.id.titleLabel)));
	}

	@Test
	public void topUpShowsTheCardChecksTheFormAndADepositRaisesTheBalance() {
		TestSupport.logIn("punter", "stake4");
		TopUpActivity topUp = open(R.id.topUp, TopUpActivity.class);
		TestSupport.locate(topUp);
		waitFor(() -> topUp.findViewById(R.id.depositButton) != null);
		assertEquals("************4921", textOf(topUp.findViewById(R.id.currentMethod)));
		assertEquals("£ 100.00", textOf(topUp.findViewById(R.id.currentBalance)));

		// The checks run in order, each stopping before the next: empty amount, then empty CV2,
		// then a CV2 not of three digits. Only the fourth call passes all three, and its amount of
		// 2 gets the message about the £5.00 minimum.
		assertEquals(topUp.getString(R.string.depositFieldEmpty), deposit(topUp, "", ""));
		assertEquals(topUp.getString(R.string.cv2FieldEmpty), deposit(topUp, "20", ""));
		assertEquals(topUp.getString(R.string.cv2ThreeDigits), deposit(topUp, "20", "12"));
		assertEquals("The amount is too small. The minimum top up is £5.00.", deposit(topUp, "2", "123"));
		// Dismissing that dialog with its negative button returns to the form with the rejected
		// amount still in the box.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> topUp.findViewById(R.id.depositTextBox) != null);
		assertEquals("2", textOf(topUp.findViewById(R.id.depositTextBox)));

		assertEquals(topUp.getString(R.string.topUpSuccess), deposit(topUp, "20", "123"));
		// A £20 deposit on the £100.00 balance gives £120.00.
		assertEquals("£ 120.00", textOf(topUp.findViewById(R.id.currentBalance)));
	}

	@Test
	public void selfTestShowsTheBookmakerCheckOkWithTheStandInUpAndTheCrossWhenDown() {
		assertEquals(R.drawable.ok, bookmakerCheck());
		BookmakerStub.stop();
		// With BookmakerStub stopped, the same check ends on red_cross instead of ok.
		assertEquals(R.drawable.red_cross, bookmakerCheck());
	}

	/** Taps the row on a fresh account screen and follows it to the screen it starts. */
	private static <T extends Activity> T open(int row, Class<T> type) {
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		account.findViewById(row).performClick();
		return follow(account, type);
	}

	/** Fills in the form, taps deposit and returns the message then shown, once the reply is in. */
	private static String deposit(Activity topUp, String amount, String cv2) {
		// The dialog shown before the tap is kept so the wait ends only on a new one; otherwise an
		// earlier step's dialog would end it at once and its message would be returned.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) topUp.findViewById(R.id.depositTextBox)).setText(amount);
		((EditText) topUp.findViewById(R.id.cv2TextBox)).setText(cv2);
		topUp.findViewById(R.id.depositButton).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return message();
	}

	private static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The bookmaker check's image on the self-test screen, opened from the account screen's version label. */
	private static int bookmakerCheck() {
		SelfTestActivity test = open(R.id.appVerLabel, SelfTestActivity.class);
		ImageView image = (ImageView) test.findViewById(R.id.imageWHTest);
		// The check first shows the progress drawable, so the wait lasts until another drawable
		// replaces it.
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.progress);
		assertNotNull(image.getDrawable());
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
