/*
 * Builds the account and settings screen, sometimes behind a loading screen while a login with
 * stored credentials runs. onCreate requests the custom title and calls initHeader, which either
 * starts that login with this activity as the IBettingListener or shows the main layout at once.
 * handleBettingEvent replaces the loading screen with the main layout when the result arrives.
 * initWHAccountSection fills the betting account area with a logged-in or logged-out section.
 * initViews wires the radio, stored data, RP login and card display settings, and each card
 * display choice is written both to CardDataManager and to the same SharedPreferences file.
 * onResume runs both builders again so the screen reflects changes made elsewhere.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.AccountDataManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardDataManager.RunnerOrder;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.RadioDataManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.data.betting.IBettingListener;
import com.fenrodex.data.betting.RPLoginDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.Constants;
import com.fenrodex.util.GlobalUtil;

/**
 * AccountActivity activity.
 */
public class AccountActivity extends BaseActivity implements IBettingListener {

	/** The radio manager. */
	RadioDataManager radioManager = RadioDataManager.getInstance();
	/** The sql manager. */
	SQLDataManager sqlManager = SQLDataManager.getInstance();
	/** The rp login manager. */
	RPLoginDataManager rpLoginManager = RPLoginDataManager.getInstance();

	/* (non-Javadoc)
	 * @see com.fenrodex.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Card preferences are loaded at most once, guarded by isPrefsLoaded, before initViews
		// reads runner order, form lines, horse comments and odds from this manager.
		super.onCreate(savedInstanceState);
		CardDataManager manager = CardDataManager.getInstance();
		if (!manager.isPrefsLoaded())
			manager.loadPreferences();

		// The custom title must be requested before initHeader calls setContentView, because
		// Android rejects window feature requests once content is set; initHeader fills that title
		// afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		initHeader();
		// The radio manager gets this activity as context; handleEvent starts playback when a
		// GET_RADIO_DATA event arrives.
		radioManager.setContext(this);
	}

	/**
	 * Show loading view.
	 */
	private void showLoadingView() {
		// Replaces the whole content, so the main layout's views are gone until handleBettingEvent
		// sets account_main again.
		setContentView(R.layout.loading_screen);

		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		ImageManager.showLoading(loading);
	}

	/**
	 * Show/hide radio loading state.
	 * 
	 * @param show
	 *            the show
	 */
	public void loadingRadio(final boolean show) {
		ImageView radioButton = (ImageView) findViewById(R.id.radioButton);

		// While loading, the button shows the loading animation; otherwise the animation stops and
		// the icon follows isPlaying: pause while playing, play when stopped.
		if (show) {
			ImageManager.showLoading(radioButton);
		} else {
			ImageManager.hideLoading(radioButton);

			if (radioManager.isPlaying())
				radioButton.setImageResource(R.drawable.wh_radio_pause);
			else
				radioButton.setImageResource(R.drawable.wh_radio_play);
		}
	}

