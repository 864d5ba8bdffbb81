/*
 * Shows the terms and conditions text under a custom title bar. A logo tap opens the help screen,
 * and a clickable span in the text opens the free bet offer; each tap is reported to analytics
 * first. onCreate delegates to initHeader, which sets up the window and content and only then
 * calls initViews, so views are looked up after setContentView.
 */
package com.fenrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.googleanalytics.AnalitycsManager;

public class TermsAndConditionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
	}
	
	protected void initHeader(){	
		// requestWindowFeature throws AndroidRuntimeException if called after content is set, so
		// it comes first; setFeatureInt for the title layout follows setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.terms_and_conditions);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);
		final TextView title = (TextView) findViewById(R.id.titleLabel);
		title.setText(getString(R.string.tAndc));
		initViews();
	}
	
	protected void showHelpAndInfo() {
		Intent intent = new Intent(this, HelpAndInfromationActivity.class);
		startActivity(intent);
	}
	
	protected void initViews(){
		ImageView whILogo = (ImageView) findViewById(R.id.whILogo);
		whILogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(TermsAndConditionsActivity.this, "show_help_and_info", "");
				showHelpAndInfo();
			}
		});
		
		ClickableSpan spanBet = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				AnalitycsManager.getInstance().trackClickEvent(TermsAndConditionsActivity.this, "show_free_bet_offer", "");
				Intent intent = new Intent(TermsAndConditionsActivity.this, FreeBetOfferActivity.class);
				// REORDER_TO_FRONT brings an existing FreeBetOfferActivity instance forward
				// instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				TermsAndConditionsActivity.this.startActivity(intent);
			}
		};
		
		SpannableString spannableString = new SpannableString(getString(R.string.termsAndConText2));
		// The span covers characters 30 to 33 of the resource text, with the end exclusive. A text
		// shorter than 34 characters makes setSpan throw IndexOutOfBoundsException.
		spannableString.setSpan(spanBet, 30, 34, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		TextView text = (TextView)findViewById(R.id.textLabel);
		text.setText(spannableString);
		 // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod. It is
		 // installed only if not already present and only if the view's links are clickable.
		 MovementMethod mMetod = text.getMovementMethod();
		    if ((mMetod == null || !(mMetod instanceof LinkMovementMethod))
		            && text.getLinksClickable()) {
		        text.setMovementMethod(LinkMovementMethod.getInstance());
		    }
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}
}
