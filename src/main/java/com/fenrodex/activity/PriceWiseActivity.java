/*
 * Shows the Pricewise tipping story and its runners with live prices, or a login/upsell screen
 * when the user is not logged in or lacks access. onResume registers for GET_PRICEWISE_DATA and
 * calls load, and handleEvent then picks the hold, error, login or full story layout. The full
 * view builds one row per runner, then subscribes a TopicListener per runner topic. Each message
 * is parsed into the shared CardDataManager, and refreshOdds then redraws the row prices from it.
 * onPause undoes the consumer registration, the delta listener and every subscription kept in
 * diffInfo.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.DiffusionChangeInfo;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.PriceWiseRunner;
import com.fenrodex.bo.PricewiseInfo;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.data.betting.DiffusionDeltaListener;
import com.fenrodex.data.betting.PricewiseDataManager;
import com.fenrodex.data.betting.RPDiffusionClientManager;
import com.fenrodex.data.betting.RPLoginDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.TopicListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PriceWiseActivity extends BaseActivity implements View.OnClickListener, DiffusionDeltaListener {

	RPLoginDataManager rpAccountManager = RPLoginDataManager.getInstance();
	PricewiseDataManager pricewiseManager = PricewiseDataManager.getInstance();
	CardDataManager cardManager = CardDataManager.getInstance();
	/**
	 * Listeners keyed by topic string, so doUnSubscribe can pass each pair back to
	 * unSubscribeTopic; null whenever nothing is subscribed.
	 */
	private Map<String, TopicListener> diffInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		
		setContentView(R.layout.pricewise_main);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_header_logo);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed in onPause, so load results only reach the
		// activity while it is in the foreground.
		pricewiseManager.addConsumer(this, DataEvent.GET_PRICEWISE_DATA);
		if (rpAccountManager.isLogged() && rpAccountManager.isHasPricewiseAccess()) {
			load();
		} else {
			initLoginView();
		}
	}
	
	private void load() {
		// Swaps in the loading layout and starts its animation; the result comes back
		// asynchronously through handleEvent, which replaces this layout.
		this.setContentView(R.layout.loading_screen);
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		loading.setVisibility(View.VISIBLE);
		ImageManager.showLoading(loading);					
		pricewiseManager.loadData();
	}
	
	@Override
	public void onClick(View v) {

		// Both login buttons share one action: a logged-in user is sent to the tipping page in a
		// browser, anyone else to the login screen.
		if (v.getId() == R.id.loginButton || v.getId() == R.id.loginButton1) {
			if (rpAccountManager.isLogged()) {
				AnalitycsManager.getInstance().trackClickEvent(PriceWiseActivity.this, "tipping_click", "");
				String url = "http://www.tipster-site.example/";
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(i);
			} else {
				AnalitycsManager.getInstance().trackClickEvent(PriceWiseActivity.this, "login_click", "");
				Intent intent = new Intent(this, RPLogInOutActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.pricewiseRefresh) {
			AnalitycsManager.getInstance().trackClickEvent(PriceWiseActivity.this, "refresh_click", "");
			// Refresh (only on the hold layout) reruns the whole load, showing the spinner again.
			load();
		} else if (v.getId() == R.id.tellMore) {
			AnalitycsManager.getInstance().trackClickEvent(PriceWiseActivity.this, "tell_more_click", "");
			LinearLayout invisibleBlock = (LinearLayout) findViewById(R.id.additionalLayout);
			
			if (invisibleBlock.getVisibility() == View.GONE) {
				invisibleBlock.setVisibility(View.VISIBLE);
				ScrollView mainView = (ScrollView) findViewById(R.id.mainScroller);
				Runnable r = new Runnable() {
					public void run() {
						PriceWiseActivity.this.scrollToAdditional();
					}
				};
				// Posting the scroll lets the layout pass run first, so the newly visible block
				// has its real top position when scrollToAdditional reads it.
				mainView.post(r);
			}else {
				invisibleBlock.setVisibility(View.GONE);
				
			}
		}
	}
	
	private void scrollToAdditional() {
		LinearLayout invisibleBlock = (LinearLayout) findViewById(R.id.additionalLayout);
		ScrollView mainView = (ScrollView) findViewById(R.id.mainScroller);
		// Scrolls vertically so the expanded block's top edge sits at the top of the scroller.
		mainView.scrollTo(0, invisibleBlock.getTop());
	}
	
	@Override
	protected void onPause() {
		pricewiseManager.removeConsumer(this);
		// Clearing the delta listener and unsubscribing stops price messages from updating rows of
		// an activity that is no longer visible.
		RPDiffusionClientManager.getInstance().setDeltaListener(null);
		doUnSubscribe();
		super.onPause();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleEvent(DataEvent event) {

		if (event.getType() == DataEvent.GET_PRICEWISE_DATA) {			
			// Null data or an empty list both fall back to the login view; otherwise only the
			// first element is read, as a PricewiseInfo.
			if (event.getData() == null) {
				initLoginView();
			} else {
				List<IRPBOObject> data = (List<IRPBOObject>) event.getData();
				
				if (data.size() == 0) {
					initLoginView();
				} else {
					PricewiseInfo info = (PricewiseInfo) data.get(0);
					
					// A warning takes precedence over an error; an error shows the login view with
					// a dialog on top of it, and only info with neither gets the story.
					if (info.getWarning() != null) {
						initHoldView(info);
					} else if (info.getError() != null) {
						initLoginView();
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.priceWiseError));
						builder.setMessage(info.getError());
						builder.setNegativeButton(getString(R.string.dialogOkButton), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();		
							}
						});
						builder.show();
					} else {
						initFullView(info);
					}
				}					
			}
		}				
	}

	private void initHoldView(PricewiseInfo info) {
		// Hold layout carries only a refresh button, which goes back through onClick to load.
		setContentView(R.layout.pricewise_hold);
		Button refresh = (Button) findViewById(R.id.pricewiseRefresh);
		refresh.setOnClickListener(this);
		
	}

	private void initFullView(PricewiseInfo info) {
		setContentView(R.layout.pricewise_story);
		
		TextView weekDay = (TextView) findViewById(R.id.storyWeekDay);
		weekDay.setText(Html.fromHtml(info.getTitle()));
		
		TextView byText = (TextView) findViewById(R.id.storyBy);
		byText.setText(Html.fromHtml(info.getByline()));
		
		TextView dateText = (TextView) findViewById(R.id.storyDate);
		dateText.setText(Html.fromHtml(info.getDate()));
		String fullHtml = Html.fromHtml(info.getText()).toString();
		
		// Html.fromHtml strips real tags, so "</p>" survives only if getText() holds
		// entity-escaped markup that fromHtml decodes once. For example,
		// "&lt;p&gt;Head&lt;/p&gt;&lt;p&gt;Body" becomes "<p>Head</p><p>Body", giving the header
		// "Head" and the story "</p><p>Body". Without "</p>" the header is empty and the whole
		// text is the story.
		int headerEnd = fullHtml.indexOf("</p>");
		if (headerEnd < 0) {
			headerEnd = 0;
		}
		String storyStr = fullHtml.substring(headerEnd);
		String headerStr = fullHtml.substring(0,headerEnd);
		// Strips any remaining tags lazily, e.g. header "<p>Head" becomes "Head" before it is set
		// on the title.
		headerStr = headerStr.replaceAll("\\<.*?\\>", "");
		
		TextView pTitle = (TextView) findViewById(R.id.storyTitle);
		pTitle.setText(Html.fromHtml(headerStr));
		
		WebView pText = (WebView) findViewById(R.id.storyText);
		// The story part is wrapped in a body with the screen's background colour and rendered as
		// HTML in the WebView.
		String summary = "<body style=\"background-color: #F5F2ED;\">" + storyStr + "</body>";
		pText.loadData(summary, "text/html", "utf-8");
		
		LinearLayout runnersView = (LinearLayout) findViewById(R.id.runnersLayout);
		if (info.getRunners() != null) {
		
			// Each row's name label is tagged with the runner's topic UID, which refreshOdds later
			// needs to look up its BettingInfo.
			for (PriceWiseRunner runner : info.getRunners()) {
				View runnerView = View.inflate(this, R.layout.pricewise_runner_item, null);
				
				TextView runnerName = (TextView) runnerView.findViewById(R.id.runnerName);
				runnerName.setText(Html.fromHtml(runner.getHorseName()));
				runnerName.setTag(R.id.tagTopicString, GlobalUtil.getRunnerTopicUID(runner));
				TextView raceName = (TextView) runnerView.findViewById(R.id.raceName);
				raceName.setText(String.format("%s %s", runner.getRaceTime(), runner.getCourseName()));
				
				runnersView.addView(runnerView);
				
				LinearLayout priceLayout = (LinearLayout) runnerView.findViewById(R.id.rpPriceLayout);
				// Price layout and button start hidden; refreshOdds shows them once betting info
				// for the row arrives.
				priceLayout.setVisibility(View.GONE);
				
				Button priceButton = (Button) runnerView.findViewById(R.id.rpPriceButton);
				// Captured per row so the click handler finds this runner's BettingInfo; if none
				// exists yet the click does nothing.
				final String horseId = GlobalUtil.getHorseUniqueIdromName(runner.getHorseName());
				final String topic = GlobalUtil.getRunnerTopicUID(runner);
				
				priceButton.setVisibility(View.GONE);
				
				priceButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						AnalitycsManager.getInstance().trackClickEvent(PriceWiseActivity.this, "bet_click", "");
						BettingDataManager betManager = BettingDataManager.getInstance();						
						betManager.setStakeText("");				
						BettingInfo betObj = cardManager.getBettingObject(horseId, topic);
						if (betObj != null) {							
							// Sets the shared card, list and betting managers to describe this
							// single win bet (no SP, no each-way, marked as coming from Pricewise)
							// before the bet slip screen opens and reads them.
							cardManager.setIsFromBigRaces(false);
							cardManager.setCurrentBettingInfo(betObj);							
							cardManager.setCurrentRunner(runner.getHorseName());
							CardListDataManager cardsDataManager = CardListDataManager.getInstance();
							cardsDataManager.setRaceTime(runner.getRaceTime());
							cardsDataManager.setMeetingName(runner.getCourseName());
							
							betManager.setCurrentBetSlipPage(BettingDataManager.BetSlipPage.Place);
														
							betManager.setPreviousPage(BettingDataManager.PreviousPage.PriceWise);
							betManager.setNeedValidateSel(true);
							betManager.setCurrentBetSlipPage(BettingDataManager.BetSlipPage.Place);
							betManager.setTakeSp(false);
							betManager.setEachWay(false);
							betManager.setFromPricewise(true);
							startBetSlip();
						}
						
					}
				});
				
			}
			// Listener and subscriptions are set only when there are runners, which doSubscribe
			// relies on because it iterates getRunners() without a null check.
			RPDiffusionClientManager man = RPDiffusionClientManager.getInstance();
			man.setDeltaListener(this);
			doSubscribe(info);
		}
	}
	

	private void initLoginView() {
		setContentView(R.layout.pricewise_main);
		Button loginButton = (Button) findViewById(R.id.loginButton);
		Button loginButton1 = (Button) findViewById(R.id.loginButton1);
		Button showMore = (Button) findViewById(R.id.tellMore);
		
		// Login buttons switch their label depending on whether the user is already logged in,
		// matching the two actions in onClick.
		if (rpAccountManager.isLogged()) {
			loginButton.setText(getString(R.string.rpTipping));
			loginButton1.setText(getString(R.string.rpTipping));
		} else {
			loginButton.setText(getString(R.string.logInRPText));
			loginButton1.setText(getString(R.string.logInRPText));
		}
		loginButton.setOnClickListener(this);
		loginButton1.setOnClickListener(this);
		showMore.setOnClickListener(this);
	}

	private void doSubscribe(PricewiseInfo info) {	
		CardDataManager cManager =  CardDataManager.getInstance();
		// Clears previously parsed prices so rows do not show odds from an earlier subscription.
		cManager.clearBettingInfo();
		
		for(final PriceWiseRunner runner : info.getRunners()) {					
			RPDiffusionClientManager dManager = RPDiffusionClientManager.getInstance();
			
			String meetingName = runner.getCourseName();			
			
			// Topic is assembled from race date, meeting topic, race time, and the configured
			// bookmaker; runners in the same race produce the same string.
			final String topicString = String.format("AGG_GENERAL/HORSES/%s/%s/%s/WIN/OUT_ALL/%s/PRC",
					runner.getRaceDate().trim(),
					GlobalUtil.getMeetingTopic(meetingName),
					GlobalUtil.getDiffTime(runner.getRaceTime()),
					ConfigurationManager.getInstance().getBookmaker());

			TopicListener listener = new TopicListener() {
				
				public String getTopic() {
					return topicString;
				}
				
				public void onMessage(Message message) {
					try {				
						// A parse failure is printed and swallowed, so the refresh below still
						// runs with whatever the card manager already holds.
						cardManager.parseBettingInfo(message);
					}  catch (Exception e) {
						e.printStackTrace();
					}
					View layout = PriceWiseActivity.this.findViewById(R.id.runnersLayout);
					// The runners layout is missing while another layout (loading or login) is
					// shown, and then no refresh is posted; post queues it on the view's UI
					// thread.
					if(layout != null) {
						layout.post(new Runnable() {
							
							public void run() {
								// A null horse info makes refreshOdds update every row without any
								// highlight.
								PriceWiseActivity.this.refreshBettingInfo(0, null);
							}
						});
					}
				}
			};
			if(diffInfo == null) {
				diffInfo = new HashMap<String, TopicListener>();
			}
						
			// Keyed by topic, so a second runner in the same race replaces the earlier listener in
			// the map while both are still subscribed.
			diffInfo.put(topicString, listener);
			dManager.subscribeToTopic(topicString, listener);						
		}
		
	}
	
	private void doUnSubscribe() {
		RPDiffusionClientManager manager = RPDiffusionClientManager.getInstance();
		if(diffInfo != null) {			
			Set<Map.Entry<String, TopicListener>> set = diffInfo.entrySet();
			Iterator<Map.Entry<String, TopicListener>> it = set.iterator();
			while(it.hasNext()) {
				Map.Entry<String, TopicListener> pairs = it.next();
				manager.unSubscribeTopic(pairs.getKey(), pairs.getValue());	
			}
			// Reset so that a later doSubscribe builds a fresh map and a repeated call here does
			// nothing.
			diffInfo = null;
		}
		
	}
	

	
	public void refreshBettingInfo(int messageType, final DiffusionChangeInfo horseInfo) {
		if(horseInfo != null) {
			// For a single changed horse the row is highlighted, and after 500 ms showRegularPrice
			// restores the plain button background.
			boolean updated = refreshOdds(horseInfo);
			if(updated) { 
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					
					public void run() {
						showRegularPrice(horseInfo.getHorseId());
					}
				};
				
			    handler.postDelayed(r, 500);		
			}
		}else {
			refreshOdds(horseInfo);
		}
	}
	/**
	 * Updates every row when refreshHorseInfo is null, otherwise only the row whose horse id
	 * matches, and returns true only if that matching row was highlighted. Does nothing and
	 * returns false before any betting info exists.
	 */
	public boolean refreshOdds(DiffusionChangeInfo refreshHorseInfo) {	
		boolean retValue = false;
		LinearLayout layout = (LinearLayout) findViewById(R.id.runnersLayout);
		if (cardManager.getBettingInfo() != null) {
			int size = layout.getChildCount();
			for (int i = 0; i < size; i++) {
				View child = layout.getChildAt(i);
				TextView nameLabel = (TextView) child.findViewById(R.id.runnerName);
				if (nameLabel != null) {
					String horseId = GlobalUtil.getHorseUniqueIdromName(nameLabel.getText().toString());
					if(refreshHorseInfo == null || refreshHorseInfo.getHorseId().equals(horseId)) {
						// The topic comes from the tag set in initFullView, so rows built
						// elsewhere without that tag would fail here.
						BettingInfo betObj = cardManager.getBettingObject(horseId, nameLabel.getTag(R.id.tagTopicString).toString());		
						Button but = (Button) child.findViewById(R.id.rpPriceButton);
						if(refreshHorseInfo != null && horseId.equals(refreshHorseInfo.getHorseId())) {
							// Change index 2 highlights blue, 1 red; any other value keeps the
							// current background but still counts as updated.
							if (refreshHorseInfo.getChangeIndex() == 2) {
								but.setBackgroundResource(R.drawable.rp_btn_black_higlited_blue);
							}else if (refreshHorseInfo.getChangeIndex() == 1) {
								but.setBackgroundResource(R.drawable.rp_btn_black_higlited_red);
							}
							// Setting a background resource can apply the drawable's padding, so
							// padding is reset to zero after each change.
							but.setPadding(0, 0, 0, 0);
							retValue = true;
						}
						TextView textView = (TextView) child.findViewById(R.id.guarented);
						LinearLayout priceLayout = (LinearLayout) child.findViewById(R.id.rpPriceLayout);
						if (betObj != null) {
							if(priceLayout != null) {
								priceLayout.setVisibility(View.VISIBLE);
							}
							if(textView != null) {
								textView.setVisibility(View.VISIBLE);
							}
							but.setVisibility(View.VISIBLE);
							
							// Suspended shows a disabled dash; a non-runner or empty fraction
							// gives a blank disabled button; otherwise an SP fraction is shown as
							// is, and other prices follow the fractional/decimal preference.
							if(betObj.isSuspend()) {
								but.setText(Html.fromHtml("&mdash;"));
								but.setEnabled(false);
						    }else if (betObj.isNoRunner() || betObj.getFraction().equals("")){									
								but.setText("");
								but.setEnabled(false);
							}else{
								String butText;									
								if(betObj.getFraction().equals(getString(R.string.spText))) {
									butText = betObj.getFraction();
								}else if(cardManager.isFractionalOdds()) {
									butText = betObj.getFraction();
								}else {
									butText = betObj.getDecimal();
								}
								but.setText(butText);							
							}	
						}else if(cardManager.getBettingInfo() != null && cardManager.getBettingInfo().size() > 0) {
							if(priceLayout != null) {
								priceLayout.setVisibility(View.VISIBLE);
							}						
							but.setText("");
							but.setEnabled(false);
							
						}else {
							if(priceLayout != null) {
								priceLayout.setVisibility(View.GONE);
							}
							if(textView != null) {
								textView.setVisibility(View.GONE);
							}
							but.setVisibility(View.GONE);
						}
					}
				}
			}
			return retValue;			
		}
		return retValue;	
	}
	
	
	/**
	 * Undoes the highlight from refreshOdds for the matching row only; it is run 500 ms after the
	 * change by the handler in refreshBettingInfo.
	 */
	public synchronized void showRegularPrice(String refreshHorseId) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.runnersLayout);

			int size = layout.getChildCount();
			for (int i = 0; i < size; i++) {
				View child = layout.getChildAt(i);
				TextView nameLabel = (TextView) child.findViewById(R.id.runnerName);
				if (nameLabel != null) {
					String horseId = GlobalUtil.getHorseUniqueIdromName(nameLabel.getText().toString());					
					if(horseId.equals(refreshHorseId)) {
						Button but = (Button) child.findViewById(R.id.rpPriceButton);							
						but.setBackgroundResource(R.drawable.rp_btn_black);
						but.setPadding(0, 0, 0, 0);
					}					
				}
			}
	}


	public void startBetSlip() {
		Intent intent = new Intent(this, BetSlipActivity.class);
		startActivity(intent);
	}

	public View getUpdatedUIElement() {
		return findViewById(R.id.runnersLayout);
	}
	
	@Override
	public void loseConnection() {
		super.loseConnection();
		// contentView is checked so the loading image is looked up only while the loading layout
		// is current.
		if(contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);						
			loading.setVisibility(View.INVISIBLE);
		}
	}
	
	public void hideLoading() {
		super.hideLoading();
		// Same guard as loseConnection: the spinner is stopped only if the loading screen is still
		// showing.
		if(contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);						
			loading.setVisibility(View.INVISIBLE);
		}
	} 

}