	/**
	 * Hide loading view.
	 */
	private void hideLoadingView() {
		// Stops the animation, then makes the image invisible; callers set account_main right
		// after, which replaces this layout.
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		ImageManager.hideLoading(loading);
		loading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Handle event.
	 * 
	 * @param event
	 *            the event
	 */
	public void handleEvent(final DataEvent event) {
		// Base handling runs first; this override only adds playback start for GET_RADIO_DATA,
		// which pairs with the loadStreamUrl call made when the radio row is tapped while not
		// playing.
		super.handleEvent(event);

		// radio stream url loaded
		if (event.getType() == DataEvent.GET_RADIO_DATA)
			radioManager.startRadio();
	}

	/**
	 * Init controls and header.
	 */
	protected void initHeader() {
		// Stored user name and password come from this preferences file, and initViews writes its
		// settings to the same file name.
		String prefName = "RasingPostAppPrefs";
		SharedPreferences settings = getSharedPreferences(prefName, 0);
		BettingDataManager manager = BettingDataManager.getInstance();
		// Auto-login runs only when both stored values are non-empty and no login has been tried
		// yet. The flag lives in the BettingDataManager singleton and is set before doLogin, so
		// later visits to this screen, even after a failed login, go straight to the main layout.
		if((!settings.getString(getString(R.string.settingUserName), "").equals("") && !settings.getString(getString(R.string.settingUserPass), "").equals("")) && !manager.isTryedLogin()){
			showLoadingView();
			manager.setTryedLogin(true);
			// The result is delivered to handleBettingEvent, which replaces the loading screen;
			// the account sections are not built until then.
			manager.doLogin(settings.getString(getString(R.string.settingUserName), ""), settings.getString(getString(R.string.settingUserPass), ""), this);
		} else {
			// No login needed: the main layout and both sections are built straight away.
			setContentView(R.layout.account_main);
			initWHAccountSection();
			initViews();
		}
		// Runs on both branches, after setContentView, to fill the custom title requested in
		// onCreate.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.account_header);
	}

	
	/**
	 * Show login page.
	 */
	protected void showLoginPage() {
		startActivity(new Intent(this, LogInOutActivity.class));
	}
	
	/**
	 * Show top up page.
	 */
	protected void showTopUpPage(){
		// The flag is reset on the shared BettingDataManager before TopUpActivity starts, so it
		// reads false for a top-up opened from this screen.
		BettingDataManager.getInstance().setTopUpFromBetSlip(false);
		startActivity(new Intent(this, TopUpActivity.class));
	}
	
	/**
	 * Show open bets page.
	 */
	protected void showOpenBetsPage(){
		startActivity(new Intent(this, OpenBetsActivity.class));
	}
	
	/**
	 * Show withdraw page.
	 */
	protected void showWithdraw(){
		AccountDataManager manager = AccountDataManager.getInstance();
		// RegisterForgottenWithdrawActivity is driven by these two flags on the shared
		// AccountDataManager, set before the start; both false is the combination used for
		// withdraw.
		manager.setForgotten(false);
		manager.setRegister(false);
		startActivity(new Intent(this, RegisterForgottenWithdrawActivity.class));
	}
	
	
	/**
	 * Show register page.
	 */
	protected void showRegister(){
		AccountDataManager manager = AccountDataManager.getInstance();
		manager.setForgotten(false);
		// Same target as withdraw, but register is true and forgotten false.
		manager.setRegister(true);
		startActivity(new Intent(this, RegisterForgottenWithdrawActivity.class));
	}
	
	/**
	 * Show terms an conditions page.
	 */
	protected void showTermsAndConditions(){
		String uriStr = "http://support.example/cgi-bin/support_lang.cfg/php/enduser/std_adp.php?p_faqid=6719";
		// Opens the page in whichever app handles ACTION_VIEW for this URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
		startActivity(intent);
	}
	
	/**
	 * Init betting account section.
	 */
	protected void initWHAccountSection() {
		// The holder may be absent from the current content, and then nothing is built.
		LinearLayout whAccountLayout = (LinearLayout) findViewById(R.id.whAccountLayout);
		if (whAccountLayout != null) {
			// Emptied first because this method runs again on every resume and after login;
			// without it, sections would stack up.
			whAccountLayout.removeAllViewsInLayout();

			BettingDataManager manager = BettingDataManager.getInstance();
			// The login state of the shared BettingDataManager decides which section is inflated.
			if (manager.isLogged()) {
				// Inflated without a parent, so layout params are set by hand, full width and
				// wrapped height, before adding.
				View loginSection = View.inflate(this,
						R.layout.account_logged_in_section, null);
				loginSection.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				whAccountLayout.addView(loginSection);
				loginSection.requestFocus();
				
				// Views are found through the activity after addView, so these ids resolve inside
				// the section just added.
				TextView termsAndCon = (TextView) findViewById(R.id.termpAndConIn);
				termsAndCon.setText(Html.fromHtml(getString(R.string.tc)));
				termsAndCon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Like most handlers on this screen, it records a named analytics click
						// event before acting.
						AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "show_terms_and_conditions", ""); //$NON-NLS-1$
						showTermsAndConditions();
						
					}
				});

				TextView userName = (TextView) findViewById(R.id.userNameLabel);
				userName.setText(manager.getUserLogin());

