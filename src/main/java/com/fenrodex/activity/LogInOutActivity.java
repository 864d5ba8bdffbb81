package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.data.AccountDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.data.betting.IBettingListener;
import com.fenrodex.googleanalytics.AnalitycsManager;

/**
 * Login and logout screen for the betting account held by BettingDataManager. The outcome of a
 * login arrives through handleBettingEvent; on success the saved credentials are written and the
 * screen closes.
 */
public class LogInOutActivity extends BaseActivity implements IBettingListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	BettingDataManager betManager = BettingDataManager.getInstance();
	AccountDataManager accountManager = AccountDataManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title is requested before setContentView and installed after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.log_in_out);
		initViews();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);
		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.logInOut));
	}

	/**
	 * Runs after every setContentView of the form, since the swap creates new views.
	 */
	public void initViews() {
		Button loginButton = (Button) findViewById(R.id.logInOutButton);
		EditText userName = (EditText) findViewById(R.id.userNameTextbox);
		EditText userPass = (EditText) findViewById(R.id.passwordTextbox);
		CheckBox toggleSaveUserName = (CheckBox) findViewById(R.id.toggleSaveUserName);
		TextView forgottenLink = (TextView) findViewById(R.id.forgottenLink);

		SharedPreferences settings = getSharedPreferences("RasingPostAppPrefs", 0);
		String savedName = settings.getString(getString(R.string.settingUserName), "");
		// An empty stored name means the user chose not to be remembered.
		accountManager.setSaveUserName(!savedName.equals(""));
		toggleSaveUserName.setChecked(!savedName.equals(""));
		toggleSaveUserName.setOnCheckedChangeListener(this);

		if (betManager.isLogged()) {
			loginButton.setText(getString(R.string.logoutButtonText));
			userName.setText(betManager.getUserLogin());
			userName.setEnabled(false);
			userPass.setEnabled(false);
			toggleSaveUserName.setEnabled(false);
			forgottenLink.setVisibility(View.GONE);
		} else {
			loginButton.setText(getString(R.string.loginButtonText));
			userName.setText(savedName);
			forgottenLink.setVisibility(View.VISIBLE);
			forgottenLink.setOnClickListener(this);
		}
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.forgottenLink) {
			AnalitycsManager.getInstance().trackClickEvent(this, "show_forgotten_password", "");
			accountManager.setForgotten(true);
			accountManager.setRegister(false);
			startActivity(new Intent(this, RegisterForgottenWithdrawActivity.class));
		} else if (v.getId() == R.id.logInOutButton) {
			if (betManager.isLogged()) {
				AnalitycsManager.getInstance().trackClickEvent(this, "logout", "");
				betManager.logout();
				// The saved name stays, the password goes, so no auto-login follows.
				SharedPreferences.Editor editor = getSharedPreferences("RasingPostAppPrefs", 0).edit();
				editor.putString(getString(R.string.settingUserPass), "");
				editor.commit();
				finish();
			} else {
				AnalitycsManager.getInstance().trackClickEvent(this, "login", "");
				String name = ((EditText) findViewById(R.id.userNameTextbox)).getText().toString();
				String pass = ((EditText) findViewById(R.id.passwordTextbox)).getText().toString();

				// Both fields must be filled; otherwise only a dialog is shown.
				if (name.length() != 0 && pass.length() != 0) {
					setContentView(R.layout.loading_screen);
					ImageView loading = (ImageView) findViewById(R.id.loading_image);
					loading.setVisibility(View.VISIBLE);
					ImageManager.showLoading(loading);

					// Kept so that the form can be refilled if the login fails.
					betManager.setTypedLogin(name);
					betManager.doLogin(name, pass, this);
				} else {
					showMessage(null, getString(R.string.loginErrorEmptyText));
				}
			}
		}
	}

	/**
	 * Login ends here. A null message with code 0 is success; anything else is an error message
	 * (a failed balance call after the login also comes as code 0, but with its message).
	 */
	@Override
	public void handleBettingEvent(int eventType, Object responseObject, int responseCode) {
		if (responseCode == 0 && responseObject == null) {
			SharedPreferences.Editor editor = getSharedPreferences("RasingPostAppPrefs", 0).edit();
			if (accountManager.isSaveUserName()) {
				editor.putString(getString(R.string.settingUserName), betManager.getUserLogin());
				editor.putString(getString(R.string.settingUserPass), betManager.getUserPassword());
			} else {
				editor.putString(getString(R.string.settingUserName), "");
				editor.putString(getString(R.string.settingUserPass), "");
			}
			editor.commit();
			finish();
		} else {
			showForm();
			showMessage(getString(R.string.loginError), responseObject.toString());
		}
	}

	/**
	 * Replaces the loading screen with the form, refilled with the name just tried. The new
	 * password box is empty.
	 */
	private void showForm() {
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.GONE);

			setContentView(R.layout.log_in_out);
			initViews();
			if (!betManager.isLogged()) {
				((EditText) findViewById(R.id.userNameTextbox)).setText(betManager.getTypedLogin());
			}
		}
	}

	private void showMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.dialogOkButton),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		accountManager.setSaveUserName(isChecked);
	}

	/**
	 * Nothing is cancelled on pause, so a login under way still reaches handleBettingEvent.
	 */
	@Override
	public void invalidate() {

	}

	@Override
	public void hideLoading() {
		super.hideLoading();
		showForm();
	}

	@Override
	public void loseConnection() {
		super.loseConnection();
		showForm();
	}

}
