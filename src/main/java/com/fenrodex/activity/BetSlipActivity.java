package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.BigRace;
import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.CardsMeeting;
import com.fenrodex.bo.FreeBet;
import com.fenrodex.data.AccountDataManager;
import com.fenrodex.data.BigRacesDataManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.data.betting.BettingDataManager.BetSlipPage;
import com.fenrodex.data.betting.IBettingListener;
import com.fenrodex.geo.GpsLocationListener;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.view.RPSwitcher;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BetSlipActivity extends BaseActivity implements IBettingListener {

	CardDataManager manager = CardDataManager.getInstance();

	BettingDataManager betManager = BettingDataManager.getInstance();

	AlertDialog callConfirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bet_slip_place);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.bet_slip_header);
	}

	@Override
	public void handleEvent(DataEvent event) {
	}

	/**
	 * Presents account settings Pop-Up view
	 * 
	 */
	protected void showAccountPopUpView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.menuItemSettings));
		CharSequence items[] = { getString(R.string.openBets),
				getString(R.string.topUp), getString(R.string.withdraw),
				getString(R.string.logoutButtonText) };

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					startActivity(new Intent(BetSlipActivity.this,
							OpenBetsActivity.class));
				} else if (item == 1) {
					// false marks a top-up started from the menu. A top-up started by a bet error
					// sets it to true.
					betManager.setTopUpFromBetSlip(false);
					startActivity(new Intent(BetSlipActivity.this,
							TopUpActivity.class));
				} else if (item == 2) {
					AccountDataManager manager = AccountDataManager
							.getInstance();
					manager.setForgotten(false);
					manager.setRegister(false);
					startActivity(new Intent(BetSlipActivity.this,
							RegisterForgottenWithdrawActivity.class));
				} else if (item == 3) {
					startActivity(new Intent(BetSlipActivity.this,
							LogInOutActivity.class));
				}
				// Any menu choice marks the selection for revalidation when this page resumes.
				betManager.setNeedValidateSel(true);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Presents alert view
	 * 
	 */
	protected void showAlertView(String alertMessage, String headetText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// An empty header means the dialog has no title. The header must not be null.
		if (!headetText.equals("")) {
			builder.setTitle(headetText);
		}
		builder.setMessage(alertMessage).setNegativeButton(
				getString(R.string.dialogOkButton),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Initialize bet slip header
	 * 
	 */
	protected void initHeader() {

		// Initialize top right corner button.
		Button loginAccountButton = (Button) findViewById(R.id.loginAccountButton);
		loginAccountButton.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.titleLabel);
		// If user is logged
		if (betManager.isLogged()) {
			// Show Logged account login name
			String titleStr = String.format("%s <b>- %s%s</b>",
					betManager.getUserLogin(),
					GlobalUtil.getCurrencySymbol(betManager.getUserCurrency()),
					GlobalUtil.getNumberInFormat(betManager.getUserBalance(),
							"0.00"));
			title.setText(Html.fromHtml(titleStr));
			// Settings button logic
			loginAccountButton.setText(getString(R.string.menuItemSettings));
			OnClickListener showClickListener = new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// GA Tracker
					AnalitycsManager.getInstance().trackClickEvent(
							BetSlipActivity.this, "show_account_popup", "");
					showAccountPopUpView();
				}
			};
			loginAccountButton.setOnClickListener(showClickListener);
		} else {
			title.setText("");
			// Login button logic
			loginAccountButton.setText(getString(R.string.loginButtonText));
			OnClickListener loginOutClickListener = new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// GA Tracker
					AnalitycsManager.getInstance().trackClickEvent(
							BetSlipActivity.this, "show_login_logout", "");
					// Show account login form
					betManager.setNeedValidateSel(true);
					startActivity(new Intent(BetSlipActivity.this,
							LogInOutActivity.class));
				}
			};

			loginAccountButton.setOnClickListener(loginOutClickListener);
		}
	}

	/**
	 * Presents loading screen
	 * 
	 */
	private void showLoadingView() {
		setContentView(R.layout.loading_screen);
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		ImageManager.showLoading(loading);
	}

	/**
	 * Hide loading screen
	 * 
	 */
	private void hideLoadingView() {
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		// The header is rebuilt only when the loading screen was actually showing.
		if (loading != null) {
			ImageManager.hideLoading(loading);
			initHeader();
		}
	}

	/**
	 * Initialize alert view for call phone button
	 * 
	 */
	protected void initCallConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
				.setPositiveButton(getString(R.string.call),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The number dialled is whatever title was set just before the
								// dialog was shown. ACTION_CALL needs the call-phone permission.
								String telUri = String.format("tel:%s",
										currentDialogTitle);
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.parse(telUri));
								startActivity(intent);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		callConfirmDialog = builder.create();
	}

	private CharSequence currentDialogTitle;

	/**
	 * Used to recalculate potential returns according to tick box state and
	 * amount entered
	 * 
	 */
	protected void recalculateStakeAndRetuns() {
		EditText stakeTextBox = (EditText) findViewById(R.id.stakeTextBox);
		RPSwitcher toggleWinOrEachWay = (RPSwitcher) findViewById(R.id.toggleWinOrEachWay);
		RPSwitcher togglePriceOrSp = (RPSwitcher) findViewById(R.id.togglePriceOrSP);
		Float totalStake = new Float(0);
		Float estimatedReturns = new Float(0);
		Float enteredStake = new Float(0);
		BettingInfo info = manager.getCurrentBettingInfo();
		// ENGLISH symbols make "." the decimal separator whatever the device locale, which matches
		// the input pattern. A parse failure leaves the stake at 0.
		DecimalFormat format = new DecimalFormat("0.00",
				new DecimalFormatSymbols(Locale.ENGLISH));
		if ((stakeTextBox.getText().length() != 0)
				&& (!stakeTextBox.getText().toString().equals("."))) {
			try {
				enteredStake = format.parse(stakeTextBox.getText().toString())
						.floatValue();
				totalStake = enteredStake;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			enteredStake = new Float(0);
			totalStake = enteredStake;
		}
		// Save stake to data manager
		betManager.setStake(enteredStake);
		TextView label = (TextView) findViewById(R.id.totalStake);
		// Check of toggle state
		if (toggleWinOrEachWay.isChecked()) { // toggle is on Win side
			String totalStakeStr = String
					.format("%s%s",
							betManager.getUserCurrency() != null
									&& betManager.isLogged() ? GlobalUtil
									.getCurrencySymbol(betManager
											.getUserCurrency()) : GlobalUtil
									.getCurrencySymbol(betManager
											.getDefaultUserCurrency()),
							format.format(totalStake));
			label.setText(totalStakeStr);
		} else { // toggle is on Each way side
			// Each way doubles the total stake, so a stake of 10 shows 20. The price-changed page
			// relies on stake being less than total stake to detect an each-way bet.
			totalStake = totalStake * 2; // double the stake value
			String totalStakeStr = String
					.format("%s%s",
							betManager.getUserCurrency() != null
									&& betManager.isLogged() ? GlobalUtil
									.getCurrencySymbol(betManager
											.getUserCurrency()) : GlobalUtil
									.getCurrencySymbol(betManager
											.getDefaultUserCurrency()),
							format.format(totalStake));
			label.setText(totalStakeStr);
		}
		// Save total stake to data manager
		betManager.setTotalStake(totalStake);

		// Show-hide potential returns accordingly to SP tick box state
		label = (TextView) findViewById(R.id.estimatedReturns);
		// Returns show as not available for SP bets or when the SP side is chosen. Zero estimated
		// returns are saved first and the priced branch overwrites them.
		label.setText(getString(R.string.notAvailable));
		betManager.setEstimatedReturns(estimatedReturns);
		if (!info.getFraction().equals(getString(R.string.spText))
				&& togglePriceOrSp.isChecked()) {
			// Calculate potential returns according to Win/Each Way tick box
			// state
			estimatedReturns = (new Float(info.getDecimal())) * enteredStake;
			if (!toggleWinOrEachWay.isChecked()) {
				int tempIndex = manager.getEachWayString(info.getTopicUID())
						.indexOf("|");
				String eachWayStr = manager
						.getEachWayString(info.getTopicUID()).substring(0,
								tempIndex);
				// The each-way string must hold a "num/den" fraction before the first "|". Without
				// "|" or "/", indexOf returns -1 and substring or the Float parse throws.
				tempIndex = eachWayStr.indexOf("/");
				Float num = new Float(eachWayStr.substring(0, tempIndex));
				Float den = new Float(eachWayStr.substring(tempIndex + 1));
				Float eachWay = num.floatValue() / den.floatValue();
				// Worked example with decimal odds 5.0, stake 10 and fraction 1/4: the win part
				// gives 50, then 50 + (50 - 10) * 0.25 + 10 = 70.
				estimatedReturns = estimatedReturns
						+ (estimatedReturns - enteredStake) * eachWay
						+ enteredStake;
			}
			String estimatedStr = String
					.format("%s%s",
							betManager.getUserCurrency() != null
									&& betManager.isLogged() ? GlobalUtil
									.getCurrencySymbol(betManager
											.getUserCurrency()) : GlobalUtil
									.getCurrencySymbol(betManager
											.getDefaultUserCurrency()),
							format.format(estimatedReturns));
			label.setText(estimatedStr);
			betManager.setEstimatedReturns(estimatedReturns);
		}
	}

	/**
	 * Check for best odds guaranteed
	 * 
	 * @param topic
	 * @return Boolean where TRUE means BOG is available for selection and FALSE
	 *         - otherwise;
	 */
	public boolean isBOGPresent(String topic) {
		return manager.isBOGrecieved(topic);
	}

	protected void initBetSlipPlace() {
		// If the loading screen is the current content, its animation is stopped before the layout
		// is replaced.
		if (contentView == R.layout.loading_screen) {
			// Hide loading screen
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		setContentView(R.layout.bet_slip_place);
		// Set bet UI flag to "Place bet" page
		betManager.setCurrentBetSlipPage(BetSlipPage.Place);

		// Cards Data Manager
		CardListDataManager cardsDataManager = CardListDataManager
				.getInstance();

		// Initialize top left WHI logo
		Button whILogo = (Button) findViewById(R.id.whILogo);
		whILogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalitycsManager.getInstance().trackClickEvent(BetSlipActivity.this, "show_help_and_info", "");
				betManager.setNeedValidateSel(true);
				showHelpAndInfo();
			}
		});
		// Local lookup of the betting manager used by the listeners below.
		BettingDataManager betManager = BettingDataManager.getInstance();

		// Initialize bat slip header with Race name and Time
		String meetingName;
		String raceTime;
		if (manager.isFromBigRaces()) { // Betting for Big Races
			BigRacesDataManager bgDataManager = BigRacesDataManager
					.getInstance();
			BigRace bigRace = bgDataManager.getSelectedBigRace();
			meetingName = bigRace.getMeetingName();
			raceTime = bigRace.getTime();

		} else { // Placing bet not from Big Races
			if (betManager.isFromPricewise()) {
				raceTime = cardsDataManager.getRaceTime();
				meetingName = cardsDataManager.getMeetingName();
			} else {
				// Get selected meeting and corresponding race
				CardsMeeting meeting = cardsDataManager.getSelectedMeeting();
				CardsConcreteRace race = cardsDataManager.getSelectedRace();
				// Set meeting name to header
				if (meeting != null) {
					meetingName = meeting.getName();
				} else {
					meetingName = "";
				}
				// Set Race time to header
				if (race != null) {
					raceTime = race.getTime();
				} else {
					raceTime = "";
				}
			}
		}
		final String runner = manager.getCurrentRunner();
		final BettingInfo info = manager.getCurrentBettingInfo();

		// Show Race name and Time in appropriate format
		TextView label = (TextView) findViewById(R.id.raceName);
		label.setText(String.format("%s %s", raceTime, meetingName));

		// Set selected racer name and price (SP case handled first)
		final TextView labelRaceName = (TextView) findViewById(R.id.racerName);
		final String praceValue;
		// SP selections have only the SP literal, so the decimal price is never used for them.
		if (info.getFraction().equals(getString(R.string.spText))) {
			// No chance to get Decimal
			praceValue = info.getFraction();
		} else if (manager.isFractionalOdds()) { // Fractional case
			praceValue = info.getFraction();
		} else { // Decimal case
			praceValue = info.getDecimal();
		}
		// Set racer name and price
		labelRaceName.setText(String.format("%s @ %s", runner, praceValue));

		// Set stake text (if exits) to stake text box
		final EditText stakeTextBox = (EditText) findViewById(R.id.stakeTextBox);
		// The length filter caps the box at the length of the formatted stored stake while the
		// restored text is set. The box's own filters apply again afterwards.
		if (betManager.getStakeText().length() > 0) {
			InputFilter[] defaultFilters = stakeTextBox.getFilters();
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(GlobalUtil
					.getNumberInFormat(betManager.getStakeText(), "0.00")
					.length());
			stakeTextBox.setFilters(filters);
			stakeTextBox.setText(GlobalUtil.getNumberInFormat(
					betManager.getStakeText(), "0.00"));
			stakeTextBox.setFilters(defaultFilters);
		}

		// Set on key listener for Back button or Done button
		stakeTextBox.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
				InputMethodManager imm = (InputMethodManager) BetSlipActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if ((keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| ((keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK) && (imm
								.isActive(stakeTextBox)))) {
					imm.hideSoftInputFromWindow(stakeTextBox.getWindowToken(),
							0);
					if (!stakeTextBox.getText().toString().equals("")) {
						stakeTextBox.setText(GlobalUtil.getNumberInFormat(
								stakeTextBox.getText().toString(), "0.00"));
					}
				}

				return false;
			}
		});

		// Set TextWatcher for stake Text Box
		stakeTextBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Accepts at most five integer digits, an optional dot and at most two decimals,
				// for example "12345.67". Rejected text is replaced by the last accepted value
				// held in betManager.
				if (!s.toString()
						.matches(
								"^\\d{0,5}\\.?\\d{0,2}$")) {
					// Editing the Editable inside afterTextChanged calls this watcher again with
					// the new text. Each branch must therefore reach a state that passes without
					// further edits.
					s.replace(0, s.length(), betManager.getStakeText()); // failure
				} else if ((s.toString().length() == 2) && (s.charAt(0) == '0')
						&& (s.charAt(1) != '.')) {
					s.delete(s.length() - 1, s.length());
				} else {
					// A bare leading dot becomes "0.", for example ".5" becomes "0.5".
					if ((s.toString().length() > 0) && (s.charAt(0) == '.')) {
						s.insert(0, "0");
					}
					if ((s.toString().length() > 5)
							&& (!s.toString().contains("."))) {
						s.replace(0, s.length(), betManager.getStakeText()); // failure
					} else {
						// Only accepted text is stored and triggers recalculation, so the stored
						// stake text is always something that matched the pattern.
						betManager.setStakeText(s.toString()); // success
						recalculateStakeAndRetuns();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		// Show best guaranteed odds label if exits
		final RPSwitcher togglePriceOrSp = (RPSwitcher) findViewById(R.id.togglePriceOrSP);
		if (!isBOGPresent(info.getTopicUID())) {
			Button odsLogo = (Button) findViewById(R.id.ods_garanteed_logo);
			odsLogo.setVisibility(View.GONE);
			TextView textLabel = (TextView) findViewById(R.id.priceText);
			textLabel.setVisibility(View.VISIBLE);
		} else {
			Button odsLogo = (Button) findViewById(R.id.ods_garanteed_logo);
			odsLogo.setVisibility(View.VISIBLE);
			odsLogo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertView(getString(R.string.bogMessageText),
							getString(R.string.bogMessageTitle));
				}
			});
			TextView textLabel = (TextView) findViewById(R.id.priceText);
			textLabel.setVisibility(View.GONE);
		}

		// Show-hide tick xbox and literal SP
		if (info.getFraction().equals(getString(R.string.spText))) {
			togglePriceOrSp.setVisibility(View.GONE);
			TextView textLabel = (TextView) findViewById(R.id.spText);
			textLabel.setVisibility(View.VISIBLE);
		} else {
			TextView textLabel = (TextView) findViewById(R.id.spText);
			textLabel.setVisibility(View.GONE);
			togglePriceOrSp.setVisibility(View.VISIBLE);
			togglePriceOrSp.setRightText(getString(R.string.spText));
			togglePriceOrSp.setLeftText(praceValue);
			// Checked means the quoted price is taken and unchecked means SP.
			togglePriceOrSp.setChecked(betManager.getTakeSp() == false);

			// On price - sp tick box switcher state change logic
			togglePriceOrSp
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Recalculate stake and return
							recalculateStakeAndRetuns();
							// Set selected value of the switcher
							betManager.setTakeSp(isChecked == false);
							// Set Racer name and Price accordingly to toggle
							// state
							final String praceValue;
							if (info.getFraction().equals(
									getString(R.string.spText))) {
								// No chance to get Decimal
								praceValue = info.getFraction();
							} else if (manager.isFractionalOdds()) {
								// Fractional case
								praceValue = info.getFraction();
							} else {
								// Decimal case
								praceValue = info.getDecimal();
							}
							if (isChecked) {
								labelRaceName.setText(String.format("%s @ %s",
										runner, praceValue));
							} else {
								labelRaceName.setText(String.format("%s @ %s",
										runner, getString(R.string.spText)));
							}
						}
					});
		}

		// Show win-each way tick box
		final RPSwitcher toggleWinOrEachWay = (RPSwitcher) findViewById(R.id.toggleWinOrEachWay);
		toggleWinOrEachWay.setLeftText(getString(R.string.winText));
		toggleWinOrEachWay.setRightText(getString(R.string.ewText));
		toggleWinOrEachWay.setChecked(betManager.isEachWay() == false);

		// On win-each way tick box switcher state listener
		toggleWinOrEachWay
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Recalculating returns according to each way state
						recalculateStakeAndRetuns();
						// Save each way state, according which returns will be
						// calculated when placing the bet
						betManager.setEachWay(isChecked == false);
					}
				});

		// Get values of totalStake and estimatedReturns fields
		label = (TextView) findViewById(R.id.totalStake);
		// Empty labels get a formatted zero until a recalculation fills them.
		if (label.getText() == null || label.getText().length() == 0) {
			label.setText(GlobalUtil.getNumberInFormat("0", "0.00"));
		}

		label = (TextView) findViewById(R.id.estimatedReturns);
		if (label.getText() == null || label.getText().length() == 0) {
			label.setText(GlobalUtil.getNumberInFormat("0", "0.00"));
		}

		// Change label of Place button according logged status
		Button placeButton = (Button) findViewById(R.id.placeButton);
		// Returns are recalculated here only when logged in. The final call at the end of this
		// method covers both cases.
		if (betManager.isLogged()) {
			// Recalculate returns
			recalculateStakeAndRetuns();
			// Place Bet label
			placeButton.setText(getString(R.string.placeBet));
			// Account currency label
			label = (TextView) findViewById(R.id.userCurrency);
			label.setText(GlobalUtil.getCurrencySymbol(betManager
					.getUserCurrency()));
		} else {
			// Account currency label
			label = (TextView) findViewById(R.id.userCurrency);
			label.setText(GlobalUtil.getCurrencySymbol(betManager
					.getDefaultUserCurrency()));
			// Login and Place Bet label
			placeButton.setText(getString(R.string.loginAndPlaceBet));
		}

		// On click listener for Place bet button
		OnClickListener placeClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BettingDataManager betManager = BettingDataManager
						.getInstance();
				final BettingInfo info = manager.getCurrentBettingInfo();

				if (betManager.isLogged()) {
					// If variant for placing bet with entered stake
					if (stakeTextBox.getText().length() == 0) {
						showAlertView(
								getString(R.string.betslipErrorEmptyText), "");
					} else {
						Float stake;
						if ((stakeTextBox.getText().length() != 0)
								&& (!stakeTextBox.getText().toString()
										.equals("."))) {
							// The stake comes from the raw box text. An empty box has already been
							// rejected above.
							stake = new Float(stakeTextBox.getText().toString());
						} else {
							stake = (float) 0;
						}
						// A missing or zero limit disables that check. The minimum is tested
						// before the maximum.
						Float maxStake = betManager.getMaxStake() == null ? (float) 0
								: new Float(betManager.getMaxStake())
										.floatValue();
						Float minStake = betManager.getMinStake() == null ? (float) 0
								: new Float(betManager.getMinStake())
										.floatValue();

						if (stake < minStake && minStake != 0) { // Stake value
																 // is low
							String stakeStr = String
									.format("%s%s",
											GlobalUtil.getCurrencySymbol(betManager
													.getUserCurrency()),
											GlobalUtil.getNumberInFormat(
													betManager.getMinStake(),
													"0.00"));
							String alertMessage = String
									.format(getString(R.string.stakeToLowFormatstring),
											stakeStr);
							showAlertView(alertMessage, "");

						} else {
							if (stake > maxStake && maxStake != 0) { // Stake
																	 // value is
																	 // high
								String stakeStr = String
										.format("%s%s",
												GlobalUtil
														.getCurrencySymbol(betManager
																.getUserCurrency()),
												GlobalUtil
														.getNumberInFormat(
																betManager
																		.getMaxStake(),
																"0.00"));
								String alertMessage = String
										.format(getString(R.string.stakeToHighFormatString),
												stakeStr);
								showAlertView(alertMessage, "");
							} else { // Stake value match limits
								final boolean spBool;
								// The bet goes as SP when the selection has no price or the SP
								// side is chosen. The stored fraction follows the same choice.
								if (info.getFraction().equals(
										getString(R.string.spText))
										|| !togglePriceOrSp.isChecked()) {
									spBool = true;
								} else {
									spBool = false;
								}
								// GA Tracker
								AnalitycsManager.getInstance().trackClickEvent(
										BetSlipActivity.this, "place_bet", "");
								betManager.setFraction(spBool ? getString(R.string.spText)
										: info.getFraction());
								betManager.doPlaceSingleBet(info,
										stakeTextBox.getText().toString(),
										spBool, !toggleWinOrEachWay
												.isChecked(),
										BetSlipActivity.this);
								betManager.setBettingAction(true);
								// The in-flight flag is set before the spinner, so a pause and
								// resume during the request returns to the loading screen.
								showLoadingView();
							}
						}
					}
				} else {
					// User not logged - redirect user to logging view
					startActivity(new Intent(BetSlipActivity.this,
							LogInOutActivity.class));
				}
			}
		};

		// Place bet button listener
		placeButton.setOnClickListener(placeClickListener);
		label = (TextView) findViewById(R.id.winOrEachWayText);

		// Show each way elements if supported
		if ((manager.getEachWayString(info.getTopicUID()) != null)
				&& (manager.getEachWayString(info.getTopicUID()).length() > 0)) {
			label.setText(manager.getEachWayString(info.getTopicUID()).replace(
					"|", getString(R.string.oddsReplaceComa)));
			label = (TextView) findViewById(R.id.winLabel);
			label.setVisibility(View.GONE);
		} else { // Hide each way elements if not supported
			label.setVisibility(View.GONE);
			toggleWinOrEachWay.setVisibility(View.GONE);
			label = (TextView) findViewById(R.id.winLabel);
			label.setVisibility(View.VISIBLE);
		}

		// The free bet toggles below all start at "no", so none is chosen
		// yet (a used free bet is gone from the next list)
		betManager.setSelectedFreeBetIndex(-1);
		// free bets unavailable if its quantity equals 0 or logged out of an
		// account
		if (betManager.getFreeBets().isEmpty() || !betManager.isLogged()) {
			findViewById(R.id.freebetSeparator).setVisibility(View.GONE);
		} else {
			final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.freeBetsLayout);
			for (final FreeBet freeBet : betManager.getFreeBets()) {
				// inflate view from layout
				View v = View.inflate(this, R.layout.free_bet, null);
				v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				TextView link = (TextView) v.findViewById(R.id.freebetlink);
				final String money = String.format("%s%s",
						GlobalUtil.getCurrencySymbol(betManager
								.getUserCurrency()),
						String.valueOf(freeBet.getValue()));
				final String linkText = getString(R.string.freeBetText)
						.replace("@", money);
				SpannableString content = new SpannableString(linkText);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				link.setText(content);
				// listener for free bet help link click
				link.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String freeBetPopUpText = getString(R.string.freeBetPopUpText);
						// The template's ";" takes the amount and "@" takes the expiry date.
						String message = freeBetPopUpText
								.replace(";", money)
								.replace(
										"@",
										dateFormat
												.format(freeBet.getExpiryDate()));
						showAlertView(message, freeBet.getOfferName());
					}
				});

				final RPSwitcher toggleFreebet = (RPSwitcher) v
						.findViewById(R.id.toggleFreeBet);
				toggleFreebet.setLeftText(money);
				toggleFreebet.setRightText(getString(R.string.no));
				// listener for free bet switcher
				toggleFreebet
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// user selected free
								if (isChecked) {
									// get a free bet index
									int index = linearLayout
											.indexOfChild((View) toggleFreebet
													.getParent());
									// Only one free bet may be selected, so every other row's
									// toggle is switched off.
									if (linearLayout.getChildCount() > 1) {
										// looks if other toggles are turned on
										for (int i = 0; i < linearLayout
												.getChildCount(); i++) {
											// find turned on toggles
											RPSwitcher switcher = (RPSwitcher) linearLayout
													.getChildAt(i)
													.findViewById(
															R.id.toggleFreeBet);
											// turns of all toggles except
											// clicked now
											if (i != index) {
												switcher.setChecked(false);
											}
										}
									}
									// set selected free bet to betting manager
									betManager.setSelectedFreeBetIndex(index);
								} else {
									// set free bet index equal to -1 (aka
									// unselected)
									betManager.setSelectedFreeBetIndex(-1);
								}
							}
						});
				// add free bet to view
				linearLayout.addView(v);
			}
			findViewById(R.id.freebetSeparator).setVisibility(View.VISIBLE);
		}

		recalculateStakeAndRetuns();
	}

	/**
	 * Places receipt info to receipt page
	 * 
	 */
	protected void initBetSlipReceipt() {
		if (contentView == R.layout.loading_screen) {
			// Hide loading screen
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		setContentView(R.layout.bet_receipt);
		// Set receipt as current state for sent bet
		betManager.setCurrentBetSlipPage(BetSlipPage.Receipt);
		// Get Card data manager
		CardListDataManager cardsDataManager = CardListDataManager
				.getInstance();

		// On click listener for top left WHI logo
		Button whILogo = (Button) findViewById(R.id.whILogo);
		whILogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalitycsManager.getInstance().trackClickEvent(BetSlipActivity.this, "show_help_and_info", "");
				showHelpAndInfo();
			}
		});

		TextView label = (TextView) findViewById(R.id.betReceiptText);
		String stake = String
				.format("%s%s",
						GlobalUtil.getCurrencySymbol(betManager
								.getUserCurrency()),
						GlobalUtil.getNumberInFormat(betManager.getStake()
								.toString(), "0.00"));
		// Get title info
		String meetingName;
		String raceTime;
		if (manager.isFromBigRaces()) {
			BigRacesDataManager bgDataManager = BigRacesDataManager
					.getInstance();
			BigRace bigRace = bgDataManager.getSelectedBigRace();
			meetingName = bigRace.getMeetingName();
			raceTime = bigRace.getTime();
		} else {
			if (betManager.isFromPricewise()) {
				raceTime = cardsDataManager.getRaceTime();
				meetingName = cardsDataManager.getMeetingName();
			} else {
				CardsMeeting meeting = cardsDataManager.getSelectedMeeting();
				CardsConcreteRace race = cardsDataManager.getSelectedRace();
				if (meeting != null) {
					meetingName = meeting.getName();
				} else {
					meetingName = "";
				}
				if (race != null) {
					raceTime = race.getTime();
				} else {
					raceTime = "";
				}
			}
		}
		final String runner = manager.getCurrentRunner();
		final BettingInfo info = manager.getCurrentBettingInfo();
		// The receipt shows SP when SP was taken. Otherwise it shows the price in the user's
		// chosen odds format.
		String nameAndFraction = String.format(
				"%s @ %s",
				runner,
				betManager.getTakeSp() ? getString(R.string.spText) : manager
						.isFractionalOdds() ? info.getFraction() : info
						.getDecimal());
		String timeAndMetting = String.format("%s %s", raceTime, meetingName);
		String labelText;
		// set data to receipt text
		if (betManager.isEachWay()) {
			String odds = manager
					.getEachWayString(info.getTopicUID()).replace("|",
							getString(R.string.oddsReplaceStr));
			labelText = String.format("%s Each Way, %s\n%s\n%s", stake, odds,
					nameAndFraction, timeAndMetting);
		} else {
			labelText = String.format("%s Win\n%s\n%s", stake, nameAndFraction,
					timeAndMetting);
		}
		label.setText(labelText);
		// Show total stakes
		label = (TextView) findViewById(R.id.totalStake);
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		labelText = String.format("%s%s", GlobalUtil.getCurrencySymbol(betManager
				.getUserCurrency()), decimalFormat.format(betManager
				.getTotalStake()));
		label.setText(labelText);
		// Show estimated returns
		label = (TextView) findViewById(R.id.estimatedReturns);
		// Zero returns, including SP bets, show as not available.
		if (betManager.getEstimatedReturns().floatValue() == 0) {
			label.setText(getString(R.string.notAvailable));
		} else {
			labelText = String.format("%s%s", GlobalUtil.getCurrencySymbol(betManager
					.getUserCurrency()), decimalFormat.format(betManager
					.getEstimatedReturns()));
			label.setText(labelText);
		}

		// Show bet reference
		label = (TextView) findViewById(R.id.betReference);
		label.setText(betManager.getReceiptId());

		// COntrol labels of top button, Return to ... depending from previous
		// page
		Button returnToRace = (Button) findViewById(R.id.returnToRace);
		returnToRace.setText(getReturnText());

		// On click listener for return to ... button (just finish current
		// activity)
		returnToRace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(BetSlipActivity.this, "return_to_race_card", "");
				finish();
			}
		});

		if (isBOGPresent(info.getTopicUID())) {
			View v = View.inflate(this, R.layout.ods_garanteed_logo, null);
			v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			Button odsLogo = (Button) v.findViewById(R.id.ods_garanteed_logo);
			odsLogo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertView(getString(R.string.bogMessageText),
							getString(R.string.bogMessageTitle));
				}
			});
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.centerLayout);
			linearLayout.addView(v);
		}
	}

	/**
	 * Shows Market Suspended screen
	 * 
	 */

	protected void initBetMarkedSuspended() {
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		// Show Market Suspended UI profile
		setContentView(R.layout.bet_market_suspended);
		// Set Bet Slip state for Market Suspended screen
		betManager.setCurrentBetSlipPage(BetSlipPage.MarketSuspended);

		TextView titleLabel = (TextView) findViewById(R.id.markedSusTitle);
		String labelText = String.format("%s - %s",
				manager.getCurrentRunner(),
				getString(R.string.marketSuspended));
		titleLabel.setText(labelText);
		// Show bottom buttons
		initPhoneButtons();

		// On click listener for Return to ... button
		Button returnToRace = (Button) findViewById(R.id.returnToRace);
		returnToRace.setText(getReturnText());
		returnToRace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "return_to_race_card", "");
				// Just finish current activity and go back to caller view
				finish();
			}
		});
	}

	/**
	 * Shows Price Changed screen
	 * 
	 */

	protected void initBetPriceChanged() {
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		// Show price changed UI profile
		setContentView(R.layout.bet_price_changed);
		// Set Bet Slip state for Price Changed screen
		betManager.setCurrentBetSlipPage(BetSlipPage.PriceChanged);

		// Hide Login - Settings button on Top right corner
		Button loginAccButton = (Button) findViewById(R.id.loginAccountButton);
		loginAccButton.setVisibility(View.INVISIBLE);

		// Show Racer name
		final String runner = manager.getCurrentRunner();
		final BettingInfo info = manager.getCurrentBettingInfo();

		// Format decimal text string
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String newPrice = new String("");
		if (manager.isFractionalOdds()) {
			newPrice = String.format("%s/%s", betManager.getPriceChangedNum()
					.toString(), betManager.getPriceChangedDen().toString());
		} else {
			if (betManager.getPriceChangedDec().floatValue() == 0) {
				// With no decimal price, the price is derived from the fraction plus one: 5/2
				// gives 3.5. The decimal text loses one trailing zero, so "3.50" shows as "3.5".
				Float priceChangedDec = new Float(betManager
						.getPriceChangedNum().intValue())
						/ new Float(betManager.getPriceChangedDen().intValue())
						+ 1;
				String priceStr = GlobalUtil.getNumberInFormat(priceChangedDec
						.toString(), "0.00");
				if (priceStr.charAt(priceStr.length() - 1) == '0') {
					newPrice = priceStr.substring(0, priceStr.length() - 1);
				} else {
					newPrice = priceStr;
				}
			} else {
				String priceStr = GlobalUtil.getNumberInFormat(betManager
						.getPriceChangedDec().toString(), "0.00");
				if (priceStr.charAt(priceStr.length() - 1) == '0') {
					newPrice = priceStr.substring(0, priceStr.length() - 1);
				} else {
					newPrice = priceStr;
				}
			}
		}
		// Format return text string
		String oldReturns = String.format("%s%s",
				GlobalUtil.getCurrencySymbol(betManager.getUserCurrency()),
				decimalFormat.format(betManager.getTotalStake()));

		TextView view = (TextView) findViewById(R.id.totalStake);
		if (betManager.getPriceChangedDec().floatValue() == 0) {
			Float num = new Float(betManager.getPriceChangedNum().intValue());
			Float den = new Float(betManager.getPriceChangedDen().intValue());
			betManager.setPriceChangedDec(num / den + 1);
		}
		Float estimatedReturns = betManager.getPriceChangedDec()
				* betManager.getStake();
		// Each way is inferred from the stake being smaller than the total stake, which holds
		// because each way doubles the total.
		if (betManager.getStake() < betManager.getTotalStake()) { // each way
																 // bet
			int tempIndex = manager.getEachWayString(info.getTopicUID())
					.indexOf("|");
			String eachWayStr = manager.getEachWayString(info.getTopicUID())
					.substring(0, tempIndex);
			tempIndex = eachWayStr.indexOf("/");
			Float num = new Float(eachWayStr.substring(0, tempIndex));
			Float den = new Float(eachWayStr.substring(tempIndex + 1));
			Float eachWay = num.floatValue() / den.floatValue();
			estimatedReturns = estimatedReturns
					+ (estimatedReturns - betManager.getStake()) * eachWay
					+ betManager.getStake();
		}
		// The decimal price already includes the stake in the estimated return
		String estimatedStr = String.format("%s%s",
				GlobalUtil.getCurrencySymbol(betManager.getUserCurrency()),
				GlobalUtil.getNumberInFormat(estimatedReturns.toString(),
						"0.00"));
		betManager.setEstimatedReturns(estimatedReturns);
		// Create string for Price Changed info
		String labelText = String.format(
				getString(R.string.priceChangeStringFormat).replaceAll("@",
						"%s"),
				String.format("<b>%s</b>", runner), manager.isFractionalOdds() ? info
						.getFraction() : info.getDecimal(), newPrice,
				oldReturns, estimatedStr);
		TextView label = (TextView) findViewById(R.id.priceChangedText);
		label.setText(Html.fromHtml(labelText));
		// Show top left control buttons
		Button returnToRace = (Button) findViewById(R.id.returnToRace);
		returnToRace.setText(getReturnText());
		returnToRace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "return_to_race_card", "");
				// Just finish current activity
				finish();
			}
		});

		// On click listener for Place bet button
		Button placeButton = (Button) findViewById(R.id.placeButton);
		final String priceText = newPrice;
		placeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean defaultFlag = false;
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "place_bet", "");
				BettingInfo info = manager.getCurrentBettingInfo();
				boolean spBool;
				if (betManager.getFraction().equals(getString(R.string.spText))) {
					spBool = true;
				} else {
					spBool = false;
				}
				// Override price changed values to betting manager
				info.setFraction(String.format("%s/%s",
						betManager.getPriceChangedNum(),
						betManager.getPriceChangedDen()));
				info.setDecimal(priceText);
				betManager.setFraction(spBool ? getString(R.string.spText)
						: info.getFraction());
				// Place bet with accepted price-changed price and with EW bet
				// option, whether it was before or not
				betManager.doPlaceSingleBet(info, betManager.getStake()
						.toString(), spBool, (betManager.getStake()
						.floatValue() < betManager.getTotalStake()
						.floatValue()) ? true : defaultFlag,
						BetSlipActivity.this);
				betManager.setBettingAction(true);
				showLoadingView();
			}
		});
		// Show bottom buttons
		initPhoneButtons();
	}

	/**
	 * Initialize Error view
	 * 
	 */
	protected void initBetError() {
		if (contentView == R.layout.loading_screen) {
			// Hide loading screen
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		setContentView(R.layout.bet_error);
		// Set state of bet slip to Error state
		betManager.setCurrentBetSlipPage(BetSlipPage.Error);

		// Initialize clickable text (first - login link)
		TextView textView = (TextView) findViewById(R.id.betError1);

		ClickableSpan spanLogin = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "place_bet", "");
				startActivity(new Intent(BetSlipActivity.this,
						LogInOutActivity.class));
			}
		};

		SpannableString spannableString = new SpannableString(
				getString(R.string.betErrorText1));
		// The login link covers the last 19 characters of the resource text, so changing that text
		// means changing these offsets.
		spannableString.setSpan(spanLogin, spannableString.length() - 19,
				spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(spannableString);
		MovementMethod mMetod = textView.getMovementMethod();
		// A span only reacts to taps when the view uses a link movement method. One is set only if
		// it is missing and link clicking is enabled.
		if ((mMetod == null || !(mMetod instanceof LinkMovementMethod))
				&& textView.getLinksClickable()) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// second - sign up link
		textView = (TextView) findViewById(R.id.betError2);
		ClickableSpan spanWebSite = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "open_wh_site", "");
				String uriStr = "https://mobet.williamhill.com/#!/iphone/acc/en-gb?action=GoRegister&affiliateID=YOUR_AFFILIATE_ID";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(uriStr));
				startActivity(intent);
			}
		};
		spannableString = new SpannableString(
				getString(R.string.betErrorText2));
		// This link spans from 19 to 12 characters before the end of the resource text, and is
		// tied to the text in the same way.
		spannableString.setSpan(spanWebSite, spannableString.length() - 19,
				spannableString.length() - 12,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(spannableString);
		mMetod = textView.getMovementMethod();
		if ((mMetod == null || !(mMetod instanceof LinkMovementMethod))
				&& textView.getLinksClickable()) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Show bottom buttons
		initPhoneButtons();

		// Show and handler Return ... button
		Button returnToRace = (Button) findViewById(R.id.returnToRace);
		returnToRace.setText(getReturnText());
		returnToRace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "return_to_race_card", "");
				finish();
			}
		});
	}

	/**
	 * Initialize geo blocked region
	 * 
	 */
	protected void initBetGeoBlocked() {
		if (contentView == R.layout.loading_screen) {
			// Hide loading screen
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		setContentView(R.layout.bet_geo_blocked);
		// Set Bet Slip bet slip state to Geo Blocked
		betManager.setCurrentBetSlipPage(BetSlipPage.GeoBlocked);

		// Initialize WHI logo click behavior
		Button whILogo = (Button) findViewById(R.id.whILogo);
		whILogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalitycsManager.getInstance().trackClickEvent(BetSlipActivity.this, "show_help_and_info", "");
				showHelpAndInfo();
			}
		});

		// First data region: link to the list of permitted countries
		String strInside = getString(R.string.seeListPermitted);
		ClickableSpan spanPermitted = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				String uriStr = "http://williamhill-lang.custhelp.com/cgi-bin/williamhill_lang.cfg/php/enduser/std_adp.php?p_faqid=3060&p_created=1106058751&p_sid=Y*HW5Rek&p_accessibility=0&p_redirect=&p_lva=108&p_sp=cF9zcmNoPTEmcF9zb3J0X2J5PSZwX2dyaWRzb3J0PSZwX3Jvd19jbnQ9MTI5LDEyOSZwX3Byb2RzPTEmcF9jYXRzPSZwX3B2PTEuMSZwX2N2PSZwX3BhZ2U9MSZwX3NlYXJjaF90ZXh0PWNvdW50cnk!&p_li=&p_topview=1";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(uriStr));
				startActivity(intent);
			}
		};

		SpannableString spannableString = new SpannableString(strInside);
		spannableString.setSpan(spanPermitted, 0, strInside.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		TextView link = (TextView) findViewById(R.id.seePermittedList);
		link.setText(spannableString);
		MovementMethod mMetod = link.getMovementMethod();
		if ((mMetod == null || !(mMetod instanceof LinkMovementMethod))
				&& link.getLinksClickable()) {
			link.setMovementMethod(LinkMovementMethod.getInstance());
		}

		link.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (((TextView) arg0).getMovementMethod() instanceof LinkMovementMethod) return;
				String uriStr = "http://williamhill-lang.custhelp.com/cgi-bin/williamhill_lang.cfg/php/enduser/std_adp.php?p_faqid=3060&p_created=1106058751&p_sid=Y*HW5Rek&p_accessibility=0&p_redirect=&p_lva=108&p_sp=cF9zcmNoPTEmcF9zb3J0X2J5PSZwX2dyaWRzb3J0PSZwX3Jvd19jbnQ9MTI5LDEyOSZwX3Byb2RzPTEmcF9jYXRzPSZwX3B2PTEuMSZwX2N2PSZwX3BhZ2U9MSZwX3NlYXJjaF90ZXh0PWNvdW50cnk!&p_li=&p_topview=1";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(uriStr));
				startActivity(intent);
			}
		});

		// Show Return ... button and handler
		Button returnToRace = (Button) findViewById(R.id.returnToRace);
		returnToRace.setText(getReturnText());
		returnToRace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "return_to_race_card", "");
				finish();
			}
		});
	}

	/**
	 * Shows No Location screen
	 * 
	 */
	protected void initBetNoLocation() {
		// Set bet slip state to no location state
		betManager.setCurrentBetSlipPage(BetSlipPage.NoLocation);
		// Init WHI logo button
		Button whILogo = (Button) findViewById(R.id.whILogo);
		whILogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalitycsManager.getInstance().trackClickEvent(BetSlipActivity.this, "show_help_and_info", "");
				showHelpAndInfo();
			}
		});

		// On click listener for Open settings button
		Button goToSettings = (Button) findViewById(R.id.openSetting);
		goToSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// The bet slip closes before settings open, so it is not resumed on top of the
				// race page afterwards.
				finish();
				startActivity(intent);
			}
		});

		// On click listener for Return ... button
		Button returnToRace = (Button) findViewById(R.id.returnToRace);
		returnToRace.setText(getReturnText());
		returnToRace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "return_to_race_card", "");
				finish();
			}
		});
	}

	@Override
	public void invalidate() {
		betManager.setCurrentUIListener(null);
		if (betManager.isBettingAction() == false) {
			super.invalidate();
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();

		GpsLocationListener locationListener = GpsLocationListener.getListener();
		if (locationListener.isNoLocation()) {
			locationListener.listen(this);
		}

		// The location state is read again after listen(), so a fix that arrives during that call
		// is used. Priority order is: no location, then a blocked country, then a request in
		// flight, then a pending validation, then the stored page.
		if (locationListener.isNoLocation()) {
			setContentView(R.layout.bet_no_location);
			// Initialize "No Location" page
			initBetNoLocation();
		} else if (!locationListener.isCountryAllowed()) {
			setContentView(R.layout.bet_geo_blocked);
			// Initialize 'Geo Blocked" page
			initBetGeoBlocked();
		} else if (betManager.isBettingAction()) {
			// Track action-listener
			betManager.setCurrentUIListener(this);
			// Show loading screen
			showLoadingView();
			initCallConfirmDialog();
		} else if (betManager.isLogged()
				&& betManager.getCurrentBetSlipPage() == BetSlipPage.Place
				&& betManager.isNeedValidateSel()) {
			showLoadingView();
			// if selection update needed
			BettingInfo info = manager.getCurrentBettingInfo();
			betManager.setBettingAction(true);
			betManager.doValidateSelection(info.getSelectionId(), info
					.getFraction(), this);
			initCallConfirmDialog();
		} else {
			// Init interface according betslip state
			if (betManager.getCurrentBetSlipPage() == BetSlipPage.Place) {
				initBetSlipPlace(); // Init Place Bet UI
			} else if (betManager.getCurrentBetSlipPage() == BetSlipPage.Error) {
				initBetError(); // Init error view
			} else if (betManager.getCurrentBetSlipPage() == BetSlipPage.MarketSuspended) {
				initBetMarkedSuspended(); // init Market Suspended state
			} else if (betManager.getCurrentBetSlipPage() == BetSlipPage.PriceChanged) {
				initBetPriceChanged(); // Init Price changed view
			} else if (betManager.getCurrentBetSlipPage() == BetSlipPage.Receipt) {
				if (betManager.isLogged()) {
					initBetSlipReceipt(); // Init receipt view
				} else {
					finish();
				}
			}
			// This dialog must exist before any phone link is tapped, because initPhoneButtons
			// only uses it at click time.
			initCallConfirmDialog(); // Init alert view for call
		}
		// Init header
		initHeader();

		// The location listener is detached on every resume once the page has been chosen.
		locationListener.remove(this);
	}

	@Override
	public void hideLoading() {
		super.hideLoading();
	}

	@Override
	public void loseConnection() {
		super.loseConnection();
		// Betting action is over when connection is lost
		betManager.setBettingAction(false);

		if (contentView == R.layout.loading_screen) {
			// Hide loading screen
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			loading.clearAnimation();
			loading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Used from inside of activity to show Help and info view
	 * 
	 */
	protected void showHelpAndInfo() {
		Intent intent = new Intent(BetSlipActivity.this,
				HelpAndInfromationActivity.class);
		this.startActivity(intent);
	}

	// /////////////////////////
	// ///// Betting events
	// /////////////////////////
	@Override
	public void handleBettingEvent(int operation, Object data, int errorCode) {
		// The in-flight flag is cleared before routing, so every branch below starts with no
		// betting action pending. Paths that send a new request set it again themselves.
		betManager.setBettingAction(false);
		if (errorCode != 0) { // got an error
			// Each error code picks the page to show next. Codes not listed here fall through to a
			// dialog showing the raw data text, so data must not be null for them.
			if ((errorCode == BettingDataManager.STATUS_MARKET_SUSPENDED) || (errorCode == BettingDataManager.STATUS_SELECTION_STARTED)) {
				// Show Market Suspended state
				hideLoadingView();
				initBetMarkedSuspended();
			} else if (errorCode == BettingDataManager.STATUS_PRICE_CHANGED) { // Price Changed
				// Show Price Changed state
				hideLoadingView();
				initBetPriceChanged();
			} else if (errorCode == BettingDataManager.STATUS_NOT_RECOGNISE_CREDENTIALS) {
				// Show Place screen with last data
				hideLoadingView();
				initBetSlipPlace();
				recalculateStakeAndRetuns();
			} else if ((errorCode == BettingDataManager.STATUS_CODE_PLACE_BET_FAILED) || (errorCode == BettingDataManager.STATUS_JSON_INVALID_INTEGER_VALUE)) {
				// Show Error view
				hideLoadingView();
				initBetError();
			} else if (errorCode == BettingDataManager.STATUS_INSUFFICIENT_FUNDS) {
				// Redirect to top up
				betManager.setTopUpFromBetSlip(true);
				Intent intent = new Intent(this, TopUpActivity.class);
				startActivity(intent);
			} else {
				// Show raw error message
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.betSlipError));
				builder.setMessage(data.toString());

				builder.setNegativeButton(getString(R.string.dialogOkButton),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// The Place page is rebuilt only if the loading screen is still
								// up. Otherwise the current page is left as it is.
								if (contentView == R.layout.loading_screen) {
									// Hide loading screen
									ImageView loading = (ImageView) findViewById(R.id.loading_image);
									ImageManager.hideLoading(loading);
									loading.setVisibility(View.INVISIBLE);
									// Show Place screen
									setContentView(R.layout.bet_slip_place);
									initBetSlipPlace();
								}
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			// Success results chain by operation code: 1 starts a selection validation, 5 shows
			// the Place page, and 6 shows the receipt. Any other code changes nothing on screen.
			if (operation == BettingDataManager.EXTERNAL_OPERATION_LOGIN) {
				// Validate the selection
				BettingInfo info = manager.getCurrentBettingInfo();
				betManager.setBettingAction(true);
				betManager.doValidateSelection(info.getSelectionId(), info
						.getFraction(), this);
			}
			if (operation == BettingDataManager.EXTERNAL_OPERATION_VALIDATE_SELECTION) {
				// Show Place screen
				hideLoadingView();
				// Clearing the flag stops onResume from sending another validation when the user
				// returns to the Place page.
				betManager.setNeedValidateSel(false);
				initBetSlipPlace();
			}
			if (operation == BettingDataManager.EXTERNAL_OPERATION_PALCE_SINGLE_BET) {
				// Show bet receipt screen
				hideLoadingView();
				initBetSlipReceipt();
			}
		}
	}

	/**
	 * Used for initializing bottom buttons of UI
	 * 
	 */
	private void initPhoneButtons() {

		String strOutside = getString(R.string.phoneOutside);
		ClickableSpan phone = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "call_phone_outside", "");
				// Presents confirmation alert to perform a call to WHI phone
				currentDialogTitle = strOutside;
				callConfirmDialog.setTitle(currentDialogTitle);
				callConfirmDialog.show();
			}

		};

		SpannableString spannableString = new SpannableString(strOutside);
		spannableString.setSpan(phone, 0, strOutside.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		TextView outsideButton = (TextView) findViewById(R.id.phoneOutside);
		outsideButton.setText(spannableString);
		MovementMethod mMetod = outsideButton.getMovementMethod();
		if ((mMetod == null || !(mMetod instanceof LinkMovementMethod))
				&& outsideButton.getLinksClickable()) {
			outsideButton
					.setMovementMethod(LinkMovementMethod.getInstance());
		}
		outsideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((TextView) v).getMovementMethod() instanceof LinkMovementMethod) return;
				// GA Tracker
				AnalitycsManager.getInstance().trackClickEvent(
						BetSlipActivity.this, "call_phone_outside", "");
				// Presents confirmation alert to perform a call to WHI phone
				currentDialogTitle = strOutside;
				callConfirmDialog.setTitle(currentDialogTitle);
				callConfirmDialog.show();
			}
		});
	}

	/**
	 * Returns button label text according to its content
	 * 
	 */
	private String getReturnText() {
		String string;
		// Pages other than the three listed leave the return button without text.
		switch (betManager.getPreviousPage()) {
		case Cards:
			string = getString(R.string.returnToRace);
			break;
		case Predictor:
			string = getString(R.string.returnToPredictor);
			break;
		case PriceWise:
			string = getString(R.string.returnToPricewise);
			break;
		default:
			string = "";
			break;
		}
		return string;
	}

}