				TextView balance = (TextView) findViewById(R.id.currentBalanceLabel);
				// Currency symbol, a space, then the balance formatted with the pattern "0.00"; a
				// balance of 12.5 gives the symbol followed by 12.50.
				balance.setText(String.format("%s %s",
						GlobalUtil.getCurrencySymbol(manager.getUserCurrency()),
						GlobalUtil.getNumberInFormat(
								manager.getUserBalance(), "0.00")));
				// In the logged-in section this row opens LogInOutActivity, the same screen that
				// the logged-out section's logIn row opens.
				LinearLayout logInRow = (LinearLayout) findViewById(R.id.logInOut);
				logInRow.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "show_logout", "");
						showLoginPage();
					}
				});

				LinearLayout topUpRow = (LinearLayout) findViewById(R.id.topUp);
				topUpRow.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "show_top_up", "");
						showTopUpPage();
					}
				});
				
				TextView openBets = (TextView) findViewById(R.id.viewOpenBets);
				openBets.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "show_open_bets", "");
						showOpenBetsPage();
					}
				});
				
				TextView withdraw = (TextView) findViewById(R.id.withdraw);
				withdraw.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "show_with_draw", "");
						showWithdraw();
					}
				});
				
				
			} else {
				// Not Logged
				View logoutSection = View.inflate(this,
						R.layout.account_logged_out_section, null);
				// Same full-width, wrapped-height params as the logged-in section, but no focus
				// request follows.
				logoutSection.setLayoutParams(new LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
				whAccountLayout.addView(logoutSection);
				
				TextView termsAndCon = (TextView) findViewById(R.id.termsAndConOut);
				termsAndCon.setText(Html.fromHtml(getString(R.string.tc)));
				termsAndCon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "show_terms_and_conditions", ""); //$NON-NLS-1$
						showTermsAndConditions();
					}
				});
				
				// The logged-out layout uses the logIn id, while the logged-in layout uses
				// logInOut for its row.
				LinearLayout logInRow = (LinearLayout) findViewById(R.id.logIn);
				logInRow.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "show_login", "");
						showLoginPage();
					}
				});
				
				// Opens the shared register, forgotten and withdraw activity in register mode.
				TextView register = (TextView) findViewById(R.id.register);
				register.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "show_register", "");
						showRegister();
					}
				});
			}

		}
	}

	/**
	 * Init app settings section.
	 */
	public void initViews() {
		// The handlers below capture these finals, so every change goes to the same
		// CardDataManager and the same preferences file used in initHeader.
		final CardDataManager cardManager = CardDataManager.getInstance();

		String prefName = "RasingPostAppPrefs";
		final SharedPreferences settings = getSharedPreferences(prefName, 0);

		RelativeLayout rpRadio = (RelativeLayout) findViewById(R.id.rpRadio);
		ImageView radioButton = (ImageView) findViewById(R.id.radioButton);

		// Three icon states: preparing shows the animation, playing shows pause, and idle shows
		// play.
		if (radioManager.isStartPrepare()) {
			loadingRadio(true);
		} else if (radioManager.isPlaying() && !radioManager.isStartPrepare()) {
			loadingRadio(false);
			radioButton.setImageResource(R.drawable.wh_radio_pause);
		} else {
			loadingRadio(false);
			radioButton.setImageResource(R.drawable.wh_radio_play);
		}
		rpRadio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "radio", "");

				// Tapping while playing stops at once and resets the icon; otherwise the animation
				// shows and loading of the stream URL begins, with playback started in handleEvent
				// on GET_RADIO_DATA.
				if (radioManager.isPlaying()) {
					radioManager.stopRadio();

					loadingRadio(false);
				} else {
					loadingRadio(true);
					
					radioManager.loadStreamUrl(AccountActivity.this);
				}
			}
		});

		{
			View view = findViewById(R.id.rpLogo);
			TextView textRPLogin = (TextView) findViewById(R.id.rpLoginUser);
			// When logged in to RP, the logo is hidden with INVISIBLE, which keeps its space, and
			// the user label shows the name tried at login.
			if(rpLoginManager.isLogged()) {
				view.setVisibility(View.INVISIBLE);
				textRPLogin.setText(rpLoginManager.getTryLoginUserName());
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		
		{
			final TextView textView = (TextView) findViewById(R.id.sizeDBText);
			// The size shows only once news or meetings have been downloaded. Bytes are divided by
			// 1000 × 1000, so 2,500,000 bytes gives 2.5, shown as 2.50 under the pattern "0.00".
			if (sqlManager.isNewsDownloaded() || sqlManager.isMeetingsDownloaded()) {
				textView.setText(String.format(getString(R.string.sizeformat),
						GlobalUtil.getNumberInFormat(
								String.valueOf(sqlManager.getDBFileSize()
										/ (1000.0f * 1000.0f)), "0.00")));
			} else
				textView.setText(String.format(getString(R.string.sizeformat),
						GlobalUtil.getNumberInFormat("0", "0.00")));

			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.clearData);

			rlayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// After clearing, the label is set to zero directly instead of reading the
					// file size again.
					sqlManager.clearAllData();
					textView.setText(String.format(getString(R.string.sizeformat),
							GlobalUtil.getNumberInFormat("0", "0.00")));
				}
			});
		}

		{
			RelativeLayout rpLoginLayout = (RelativeLayout) findViewById(R.id.loginRPAccount);
			// The same handler opens RPLogInOutActivity whether the user is logged in or not; the
			// row text set below tells which.
			rpLoginLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startRPLogin();
				}
			});
			RPLoginDataManager rpLoginManager = RPLoginDataManager.getInstance();
			TextView rpLoginTextView =(TextView) findViewById(R.id.rpLoginText);
			TextView rpUserTextView =(TextView) findViewById(R.id.rpLoginUser);
			// Logged in shows logOutRPText and the logged user name; logged out shows logInRPText
			// and empties the user label.
			if (rpLoginManager.isLogged()) {
				rpLoginTextView.setText(getString(R.string.logOutRPText));
				rpUserTextView.setText(rpLoginManager.getLoggedUserName());
			} else {
				rpLoginTextView.setText(getString(R.string.logInRPText));
				rpUserTextView.setText("");
			}
		}
		
		// horse comments
		{
			RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.rpHorseComments);

			final CheckBox horseComment = (CheckBox) findViewById(R.id.toggleShowHorseComments);

			// The checkbox starts from the manager's value, loaded from preferences in onCreate
			// when needed.
			horseComment.setChecked(cardManager.isEnableHorseComment());

			rlayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "horse_comment", "");
					// The whole row toggles the box. The new state then goes to the manager and is
					// committed under enableHorseComment, which keeps manager and preferences
					// equal.
					horseComment.setChecked(!horseComment.isChecked());
					cardManager.setEnableHorseComment(horseComment.isChecked());
					Editor editor = settings.edit();
					editor.putBoolean("enableHorseComment",
							horseComment.isChecked());
					editor.commit();
				}
			});
		}
				
		// runner info
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.rpRunnerInfo);

			layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "runner_info", "");
					startActivity(new Intent(AccountActivity.this, RunnerInfoActivity.class));
				}
			});
		}
		
		
		{
			// getMapOrderString maps each RunnerOrder to its display text; the bottom line reads
			// horsesSortedBy followed by that text.
			String runnerOrderStr = cardManager.getMapOrderString().get(cardManager.getRunnerOrder());
			final TextView runnerOrdertext = (TextView) findViewById(R.id.runnerOrderBottomText);
			String textStr = String.format("%s %s", getString(R.string.horsesSortedBy), runnerOrderStr);
			runnerOrdertext.setText(textStr);
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.rpRunnerOrder);

			layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "runner_order", "");
					
					// setup the alert builder
					int size = RunnerOrder.values().length;
					final CharSequence[] items = new CharSequence[size];
					// Items follow RunnerOrder.values() order, so an order's ordinal is its index
					// in the list. setSingleChoiceItems uses this to check the current order, and
					// the handler maps which back through values()[which].
					for (int i =0; i<size; i++) {
						items[i] = cardManager.getMapOrderString().get(RunnerOrder.values()[i]);
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
					builder.setTitle(getString(R.string.sortRunnersBy));
					builder.setSingleChoiceItems(items, cardManager.getRunnerOrder().ordinal(), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	// needSort becomes true only when the choice differs from the current
					    	// order; picking the same order again sets it to false.
					    	if (!cardManager.getRunnerOrder().equals(RunnerOrder.values()[which]))
					    		cardManager.setNeedSort(true);
					    	else
					    		cardManager.setNeedSort(false);
					    	
					    	cardManager.setRunnerOrder(RunnerOrder.values()[which]);
					    	String runnerOrderStr = cardManager.getMapOrderString().get(cardManager.getRunnerOrder());
					    	String textStr = String.format("%s %s", getString(R.string.horsesSortedBy), runnerOrderStr);
					    	runnerOrdertext.setText(textStr);
					    	// Stored as the ordinal under runnerOrder, so reordering the enum
					    	// constants would change what saved values mean.
					    	Editor editor = settings.edit();
							editor.putInt("runnerOrder",
									cardManager.getRunnerOrder().ordinal());
							editor.commit();
					    	
					    	dialog.dismiss();
					    	  
					    }
					});
					builder.show();
				}
			});
		}
		
		
		{
			final TextView formText = (TextView) findViewById(R.id.formBottomText);
			String textStr = String.format("%s %s", getString(R.string.currently), String.valueOf(cardManager.getFormLines()));
			formText.setText(textStr);
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.rpFormLines);

			layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "form_lines", "");
					
					// setup the alert builder
					final CharSequence[] items = Constants.formLines;					
					
					
					AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
					builder.setTitle(getString(R.string.formLines));
					// Counts start at two, so the checked index is formLines minus 2 and the
					// choice stores which plus 2: with 3 lines, index 1 is checked, and picking
					// index 0 stores 2.
					builder.setSingleChoiceItems(items, cardManager.getFormLines()-2, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	cardManager.setFormLines(which+2);

					    	String textStr = String.format("%s %s", getString(R.string.currently), String.valueOf(cardManager.getFormLines()));
					    	formText.setText(textStr);
					    	
					    	Editor editor = settings.edit();
							// Committed under formLines as the line count itself, not the list
							// index.
							editor.putInt("formLines",
									cardManager.getFormLines());
							editor.commit();
					    	
					    	dialog.dismiss();
					    	  
					    }
					});
					builder.show();
				}
			});
		}
		
		
		{
			final TextView oddsText = (TextView) findViewById(R.id.oddsBottomText);
			String textStr = String.format("%s %s", getString(R.string.displaying), cardManager.isFractionalOdds()? getString(R.string.fractionalOdds) : getString(R.string.decimalOdds));
			oddsText.setText(textStr);
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.rpOddsDisplay);

			layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "odds_display", "");
					
					// setup the alert builder
					final CharSequence[] items = new CharSequence[2];
					items[0] = getString(R.string.fractionalOdds);
					items[1] = getString(R.string.decimalOdds);
					
					
					AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
					builder.setTitle(getString(R.string.oddsDisplay));
					boolean frOdds = cardManager.isFractionalOdds();
					builder.setSingleChoiceItems(items, frOdds? 0 : 1, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	cardManager.setFractionalOdds(which==0);

					    	String textStr = String.format("%s %s", getString(R.string.displaying), cardManager.isFractionalOdds()? getString(R.string.fractionalOdds) : getString(R.string.decimalOdds));
					    	oddsText.setText(textStr);
					    	
					    	Editor editor = settings.edit();
							// Saved as a boolean under oddsDisplay, where true means fractional.
							editor.putBoolean("oddsDisplay",
									cardManager.isFractionalOdds());
							editor.commit();
					    	
					    	dialog.dismiss();
					    	  
					    }
					});
					builder.show();
				}
			});
		}
		
				
		// help
		{
			TextView row = (TextView) findViewById(R.id.rpHelp);
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "rp_help", "");
					
					// Help and terms URLs are read from ConfigurationManager at click time, not
					// from string resources.
					String uriStr = ConfigurationManager.getInstance().getAppHelpUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(uriStr));
					startActivity(intent);
				}
			});
		}

		// rp terms
		{
			TextView row = (TextView) findViewById(R.id.rpTerms);
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "rp_terms", "");
					
					String uriStr = ConfigurationManager.getInstance().getAppTermsAndConditionsUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(uriStr));
					startActivity(intent);
				}
			});
		}

		// share app
		{
			TextView row = (TextView) findViewById(R.id.shareApp);
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "share_app", "");
					
					// shareAppText is formatted with the install URL resource first and the share
					// URL from ConfigurationManager second; the chooser lets the user pick the
					// sending app.
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.rpAndroidApp));

					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_TEXT,
									String.format(
											getString(R.string.shareAppText),
											getString(R.string.APPLICATION_INSTALL_URL),
											ConfigurationManager.getInstance()
													.getShareAppWithFriendsUrl()));

					startActivity(Intent.createChooser(emailIntent, "")); //$NON-NLS-1$
				}
			});

		}

		{
			// find version
			PackageManager manager = getPackageManager();

			// If the package lookup throws, verName stays null and versionStr stays empty, so the
			// label shows nothing and the feedback subject carries no version name.
			String verName = null;
			String versionStr = ""; //$NON-NLS-1$
			try {
				PackageInfo info = manager.getPackageInfo(
						"com.fenrodex", 16384); //$NON-NLS-1$
				verName = info.versionName;
				versionStr = String.format("%s %s", getString(R.string.version), verName); //$NON-NLS-1$
			} catch (NameNotFoundException e) {

			}
			// A final copy lets the anonymous listener capture the name, with null turned into an
			// empty string.
			final String versionNameOrEmpty = verName == null ? "" : verName; //$NON-NLS-1$

		     TextView row = (TextView) findViewById(R.id.emailFeedback);
		     row.setOnClickListener(new OnClickListener() {
		    	 public void onClick(View view) {
		    		 AnalitycsManager.getInstance().trackClickEvent(AccountActivity.this, "email_feedback", "");
		    		 
		    		 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    		 emailIntent.setType("plain/text"); //$NON-NLS-1$
		    		 // make subject
		    		 String subject = getString(R.string.emailFeedbackSubject);
		    		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.emailFeedbackMail)});
		    		 // append version
		    		 String versionText = String.format("%s%s", getString(R.string.androidV), versionNameOrEmpty); //$NON-NLS-1$
		    		 // The subject becomes the feedback subject, a space, then androidV and the
		    		 // version name in parentheses.
		    		 subject += String.format(" (%s)", versionText); //$NON-NLS-1$
		    		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
		    		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.emailFeedbackText));

		    		 startActivity(Intent.createChooser(emailIntent, "")); //$NON-NLS-1$
		    	 }
		     });
		     
		     TextView appVersionLabel = (TextView) findViewById(R.id.appVerLabel);
		     appVersionLabel.setText(versionStr);
		     // Tapping the version label opens SelfTestActivity without an analytics event.
		     appVersionLabel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(AccountActivity.this, SelfTestActivity.class));
				}
			});
		}
	}

	/**
	 * Left empty, so an invalidate call has no effect on this screen.
	 */
	@Override
	public void invalidate() {

	}

	@Override
	protected final void onResume() {
		super.onResume();
		// The sections are rebuilt on every resume so that login, top-up or settings changes made
		// in other activities show on return; not while auto-login shows the loading screen.
		if (contentView != R.layout.loading_screen) {
			initWHAccountSection();
			initViews();
		}
	}

	/**
	 * Start rp login.
	 */
	private void startRPLogin() {
		startActivity(new Intent(this, RPLogInOutActivity.class));
	}

	/**
	 * On success only the login operation is handled; other operations leave the screen as it is.
	 * On any error the main layout is still built so the screen stays usable, and a dialog with
	 * the text of data appears unless the credentials were not recognised.
	 */
	@Override
	public void handleBettingEvent(int operation, Object data, int error) {
		// 0: no error, 21: details not recognised, operation 1: login
		if (error == 0) {
			switch (operation) {
			case BettingDataManager.EXTERNAL_OPERATION_LOGIN:
				hideLoadingView();
				setContentView(R.layout.account_main);
				initWHAccountSection();
				initViews();
				break;
			}
		} else {
			hideLoadingView();
			setContentView(R.layout.account_main);
			initWHAccountSection();
			initViews();
			if (error != BettingDataManager.STATUS_NOT_RECOGNISE_CREDENTIALS) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.loginError));
				builder.setMessage(data.toString());
				builder.setNegativeButton(getString(R.string.dialogOkButton),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	/**
	 * Only delegates to BaseActivity.
	 */
	@Override
	public void hideLoading() {
		super.hideLoading();
	}
	
	@Override
	public void loseConnection() {
		super.loseConnection();
		// After the base handling, the radio icon leaves the loading state and shows play or pause
		// according to isPlaying.
		loadingRadio(false);
	}

}
