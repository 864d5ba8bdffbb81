/*
 * Shows the user's open bets. On creation it puts up a loading screen with a custom title, builds
 * the call-confirmation dialog and asks BettingDataManager for bets from three days before the
 * server date to one day after it, passing itself as listener. The answer arrives in
 * handleBettingEvent, which swaps in either the bet list (initViews) or a no-bets layout with a
 * tappable phone number and site link (initNoBetsView); any other failure shows an error dialog
 * that closes the activity. The list's more button repeats the request over a thirty-day window.
 * The phone text reaches the dialog's call button through currentDialogTitle.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.OpenBet;
import com.fenrodex.bo.OpenBetSelection;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.data.betting.IBettingListener;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OpenBetsActivity extends BaseActivity implements IBettingListener {
	
	/**
	 * Phone text last tapped; the confirm dialog shows it as its title and its call button builds
	 * the tel: URI from it, so it must be set before the dialog is shown.
	 */
	private CharSequence currentDialogTitle;
	
	/**
	 * Built once in initHeader and reused for every tap; only its title changes between uses.
	 */
	private AlertDialog callConfirmDialog;

	/**
	 * Set when the user asks for the thirty-day window; the next initViews then hides the more
	 * button.
	 */
	private boolean isBigFormat = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The header is set up before loadData so that the loading screen and the dialog already
		// exist when the manager's answer triggers initViews or initNoBetsView.
		super.onCreate(savedInstanceState);
		
        initHeader();

        loadData();
	}

	protected void initHeader() {
	    // requestWindowFeature must come before setContentView and setFeatureInt after it, or the
	    // custom title layout is not applied.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.loading_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);

		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		// The title stays empty until the bet count is known.
		titleLabel.setText("");
		
		ImageView loading = (ImageView)findViewById(R.id.loading_image);
		loading.setVisibility(View.VISIBLE);
		ImageManager.showLoading(loading);
		
		initCallConfirmDialog();
	}
	
	/**
	 * Moves to the no-bets layout from either the loading screen, stopping its animation first, or
	 * the list. If that layout is already shown it is kept and only its views are rewired. The
	 * title then shows a count of zero, and the phone and site texts become clickable spans.
	 */
	public void initNoBetsView(){
		if(contentView==R.layout.loading_screen){
			ImageView loading = (ImageView)findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
	
			setContentView(R.layout.open_bets_no_bets);
		}else if(contentView==R.layout.open_bets_list){
	    		setContentView(R.layout.open_bets_no_bets);
		}
		
	    TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
	    titleLabel.setText(String.format(getString(R.string.headerOpenBets), 0));

	    final String strOutside = getString(R.string.phoneOutside);
	    
	    // The span records an analytics click, stores the phone string as the dialog title and
	    // shows the confirm dialog.
	    ClickableSpan phone = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				AnalitycsManager.getInstance().trackClickEvent(OpenBetsActivity.this, "call_phone_outside", "");
				
				currentDialogTitle = strOutside;
				callConfirmDialog.setTitle(currentDialogTitle);
				callConfirmDialog.show(); 
			}
		};
		
		SpannableString spannableString = new SpannableString(strOutside);
        // The span covers the whole string, so a tap on any character triggers it.
        spannableString.setSpan(phone, 0, strOutside.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        final TextView outsideButton = (TextView) findViewById(R.id.phoneOutside); 
        outsideButton.setText(spannableString);
		MovementMethod m = outsideButton.getMovementMethod();
		// ClickableSpan taps reach onClick only through a LinkMovementMethod, which is installed
		// only when the view allows clickable links and has none yet.
		if ((m == null || !(m instanceof LinkMovementMethod))) {
	        if (outsideButton.getLinksClickable()) {
	        	outsideButton.setMovementMethod(LinkMovementMethod.getInstance());
	        }
	    }
		
		// Tapping the view when the span cannot take the tap does the same as tapping the span: it
		// records the event, sets the number and shows the dialog.
		outsideButton.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				// With a LinkMovementMethod the span has already handled the tap, so returning
				// here keeps the event from being tracked and the dialog from being shown twice.
				if (((TextView) v).getMovementMethod() instanceof LinkMovementMethod) return;
				AnalitycsManager.getInstance().trackClickEvent(OpenBetsActivity.this, "call_phone_outside", "");
				
				OpenBetsActivity.this.currentDialogTitle = strOutside;
				OpenBetsActivity.this.callConfirmDialog.setTitle(currentDialogTitle);
				callConfirmDialog.show(); 
			}
		});
		
		
		// link to the bookmaker's registration page
		ClickableSpan spanBet = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				String url = "https://mobet.williamhill.com/#!/iphone/acc/en-gb?action=GoRegister&affiliateID=YOUR_AFFILIATE_ID";
				Intent intentHelp = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(intentHelp);
			}
		};
		
		SpannableString visitSiteSpannable = new SpannableString(getString(R.string.visitSite));
        // startIndex locates the link words inside the visitSite sentence; if whMobileLink does
        // not occur there, indexOf gives -1 and setSpan throws, so the two strings must stay in
        // step.
        int startIndex = getString(R.string.visitSite).indexOf(getString(R.string.whMobileLink));
        visitSiteSpannable.setSpan(spanBet, startIndex, startIndex+getString(R.string.whMobileLink).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        TextView visitSiteView = (TextView) findViewById(R.id.visitSite);
        visitSiteView.setText(visitSiteSpannable);
        
        // Same movement-method rule as for the phone text.
        m = visitSiteView.getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod))) {
	        if (visitSiteView.getLinksClickable()) {
	        	visitSiteView.setMovementMethod(LinkMovementMethod.getInstance());
	        }
	    }
	        
	}
	
	/**
	 * The dialog cannot be cancelled by back or outside taps, so the user must pick a button. Call
	 * formats currentDialogTitle as "tel:<text>" and starts ACTION_CALL, which places the call
	 * directly instead of opening the dialer.
	 */
	protected void initCallConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(false)
	           .setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	          	 	 String telUri = String.format("tel:%s", currentDialogTitle);
                     Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
                     startActivity(intent);
	               }
	           })
	           .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
	    callConfirmDialog = builder.create();
	}

	public void initViews() {
		// The rows are rebuilt from manager.getUserBets on every call, and removeAllViews clears
		// the rows of an earlier fill so that a repeat call does not duplicate them.
		if(contentView==R.layout.loading_screen){
			ImageView loading = (ImageView)findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
	
			setContentView(R.layout.open_bets_list);
		}else if(contentView==R.layout.open_bets_no_bets){
	    		setContentView(R.layout.open_bets_list);
		}
		
		BettingDataManager manager = BettingDataManager.getInstance();

		// get the layout
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainScrollView);
		mainLayout.removeAllViews();

		final List<OpenBet> betsList = manager.getUserBets();
		
		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		titleLabel.setText(String.format(getString(R.string.headerOpenBets), betsList.size()));

		for (final OpenBet bet:betsList) {

			LinearLayout betLayout = (LinearLayout)View.inflate(this, R.layout.open_bets_item, null);
			 
			// SGL bets, matched case-insensitively, take price, event and stake from their first
			// selection; every other type is shown as an accumulator with stake and date.
			if (bet.getBetType().equalsIgnoreCase("SGL")) {
				
				TextView title = (TextView)betLayout.findViewById(R.id.boldTitle); 
				OpenBetSelection selection = null;
				
				if (bet.getSelections() != null && bet.getSelections().size() > 0) {
					selection = bet.getSelections().get(0);
				}
				
				String textBuffer = "";
				
				if (selection != null) {
					// A denominator of "0" gives the SP text. With fractional odds on, or a
					// decimal price of "0.0", the price is num/den; otherwise it is the decimal
					// string. Example: num "5", den "2", dec "3.5" shows "5/2" with fractional
					// odds on and "3.5" with them off.
					if (selection.getPriceDen().equals("0")) {
						textBuffer = getString(R.string.spText);
					}
					else if (CardDataManager.getInstance().isFractionalOdds())
					{
						textBuffer = String.format("%s/%s", selection.getPriceNum(), selection.getPriceDen());
					}
					else if ("0.0".equals(selection.getPriceDec()))
					{
						textBuffer = String.format("%s/%s", selection.getPriceNum(), selection.getPriceDen());
					}
					else
					{
						textBuffer = selection.getPriceDec();
					}
				}
				
				// With no selection textBuffer stays empty, so the title is the reference followed
				// by " @ ".
				title.setText(String.format("%s @ %s", bet.getBetReference(), textBuffer));
						
				TextView eventDescView = (TextView)betLayout.findViewById(R.id.line2);
				if (selection != null) {
					eventDescView.setText(selection.getEventDesc());
				}
				
				TextView stakeView = (TextView)betLayout.findViewById(R.id.line3);
				
				if (selection != null) {
					// A modifier of "W" maps to the win text and any other value to the each-way
					// text.
					stakeView.setText(String.format("%s%s %s", GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), bet.getUnitStake(), bet.getBetModifier().equalsIgnoreCase("W") ? getString(R.string.winText) : getString(R.string.eachWayText)));
				}
			}
			else {
				
				TextView title = (TextView)betLayout.findViewById(R.id.boldTitle); 
				// Produces "<symbol> <stake> <accumulator text> - <win or each-way text>".
				title.setText(String.format("%s %s", String.format("%s %s", GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), bet.getUnitStake()), String.format("%s - %s", getString(R.string.accumulator), bet.getBetModifier().equalsIgnoreCase("W") ? getString(R.string.winText) : getString(R.string.eachWayText))));
			
				TextView line2View = (TextView)betLayout.findViewById(R.id.line2);
				line2View.setVisibility(View.GONE);
				
				TextView dateView = (TextView)betLayout.findViewById(R.id.line3);
				// parse reads only the leading year-month-day and ignores any trailing time, which
				// is then reformatted as day, short month name and year. A null or unparseable
				// value leaves the line empty.
				SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
				Date cDate = null;
				String date = "";
				try {
					if (bet.getBetDateTime() != null) {
						cDate = sp.parse(bet.getBetDateTime());
						sp = new SimpleDateFormat("dd MMM yyyy");
						date = sp.format(cDate);
					}
				} catch (ParseException e) {
					// Ignored
				}
				dateView.setText(date);
			}

			// The tap stores the bet in the shared manager as the selected bet, which
			// OpenBetsDetailActivity reads when it starts.
			betLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(OpenBetsActivity.this, "show_bet_details", "");
					
					BettingDataManager manager = BettingDataManager.getInstance();
					manager.setSelectedBet(bet);
					Intent betsIntent = new Intent(OpenBetsActivity.this, OpenBetsDetailActivity.class);
			        startActivity(betsIntent);
				
				}
			});
			
			mainLayout.addView(betLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			View separator = View.inflate(this,
					R.layout.separator, null);
			mainLayout.addView(separator, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));


			// Only the first row asks for focus.
			if (betsList.indexOf(bet) == 0) {
				betLayout.requestFocus();
			}
		}	

		final Button depositButton = (Button)findViewById(R.id.moreButton);
		if(isBigFormat){
			depositButton.setVisibility(View.GONE);
		}
		
		depositButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(OpenBetsActivity.this, "show_more_open_bets", "");
				
				// Set before the request so that the list rebuilt from the reply hides this
				// button.
				isBigFormat = true;
				Date serverDate = ConfigurationManager.getInstance().getAppServerDate();
				Date secDate = null;
				if(serverDate == null)
					serverDate = new Date();
				
		        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        Calendar c = Calendar.getInstance();
		        c.setTime(serverDate); 
		        // The window runs from 30 days before the server date, or device time when none is
		        // known, to one day after it. The manager stores both bounds before the request.
		        c.add(Calendar.DATE, -30);
		        Date frstDate = c.getTime();
		        c.setTime(serverDate); 
		        c.add(Calendar.DATE, +1);
		        secDate = c.getTime();
		        
		        final BettingDataManager manager = BettingDataManager.getInstance();
		        manager.setOpenBetsFromDate(df.format(frstDate));
				manager.setOpenBetsToDate(df.format(secDate));
				manager.doGetOpenBets(df.format(frstDate), df.format(secDate), OpenBetsActivity.this);
				// The loading screen is shown while waiting; the contentView check keeps it from
				// being inflated again.
				if(OpenBetsActivity.this.contentView != R.layout.loading_screen){
	         	   OpenBetsActivity.this.setContentView(R.layout.loading_screen);
	        	   ImageView loading = (ImageView)findViewById(R.id.loading_image);
	        	   loading.setVisibility(View.VISIBLE);
	        	   ImageManager.showLoading(loading);
	            }
			}
		});

	}

	@Override
	public void invalidate() {
	}

	@Override
	protected final void onResume() {
		super.onResume();
		
	}

	/**
	 * Data events are ignored; this screen reacts only through handleBettingEvent.
	 */
	@Override
	public void handleEvent(DataEvent event) {
	}

	/**
	 * The same request as the more button, but over a shorter window. Example: a server time of
	 * noon on day D gives bounds from noon on D-3 to noon on D+1, each formatted as "yyyy-MM-dd
	 * HH:mm:ss".
	 */
	private void loadData() {
		BettingDataManager manager = BettingDataManager.getInstance();
		
		Date serverDate = ConfigurationManager.getInstance().getAppServerDate();
		Date secDate = null;
		if(serverDate == null)
			serverDate = new Date();
		
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTime(serverDate); 
        c.add(Calendar.DATE, -3);
        Date frstDate = c.getTime();
        c.setTime(serverDate); 
        c.add(Calendar.DATE, +1);
        secDate = c.getTime();
        
        manager.setOpenBetsFromDate(df.format(frstDate));
		manager.setOpenBetsToDate(df.format(secDate));
		manager.doGetOpenBets(df.format(frstDate), df.format(secDate), this);
	}

	@Override
	public void handleBettingEvent(int eventType, Object data, int result) {
		if (result != 0) {
			// 35: no open bets found
			if(result == BettingDataManager.STATUS_CODE_NO_BETS){
				initNoBetsView();
			}else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(getString(R.string.commonError));
		    	builder.setMessage(data.toString());
		    	builder.setNegativeButton(getString(R.string.dialogOkButton), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           		dialog.dismiss();
		            	finish();
		           }
		    	});
		    	AlertDialog alert = builder.create();
				alert.show();
			}
	    } else {
	    	switch (eventType) {
	    		// 4: open bets received
	    		case BettingDataManager.EXTERNAL_OPERATION_GET_OPEN_BETS:
	    			initViews();
	    			break;
				default: break;
			}
		}

	}
	
	@Override
	public void hideLoading() {
		super.hideLoading();
		finish();
	}
}
