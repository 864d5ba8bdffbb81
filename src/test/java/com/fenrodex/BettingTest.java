package com.fenrodex;

import static com.fenrodex.TestSupport.follow;
import static com.fenrodex.TestSupport.textOf;
import static com.fenrodex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.LogInOutActivity;
import com.fenrodex.data.betting.BettingDataManager;

/** The bookmaker account's jobs: log in and out, the bet slip, placing bets and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class BettingTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	@Test
	public void logInShowsTheBalanceSavesTheDetailsAndLogsInByItselfNextTime() throws Exception {
		ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
		account.get().findViewById(R.id.logIn).performClick();
		LogInOutActivity login = follow(account.get(), LogInOutActivity.class);
		((CheckBox) login.findViewById(R.id.toggleSaveUserName)).setChecked(true);
		submit(login, "punter", "stake4");
		waitFor(login::isFinishing);
		account.pause().resume();
		assertTrue(textOf(account.get().findViewById(R.id.whAccountLayout)), textOf(account.get().findViewById(R.id.whAccountLayout)).contains("punter | £ 100.00"));

		// the next start logs in from the saved details
		TestSupport.freshApp();
		AccountActivity next = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitFor(() -> next.findViewById(R.id.currentBalanceLabel) != null);
		assertEquals("£ 100.00", textOf(next.findViewById(R.id.currentBalanceLabel)));

		// log out: the name stays filled in, the password goes
		next.findViewById(R.id.logInOut).performClick();
		LogInOutActivity logout = follow(next, LogInOutActivity.class);
		logout.findViewById(R.id.logInOutButton).performClick();
		assertFalse(BettingDataManager.getInstance().isLogged());
		LogInOutActivity again = Robolectric.buildActivity(LogInOutActivity.class).setup().get();
		assertEquals("punter", textOf(again.findViewById(R.id.userNameTextbox)));
		assertEquals("", textOf(again.findViewById(R.id.passwordTextbox)));
	}

	@Test
	public void logInRefusesAnEmptyFieldAndUnknownDetails() throws Exception {
		LogInOutActivity login = Robolectric.buildActivity(LogInOutActivity.class).setup().get();
		submit(login, "punter", "");
		assertEquals(login.getString(R.string.loginErrorEmptyText), dialogMessage());
		submit(login, "punter", "wrong");
		waitFor(() -> login.findViewById(R.id.logInOutButton) != null);
		assertEquals(login.getString(R.string.loginErrorMessage), dialogMessage());
		assertEquals("punter", textOf(login.findViewById(R.id.userNameTextbox)));
		assertFalse(BettingDataManager.getInstance().isLogged());
	}

	private static void submit(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.userNameTextbox)).setText(name);
		((EditText) login.findViewById(R.id.passwordTextbox)).setText(password);
		login.findViewById(R.id.logInOutButton).performClick();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
