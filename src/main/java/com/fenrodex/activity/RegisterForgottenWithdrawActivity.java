/*
 * Shows one screen in one of three modes chosen from the AccountDataManager flags: register,
 * forgotten password, or otherwise withdraw. The mode sets the title and both header texts. In
 * register mode it also adds tappable texts that open the free bet offer and terms screens. A
 * phone button opens a confirmation dialog whose title is the number text; its Call button dials
 * that same text. initHeader runs from both onCreate and onResume, so the dialog and every
 * listener are rebuilt on each resume.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.data.AccountDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;

public class RegisterForgottenWithdrawActivity extends BaseActivity{
	/**
	 * Read on every initHeader call, so a mode change between resumes is reflected in the title
	 * and texts.
	 */
	AccountDataManager manager = AccountDataManager.getInstance();
	AlertDialog callConfirmDialog; 
	/**
	 * Text last set as the dialog title. The Call button builds its tel: URI from it, so it must
	 * be set before the dialog is shown.
	 */
	private CharSequence currentDialogTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede setContentView, and setFeatureInt must follow it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register_withdraw_forgotten);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);
		initHeader();
	}
	
	private void initHeader() {
		TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
		// register is checked first, so it wins if both flags are set; with neither flag set the
		// screen is in withdraw mode.
		if (manager.isRegister()) {
			titleLabel.setText(getString(R.string.register));
		} else if (manager.isForgotten()) {
			titleLabel.setText(getString(R.string.forgottenPasswordHeader));
		}
		else {
			titleLabel.setText(getString(R.string.withdraw));
		}
		initCallConfirmDialog();
		initViews();
		
	}
	
	protected void showHelpAndInfo() {
		startActivity(new Intent(this, HelpAndInfromationActivity.class));
	}
	
	protected void showWHMobileSite() {
		// Opens a fixed address with ACTION_VIEW, leaving the choice of handling app to the
		// system.
		String uriStr = "https://mobet.williamhill.com/#!/iphone/acc/en-gb?action=GoRegister&affiliateID=rpandroid";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
		startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	protected void initCallConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key does not dismiss it; only the Cancel button does.
		builder.setCancelable(false)
		.setPositiveButton(getString(R.string.call),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { 
				// For example, a label text of 123 gives the URI tel:123. ACTION_CALL places the
				// call directly and requires the CALL_PHONE permission.
				String string = String.format("tel:%s", currentDialogTitle);
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(string));
				startActivity(intent);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		callConfirmDialog = builder.create();
	}
	
	private void initViews() {
		ImageView whILogo = (ImageView)findViewById(R.id.whILogo);
		whILogo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(RegisterForgottenWithdrawActivity.this, "show_help_and_info", "");
				showHelpAndInfo();
			}
		});
		LinearLayout visitWHButton = (LinearLayout)findViewById(R.id.visitWHButton);
		visitWHButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(RegisterForgottenWithdrawActivity.this, "show_wh_mobile_site", "");
				showWHMobileSite();
			}
		});
		
		LinearLayout callNumberButton = (LinearLayout)findViewById(R.id.callNumberOver);
		final TextView buttonLabel = (TextView)findViewById(R.id.overCusLabel);
		// The label is set here and read back in the click handler, so the number dialled is
		// whatever this string resource holds.
		buttonLabel.setText(getString(R.string.phoneOutside));
		callNumberButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(RegisterForgottenWithdrawActivity.this, "call_phone", "");
				// The title and the dial target come from the same text, so the number the user
				// confirms is the number called.
				currentDialogTitle = buttonLabel.getText();
				callConfirmDialog.setTitle(currentDialogTitle);
				callConfirmDialog.show();
			}
		});		
		TextView callButtonHLabel = (TextView)findViewById(R.id.callButtonHeader);
		TextView visitWHHLabel = (TextView)findViewById(R.id.visitWHheader);
		TextView makeSure1 = (TextView)findViewById(R.id.makeSure1);
		TextView makeSure2 = (TextView)findViewById(R.id.makeSure2);
		TextView bottomText = (TextView)findViewById(R.id.registerBotom);
		
		// One span instance is attached to both strings below; each string keeps its own text, and
		// both open the same screen.
		ClickableSpan spanBetOfer = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				AnalitycsManager.getInstance().trackClickEvent(RegisterForgottenWithdrawActivity.this, "show_free_bet_offer", "");
				startActivity(new Intent(RegisterForgottenWithdrawActivity.this, FreeBetOfferActivity.class));
			}
		};
		SpannableString spannableString1 = new SpannableString(getString(R.string.makeSure));
		// The span covers the last 13 characters, so the string must be at least 13 characters
		// long for the start index to be valid.
		spannableString1.setSpan(spanBetOfer, spannableString1.length() - 13, spannableString1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableString spannableString2 = new SpannableString(getString(R.string.makeSureEnter));
		spannableString2.setSpan(spanBetOfer, spannableString2.length() - 13, spannableString2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		ClickableSpan spanTCApply = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				AnalitycsManager.getInstance().trackClickEvent(RegisterForgottenWithdrawActivity.this, "place_bet", "");
				startActivity(new Intent(RegisterForgottenWithdrawActivity.this, TermsAndConditionsActivity.class));
			}
		};
		SpannableString spannableStringTC = new SpannableString(getString(R.string.tcApply));
		// Covers characters 0 to 20, so the string must be at least 20 characters long.
		spannableStringTC.setSpan(spanTCApply, 0, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		// Only register mode shows the three linked texts; the other modes hide them and center
		// both headers.
		if (manager.isRegister()) {
			callButtonHLabel.setGravity(Gravity.LEFT);
			callButtonHLabel.setText(getString(R.string.callregister));
			
			visitWHHLabel.setGravity(Gravity.LEFT);
			visitWHHLabel.setText(getString(R.string.visitWHRegister));
			
			makeSure1.setText(spannableString1);
			makeSure1.setVisibility(View.VISIBLE);
			// As for each linked text below, LinkMovementMethod is needed for the span to receive
			// taps. It is set only when absent and when links are clickable.
			MovementMethod mMetod = makeSure1.getMovementMethod();
			if ((mMetod == null || !(mMetod instanceof LinkMovementMethod)) && makeSure1.getLinksClickable()) {
				makeSure1.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			makeSure2.setText(spannableString2);
			makeSure2.setVisibility(View.VISIBLE);
			mMetod = makeSure2.getMovementMethod();
			if ((mMetod == null || !(mMetod instanceof LinkMovementMethod)) && makeSure2.getLinksClickable()) {
				makeSure2.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			bottomText.setText(spannableStringTC);
			bottomText.setVisibility(View.VISIBLE);
			mMetod = bottomText.getMovementMethod();
			if ((mMetod == null || !(mMetod instanceof LinkMovementMethod)) && bottomText.getLinksClickable()) {
				bottomText.setMovementMethod(LinkMovementMethod.getInstance());
			}
				
		} else if (manager.isForgotten()) {
			callButtonHLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			callButtonHLabel.setText(getString(R.string.callPassword));
			
			visitWHHLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			visitWHHLabel.setText(getString(R.string.visitWHCom));
			
			
			makeSure1.setVisibility(View.GONE);
			makeSure2.setVisibility(View.GONE);
			bottomText.setVisibility(View.GONE);
		}
		else {
			callButtonHLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			callButtonHLabel.setText(getString(R.string.callWithdraw));
			
			visitWHHLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			visitWHHLabel.setText(getString(R.string.visitWHCom));
			
			makeSure1.setVisibility(View.GONE);
			makeSure2.setVisibility(View.GONE);
			bottomText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the title, dialog and listeners on each resume, so the first resume repeats the
		// work already done in onCreate.
		initHeader();
	}
	
	@Override
	public void handleEvent(DataEvent event) {
	
	}
	
}
