/*
 * Shows a free-bet offer screen with a custom title bar. Tapping the logo opens the help and
 * information screen, and a clickable span in the body text opens the terms screen. Both taps are
 * recorded as click events before the new screen starts.
 */
package com.fenrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.googleanalytics.AnalitycsManager;

public class FreeBetOfferActivity extends Activity {


 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  initHeader();
 }

 protected void initHeader() {
  // The custom title feature must be requested before setContentView, and the title layout can
  // only be set after it, so these three calls keep this order.
  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
  setContentView(R.layout.free_bet_offer);
  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);
  TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
  titleLabel.setText(getString(R.string.freeBetOffer));
  // Views are looked up only after the content layout has been set above.
  initViews();
 }

 protected void showHelpAndInfo() {
  Intent intent = new Intent(this, HelpAndInfromationActivity.class);
  startActivity(intent);
 }

 protected void initViews() {

  ImageView whILogo = (ImageView) findViewById(R.id.whILogo);
  whILogo.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    AnalitycsManager.getInstance().trackClickEvent(FreeBetOfferActivity.this, "show_help_and_info", "");
    showHelpAndInfo();

   }
  });

  ClickableSpan spanBet = new ClickableSpan() {

   @Override
   public void onClick(View widget) {
    AnalitycsManager.getInstance().trackClickEvent(FreeBetOfferActivity.this, "show_terms_and_conditions", "");
    Intent intent = new Intent(FreeBetOfferActivity.this, TermsAndConditionsActivity.class);
    // This class does not extend BaseActivity, so the reorder flag is set here by hand.
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
   }
  };

  String strBet = getString(R.string.tcApply);
  SpannableString spannableString = new SpannableString(strBet);
  // The span covers the first 20 characters of the tcApply string. The resource must be at least
  // 20 characters long, or setSpan throws.
  spannableString.setSpan(spanBet, 0, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
  TextView text = (TextView) findViewById(R.id.textLabel);
  text.setText(spannableString);

  MovementMethod mMetod = text.getMovementMethod();
  // Link movement is installed only when links are clickable and none is already set. Without it
  // the span receives no taps.
  if ((mMetod == null || !(mMetod instanceof LinkMovementMethod)) && text.getLinksClickable()) {
   text.setMovementMethod(LinkMovementMethod.getInstance());
  }

 }

 @Override
 protected void onResume() {
  // Adds nothing to the superclass behaviour.
  super.onResume();

 };

}
