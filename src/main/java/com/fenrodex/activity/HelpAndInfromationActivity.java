/*
 * Shows a help and information screen with an HTML title, a bulleted text block, three clickable
 * labels and a button. Each of these opens a fixed web page in a browser through an ACTION_VIEW
 * intent. initHeader sets up the window and then calls initViews, which wires each label the same
 * way: a span over its whole text, link movement when links are clickable, and a click listener on
 * the view as a fallback. Every tap is recorded with AnalitycsManager before the page opens.
 */
package com.fenrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.googleanalytics.AnalitycsManager;

public class HelpAndInfromationActivity extends Activity {

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  initHeader();
 }

 protected void initHeader() {
  // Requesting the custom title must come before setContentView, and setting the title layout
  // after it, so this order cannot change.
  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
  setContentView(R.layout.help_and_information);
  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);
  TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
  // The title string is parsed as HTML, so markup in the resource is rendered rather than shown as
  // text.
  titleLabel.setText(Html.fromHtml(getString(R.string.helpAndInfo)));
  initViews();
 }

 protected void showTermsAndConditions() {
  // Each show method builds a view intent for a fixed URL. startActivity throws
  // ActivityNotFoundException when no app can open it.
  String url = "http://help.bookmaker.example/cgi-bin/help.cfg/php/enduser/std_adp.php?p_faqid=6719";
  Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
  startActivity(intent);
 }

 protected void showPrivacyPolicy() {
  String url = "http://help.bookmaker.example/cgi-bin/help.cfg/php/enduser/std_adp.php?p_faqid=6721";
  Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
  startActivity(intent);
  
  
 }

 protected void showrResponsibleGambling() {
  String url = "http://help.bookmaker.example/cgi-bin/help.cfg/php/enduser/std_adp.php?p_faqid=2733&p_created=1083154477&p_sid=oBNZBrdk&p_accessibility=0&p_redirect=&p_lva=&p_sp=cF9zcmNoPTEmcF9zb3J0X2J5PSZwX2dyaWRzb3J0PSZwX3Jvd19jbnQ9MTQ0LDE0NCZwX3Byb2RzPTEmcF9jYXRzPSZwX3B2PTEuMSZwX2N2PSZwX3BhZ2U9MSZwX3NlYXJjaF90ZXh0PXJlc3BvbnNpYmxlIGdhbWluZw!!&p_li=&p_topview=1";
  Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
  startActivity(intent);
 }
 
 protected void showWHMobileSite() {
  // This class is a plain Activity, so unlike BaseActivity no reorder flag is added to these
  // intents.
  String url = "https://mobile.bookmaker.example/#!/iphone/acc/en-gb?action=GoRegister&affiliateID=AFFILIATE_ID";
  Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
  startActivity(intent);
 }

 protected void initViews() {

  TextView label3 = (TextView) findViewById(R.id.helpInfoLabel3);

  // Every semicolon becomes a bullet and every newline a line break before HTML parsing. For
  // example, "a;b\nc" becomes "a&bull;b<br/>c". An entity such as "&amp;" in the resource would
  // also lose its semicolon.
  String str = getString(R.string.helpInfoLabel3).replaceAll(";", "&bull;").replaceAll("\n", "<br/>");
  label3.setText(Html.fromHtml(str));

  String strTerms = getString(R.string.tandc);
  ClickableSpan spanTerms = new ClickableSpan() {

   @Override
   public void onClick(View widget) {
    AnalitycsManager.getInstance().trackClickEvent(HelpAndInfromationActivity.this, "show_terms_and_conditions", "");
    showTermsAndConditions();
   }
  };
  SpannableString spannableString = new SpannableString(strTerms);
  // The span runs from 0 to the full length, so the whole label is tappable. An empty resource
  // would give a zero-length span that cannot be tapped.
  spannableString.setSpan(spanTerms, 0, strTerms.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
  TextView termsAndCon = (TextView) findViewById(R.id.termpAndConIn);
  termsAndCon.setText(spannableString);

  MovementMethod mMetod = termsAndCon.getMovementMethod();
  if ((mMetod == null || !(mMetod instanceof LinkMovementMethod)) && termsAndCon.getLinksClickable()) {
   termsAndCon.setMovementMethod(LinkMovementMethod.getInstance());
  }

  // Clicks on the view itself take the same action, when the span cannot handle them, and are
  // tracked under the same event name as the span.
  termsAndCon.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    // Returning early when link movement is active means the span alone handles the tap, so it is
    // tracked once rather than twice.
    if (((TextView) v).getMovementMethod() instanceof LinkMovementMethod) return;
    AnalitycsManager.getInstance().trackClickEvent(HelpAndInfromationActivity.this, "show_terms_and_conditions", "");
    showTermsAndConditions();

   }
  });

  String strPolicy = getString(R.string.privacyPolicy);
  ClickableSpan spanPolicy = new ClickableSpan() {

   @Override
   public void onClick(View widget) {
    AnalitycsManager.getInstance().trackClickEvent(HelpAndInfromationActivity.this, "show_privacy_policy", "");
    showPrivacyPolicy();

   }
  };
  SpannableString spannableString1 = new SpannableString(strPolicy);
  spannableString1.setSpan(spanPolicy, 0, strPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
  TextView privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);
  privacyPolicy.setText(spannableString1);

  // The same local is reused for each label's movement-method check.
  mMetod = privacyPolicy.getMovementMethod();
  if ((mMetod == null || !(mMetod instanceof LinkMovementMethod)) && privacyPolicy.getLinksClickable()) {
   privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
  }

  privacyPolicy.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    if (((TextView) v).getMovementMethod() instanceof LinkMovementMethod) return;
    AnalitycsManager.getInstance().trackClickEvent(HelpAndInfromationActivity.this, "show_privacy_policy", "");
    showPrivacyPolicy();
   }
  });

  // Wired the same way as the two labels above, with its own event name and page.
  String strGambling = getString(R.string.respGambling);
  ClickableSpan spanGambling = new ClickableSpan() {

   @Override
   public void onClick(View widget) {
    AnalitycsManager.getInstance().trackClickEvent(HelpAndInfromationActivity.this, "show_responsible_gambling", "");
    showrResponsibleGambling();
   }
  };
  SpannableString spannableString2 = new SpannableString(strGambling);
  spannableString2.setSpan(spanGambling, 0, strGambling.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
  TextView respGambling = (TextView) findViewById(R.id.respGambling);
  respGambling.setText(spannableString2);

  mMetod = respGambling.getMovementMethod();
  if ((mMetod == null || !(mMetod instanceof LinkMovementMethod)) && respGambling.getLinksClickable()) {
   respGambling.setMovementMethod(LinkMovementMethod.getInstance());
  }

  respGambling.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    if (((TextView) v).getMovementMethod() instanceof LinkMovementMethod) return;
    AnalitycsManager.getInstance().trackClickEvent(HelpAndInfromationActivity.this, "show_responsible_gambling", "");
    showrResponsibleGambling();
   }
  });
  
  // The button has no span or movement method, so its listener always tracks the tap and opens the
  // site.
  Button mobileSiteButton = (Button) findViewById(R.id.mobileSiteButton);
  mobileSiteButton.setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    AnalitycsManager.getInstance().trackClickEvent(HelpAndInfromationActivity.this, "show_wh_mobile_site", "");
    showWHMobileSite();
   }
  });

 }

 @Override
 protected void onResume() {
  // Adds nothing to the superclass behaviour.
  super.onResume();

 };

}
