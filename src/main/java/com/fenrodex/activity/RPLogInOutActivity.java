/*
 * Shows a log-in/log-out form for an account held by the RPLoginDataManager singleton and reacts
 * to its authentication results. onResume registers the activity for GET_AUTHENTICATE_RP_ACCOUNT
 * events and invalidate removes it. Tapping the button with both fields filled swaps in the
 * loading screen and calls loginToRP. handleEvent then either stores or blanks the remembered user
 * name and finishes, or rebuilds the form and shows an error. The stored user name also acts as
 * the remember-me choice: an empty value means unchecked.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.betting.RPLoginDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;

public class RPLogInOutActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Obtained from getInstance, so the logged, login-in-progress and save-user-name flags read
	 * here belong to the manager and decide which layout is shown and what is stored.
	 */
	RPLoginDataManager rpAccountManager = RPLoginDataManager.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the title bar and chooses between the loading screen and the form.
		initHeader();
	}

	@Override
	public void handleEvent(DataEvent event) {
		// The event itself is not inspected; the outcome is read from the manager's logged flag.
		// On success the name to remember is saved before the activity closes.
		if (rpAccountManager.isLogged()) {
			// Same preferences name and key that initViews reads, so the value written here
			// decides the checkbox state the next time the form is built.
			String prefName = "RasingPostAppPrefs";
			SharedPreferences settings = getSharedPreferences(prefName, 0);
			SharedPreferences.Editor editor = settings.edit();
			if (rpAccountManager.isSaveUserName()) {
				editor.putString(getString(R.string.settingRPUserName), rpAccountManager.getLoggedUserName());
			} else {
				// Storing an empty string rather than removing the key is what initViews treats as
				// remember-me off.
				editor.putString(getString(R.string.settingRPUserName), "");
			}
			// commit writes synchronously, so the value is persisted before finish closes the
			// activity.
			editor.commit();
			finish();
		} else {
			// Failed login: the form replaces the loading screen again, the password is cleared
			// and the attempted name is restored so the user can retry.
			setContentView(R.layout.rp_log_in_out);
			initViews();
			EditText userPass = (EditText)findViewById(R.id.passwordTextbox);
			userPass.setText("");
			userPass.setEnabled(true);
			EditText userName = (EditText)findViewById(R.id.userNameTextbox);
			userName.setText(rpAccountManager.getTryLoginUserName());
			userName.setEnabled(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.loginError));
			builder.setMessage(getString(R.string.loginErrorMessage));
			builder.setNegativeButton(getString(R.string.dialogOkButton), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//Finish on OK while the loading screen is shown
						dialog.dismiss();
						// Finishes only if the loading layout is the current content when OK is
						// pressed; with the form shown, OK just dismisses.
						if (RPLogInOutActivity.this.contentView == R.layout.loading_screen ) {
							RPLogInOutActivity.this.finish();
						}
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * requestWindowFeature must come before setContentView and setFeatureInt after it, which is
	 * the order kept here.
	 */
	protected void initHeader() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// If a login is still running, the spinner is shown instead of the form; handleEvent,
		// hideLoading or loseConnection later replace it.
		if (rpAccountManager.isLoginInProgress()) {
			setContentView(R.layout.loading_screen);
			ImageView loading = (ImageView)findViewById(R.id.loading_image);
			loading.setVisibility(View.VISIBLE);
			ImageManager.showLoading(loading);

		} else {
			setContentView(R.layout.rp_log_in_out);
			initViews();
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);
		TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.logInOut));
	}
	
	/**
	 * Called each time the form layout is set, because setContentView creates fresh views with no
	 * listeners or state.
	 */
	public void initViews() {
		Button loginButton = (Button)findViewById(R.id.logInOutButton);
		if (rpAccountManager.isLogged()) {
			loginButton.setText(getString(R.string.logOutRPText));
		} else {
			loginButton.setText(getString(R.string.logInRPText));
		}
		loginButton.setOnClickListener(this);
				
		EditText userPass = (EditText)findViewById(R.id.passwordTextbox);
	    userPass.setOnKeyListener(this);
	    
		EditText userName = (EditText)findViewById(R.id.userNameTextbox);
		
	    String prefName = "RasingPostAppPrefs";
		SharedPreferences settings = getSharedPreferences(prefName, 0);
	    
	    CheckBox toggleSaveUserName = (CheckBox)findViewById(R.id.toggleSaveUserName);
	    // Worked case: a stored name of "" leaves the box unchecked and the field empty; any
	    // non-empty stored name fills the field and checks the box.
	    if (settings.getString(getString(R.string.settingRPUserName), "").equals("")) {
	    	toggleSaveUserName.setChecked(false);
	    	rpAccountManager.setSaveUserName(false);
	    } else {
	    	toggleSaveUserName.setChecked(true);
    		userName.setText(settings.getString(getString(R.string.settingRPUserName), ""));
	    	rpAccountManager.setSaveUserName(true);
	    }
	    toggleSaveUserName.setOnCheckedChangeListener(this);

	    // The listener is attached above, so each setChecked below that changes the box also calls
	    // setSaveUserName. The flag therefore ends false when logged in and otherwise keeps
	    // the choice read from the stored name.
	    if (rpAccountManager.isLogged()) {
	    	// Logged in: the name, password and checkbox are locked, and only the button, now
	    	// labelled log out, stays active.
	    	userName.setText(rpAccountManager.getLoggedUserName());
    		userName.setEnabled(false);
    		userName.setFocusable(false);
    		userPass.setEnabled(false);
    		userPass.setFocusable(false);
    		toggleSaveUserName.setEnabled(false);
    		toggleSaveUserName.setChecked(false);
        } else {
	    	userName.setEnabled(true);
    		userName.setFocusable(true);
    		userPass.setEnabled(true);
    		userPass.setFocusable(true);
    		toggleSaveUserName.setEnabled(true);
    		toggleSaveUserName.setChecked(rpAccountManager.isSaveUserName());
        }

	    TextView forgottenLink = (TextView) findViewById(R.id.forgottenLink);
    	if (rpAccountManager.isLogged()) {
    		forgottenLink.setVisibility(View.GONE);
        } else {
    		forgottenLink.setVisibility(View.VISIBLE);

    		// The span covers the whole string, so a tap anywhere on the text counts as the link.
    		String str = getString(R.string.forgottenRPPass);
    		ClickableSpan spanForgotten = new ClickableSpan() {
    		  @Override
    		  public void onClick(View widget) {
    			  AnalitycsManager.getInstance().trackClickEvent(RPLogInOutActivity.this, "show_rp_forgotten_password", "");
    			  showForgottenPassword();
    		  }
    		};
    		SpannableString spannableString = new SpannableString(str);	
    		spannableString.setSpan(spanForgotten, 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    		forgottenLink.setText(spannableString);
    		MovementMethod mMetod = forgottenLink.getMovementMethod();
    		// A ClickableSpan receives taps only under LinkMovementMethod, so one is installed
    		// unless it is already present or links are disabled on the view.
    		if ((mMetod == null || !(mMetod instanceof LinkMovementMethod)) && forgottenLink.getLinksClickable()) {
    			forgottenLink.setMovementMethod(LinkMovementMethod.getInstance());
    		}
    		forgottenLink.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {	    				
    				// When LinkMovementMethod is active the span has already handled the tap, so
    				// returning here keeps tracking and navigation from running twice.
    				if (((TextView) v).getMovementMethod() instanceof LinkMovementMethod) return;
    				AnalitycsManager.getInstance().trackClickEvent(RPLogInOutActivity.this, "show_rp_forgotten_password", "");
    				showForgottenPassword();
    			}
    		});
        }
	}
	
	protected void showForgottenPassword() {
		startActivity(new Intent(this, RPForgottenPassActivity.class));
	}
	
	protected void showHelpAndInfo() {
		startActivity(new Intent(this, HelpAndInfromationActivity.class));
	}
	
	@Override
	public void invalidate() {
		// Paired with addConsumer in onResume; stops event delivery to this activity.
		rpAccountManager.removeUIConsumer(this);
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		// Registered again on every resume, so a login result arriving while the activity is in
		// the foreground reaches handleEvent.
		rpAccountManager.addConsumer(this, DataEvent.GET_AUTHENTICATE_RP_ACCOUNT);
	}
	
	@Override
	public void hideLoading() {
		super.hideLoading();
		// Acts only while the loading screen is shown; the form is then restored and rewired
		// through initViews.
		if (contentView == R.layout.loading_screen ) {
			ImageView loading = (ImageView)findViewById(R.id.loading_image);
			loading.setVisibility(View.GONE);
			ImageManager.hideLoading(loading);

			setContentView(R.layout.rp_log_in_out);
			initViews();
		}
	}
	
	@Override
	public void loseConnection() {
		super.loseConnection();
		if (contentView == R.layout.loading_screen ) {
			ImageView loading = (ImageView)findViewById(R.id.loading_image);
			loading.setVisibility(View.GONE);
			ImageManager.hideLoading(loading);

			setContentView(R.layout.rp_log_in_out);
			initViews();
		}
		// Clears the in-progress flag so that a later initHeader shows the form rather than the
		// spinner.
		rpAccountManager.setLoginInProgress(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.logInOutButton) {
			if (rpAccountManager.isLogged()) {
				AnalitycsManager.getInstance().trackClickEvent(this, "logout", "");
				rpAccountManager.logout();
				finish();
			} else {
				AnalitycsManager.getInstance().trackClickEvent(this, "login", "");
				EditText userName = (EditText)findViewById(R.id.userNameTextbox);
				EditText userPass = (EditText)findViewById(R.id.passwordTextbox);
				
				// Both fields must be non-empty; otherwise a dialog is shown and no request
				// starts.
				if (userName.getText().length() != 0 && userPass.getText().length() != 0) {
					// The spinner replaces the form before the request starts. The typed values
					// are still read afterwards from the old EditText objects held in userName and
					// userPass.
					setContentView(R.layout.loading_screen);
					
					ImageView loading = (ImageView)findViewById(R.id.loading_image);
					loading.setVisibility(View.VISIBLE);
					ImageManager.showLoading(loading);

					rpAccountManager.loginToRP(userName.getText().toString(), userPass.getText().toString());
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setMessage(getString(R.string.loginErrorEmptyText))
						.setNegativeButton(getString(R.string.dialogOkButton), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();	
				}
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter in the password field hides the soft keyboard. Returning false leaves the key to
		// the field's default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER && v.getId() == R.id.passwordTextbox) {
			InputMethodManager imm = (InputMethodManager)getSystemService(
		      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		 }
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       // Mirrors the checkbox into the manager; handleEvent reads this flag after a successful
       // login to decide what to store.
       if (isChecked) {
    	   rpAccountManager.setSaveUserName(true);
       } else {
    	   rpAccountManager.setSaveUserName(false);
       }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
