/*
 * Shows the details of one selected race, from either the meeting card list or the big-races list,
 * as a scrolling list with Card, Form, Tips and Commentary tabs in portrait and only the card list
 * in landscape. Race data is requested from CardDataManager over the network, or from
 * SQLDataManager when offline or saved. Either way it comes back through handleEvent, which picks
 * the list for the current tab and renders it through a SectionedAdapter into the RPScrollView.
 * Live prices come through topic subscriptions built in doSubscribe: each listener parses its
 * message into CardDataManager and posts refreshBettingInfo with a type code (0 odds, 1 race
 * status, 2 commentary, 3 price history) to the UI thread. onResume registers the activity as
 * delta listener, draws the header and calls load. onPause drops the subscriptions, closes the
 * client manager and detaches the adapter.
 */
package com.fenrodex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.adapter.BunnerAdapter;
import com.fenrodex.adapter.CardDetailsAdapter;
import com.fenrodex.adapter.CardDetailsFormAdapter;
import com.fenrodex.adapter.CardDetailsTextAdapter;
import com.fenrodex.adapter.CardDetailsTipsAdapter;
import com.fenrodex.adapter.CardDetailsTipsSelectionAdapter;
import com.fenrodex.adapter.CommentaryAdapter;
import com.fenrodex.adapter.SectionedAdapter;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.BigRace;
import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.CardsDetailedRace;
import com.fenrodex.bo.Commentaries;
import com.fenrodex.bo.DiffusionChangeInfo;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.BigRacesDataManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardDataManager.ChoisenTab;
import com.fenrodex.data.CardDataManager.RunnerOrder;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.data.betting.DiffusionDeltaListener;
import com.fenrodex.data.betting.RPDiffusionClientManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.view.BannerImageView;
import com.fenrodex.view.RPScrollView;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.TopicListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered with RPDiffusionClientManager as its delta listener in onResume and removed again in
 * onPause, so delta callbacks only reach a resumed instance.
 */
public class CardDetailActivity extends BaseActivity implements DiffusionDeltaListener
{	
    /**
     * These managers are process-wide singletons fetched in the constructor. The current tab,
     * runner order, race-title counter and cached lists therefore outlive this activity and are
     * read back when it is recreated, for example after a rotation.
     */
    CardDataManager cardDataManager;
    CardListDataManager cardListDataManager;
    BigRacesDataManager bigRacesDataManager;
    SQLDataManager sqlManager;
    ContextHolder holder;
    /**
     * Each of the four listeners pairs with the topic string of the same name. A non-null listener
     * means doSubscribe registered it, and doUnSubscribe sets both the listener and its string
     * back to null when it unsubscribes.
     */
    private TopicListener detailListener;
    private TopicListener historyListener;
    private TopicListener generalListener;
    private TopicListener commentaryListener;
    private String commentaryTopicString;
    private String detailTopicString;
    private String historyTopicString;
    /**
     * Serves as the marker that subscriptions exist. handleEvent and initComments call doSubscribe
     * only while this is null, which keeps repeated data events from subscribing twice to the same
     * race.
     */
    private String generalTopicString;
    /**
     * Holds the race title button found in onCreate; show and hide calls across the class go
     * through this field, while initHeader attaches the tap handler through its own local lookup
     * of the same id.
     */
    private Button raceTitleButton;
	RPScrollView scrollView;
	
    /**
     * Only fetches the singleton managers; every view lookup waits for onCreate, because no layout
     * exists before setContentView.
     */
    public CardDetailActivity()
    {
        cardDataManager = CardDataManager.getInstance();
        cardListDataManager = CardListDataManager.getInstance();
        bigRacesDataManager = BigRacesDataManager.getInstance();
        sqlManager = SQLDataManager.getInstance();
        holder = ContextHolder.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires the custom-title feature to be requested before setContentView and the
        // title layout to be set after it, so these three calls must stay in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.card_details);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.card_detail_header);
        
        // Starts hidden; initHeader shows it only for card-list races whose predictor flag is "1"
        // while online.
        Button predictorButton = (Button)findViewById(R.id.predictorButon);
        predictorButton.setVisibility(View.GONE);
        
        scrollView = (RPScrollView)findViewById(R.id.mainlist);
        // The carousel header is installed before showLoadingView runs, so the loading placeholder
        // is sized against a scroll view that already has its header.
        scrollView.setHeaderView(R.layout.card_details_carousel);
        showLoadingView();
        
        raceTitleButton = (Button)findViewById(R.id.raceTitleButton);
        // Stays hidden until initRaceTitle runs with loaded race data.
        raceTitleButton.setVisibility(View.GONE);
        // The loaded flag lives in the shared CardDataManager, so preferences are read from
        // storage once per process rather than on every activity creation.
        if(!cardDataManager.isPrefsLoaded())
        {
        	cardDataManager.loadPreferences();
        }	
    }

    @Override
	public void handleEvent(DataEvent event)
	{
		if (event.getType() == DataEvent.GET_CARD_DETAIL_DATA || event.getType() == DataEvent.LOAD_CARD_DETAILS)
        {            
            CardsDetailedRace rootObject = null;
            // Landscape reads the card list whatever tab is stored, because landscape renders only
            // cards (see the else branch further down).
            if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Card || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                if (cardDataManager.getObjectsList() == null || cardDataManager.getObjectsList().isEmpty())
                {
                	scrollView.initNoData(getString(R.string.noDetailsAvailable));
                	return;
                }
                // The first element of the chosen list is used as the race root that carries the
                // runner list; the other lists are read the same way.
                rootObject = (CardsDetailedRace)cardDataManager.getObjectsList().get(0);
            }
            else
            {
                if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Form)
                {
                    if (cardDataManager.getFormList() == null || cardDataManager.getFormList().isEmpty())
                    {
                    	scrollView.initNoData(getString(R.string.noDetailsAvailable));
                    	return;
                    }
                    rootObject = (CardsDetailedRace)cardDataManager.getFormList().get(0);
                }
                else
                {
                    if (cardDataManager.getTipsList() == null || cardDataManager.getTipsList().isEmpty())
                    {
                    	scrollView.initNoData(getString(R.string.noDetailsAvailable));
                    	return;
                    }
                    rootObject = (CardsDetailedRace)cardDataManager.getTipsList().get(0);
                }
            }

            if (rootObject.getRunnerArrayList() != null && !rootObject.getRunnerArrayList().isEmpty())
            {
            	// Subscribes only once per race, only online, and only after runners have actually
            	// arrived, so a race with no runners opens no live topics.
            	if(getGeneralTopicString() == null && holder.isOnlineMode()) 
            	{
            		doSubscribe();
            	}            	
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Card)
                    {
                    	// For any order other than HorseNumber the shared list is re-sorted before
                    	// rendering. For HorseNumber the list is used as it arrived and the
                    	// pending-sort flag is cleared.
                    	if (cardDataManager.getRunnerOrder() != RunnerOrder.HorseNumber)
                    	{
                    		cardDataManager.sortList();
                    	}
                    	else
                    	{
                    		cardDataManager.setNeedSort(false);
                    	}
        	            initCards();
                    }
                    else
                    if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Form)
                    {
        	            if (cardDataManager.getRunnerOrder() != RunnerOrder.HorseNumber)
        	        	{
        	        		cardDataManager.sortList();
        	        	}
        	        	else
        	        	{
        	        		cardDataManager.setNeedSort(false);
        	        	}
        	            initForms();
                    }
                    else
                    if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Tips)
                    {
                        initTips();
                    }
                    else
                    if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Commentary)
                    {
                    	initComments();
                    }
                }
                else
                {
                	// Landscape repeats the Card-tab sort rule and then renders cards whatever tab
                	// is stored.
                	if (cardDataManager.getRunnerOrder() != RunnerOrder.HorseNumber)
                	{
                		cardDataManager.sortList();
                	}
                	else
                	{
                		cardDataManager.setNeedSort(false);
                	}
                    initCards();
                }
                
                
                initRaceTitle();
            }
            else
            {
            	scrollView.initNoData(getString(R.string.noDetailsAvailable));
            }
            // Runs whether or not runners were found, so the date, meeting and navigation buttons
            // are correct even on the no-data view.
            initHeader();
            
        	BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);
        	if(banner != null) 
            {
            	if(holder.isOnlineMode()) 
            	{
            		// A delay of 0 from the manager is treated as unset and replaced with 2000;
            		// for example 0 gives 2000, while 5000 is passed through unchanged. The same
            		// rule is repeated wherever the banner is restarted.
            		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? 2000 : cardDataManager.getAdsChangeDelay()));
            		banner.loadBannerData();
            	}
            	else 
            	{
            		banner.setVisibility(View.GONE);
            	}
            }
        }
	}
    
    protected void initHeader()
    {
    	TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
    	String meetingName;
    	String timeStr;
    	// Uses the default locale; a selected date of 5 March would appear as "Mar 5" in English.
    	DateFormat dateFormat = new SimpleDateFormat("MMM d");
    	boolean isPredictorAllowed = false;
    	
    	if (cardDataManager.isFromBigRaces())
        {
            meetingName = bigRacesDataManager.getSelectedBigRace().getMeetingName();
            timeStr = bigRacesDataManager.getSelectedBigRace().getTime();
        }
        else
        {
            meetingName = cardListDataManager.getSelectedMeeting().getName();
            timeStr = cardListDataManager.getSelectedRace().getTime();
            // Only card-list races carry a predictor flag; big races leave isPredictorAllowed
            // false, so the button stays hidden for them.
            isPredictorAllowed = cardListDataManager.getSelectedRace().getPredictorAllowed().equals("1");
        }
    	
		String titleText;
		// Portrait title is "date - meeting", with the time placed in its own label. Landscape
		// appends the time to the title instead, e.g. "Mar 5 - Ascot - 2:30". initDots and
		// initCarouselTab return early when their views are absent from the layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
		    titleText = String.format("%s - %s", dateFormat.format(CardListDataManager.getInstance().getSelectedDate()), meetingName);
		    initDots();
		    initCarouselTab();
		    initTimeHeader();
		    TextView timeLabel = (TextView)findViewById(R.id.timeLabel);
		    if (timeLabel != null)
		    {
		        timeLabel.setText(timeStr);
		    }
		}
		else
		{
		    titleText = String.format("%s - %s - %s", dateFormat.format(CardListDataManager.getInstance().getSelectedDate()), meetingName, timeStr);
		}
		
		Button predictorButon = (Button)findViewById(R.id.predictorButon);
		// Shown only when the race allows it and the app is online; otherwise it is hidden again,
		// which also covers the case of navigating from an allowed race to one that is not.
		if (isPredictorAllowed && holder.isOnlineMode())
		{
		
			predictorButon.setVisibility(View.VISIBLE);			
			predictorButon.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(CardDetailActivity.this, "predictor_click", "");
					startPredictor();
				}
			});
		}
		else
		{
			predictorButon.setVisibility(View.GONE);
		}
		
		titleLabel.setText(titleText);

        Button previousButton = (Button)findViewById(R.id.previousRace);
        previousButton.setOnClickListener(new OnClickListener() {

            
			public void onClick(View v)
            {
                AnalitycsManager.getInstance().trackClickEvent(CardDetailActivity.this, "previous_race", "");
                invalidate();
                BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);                
                if(banner != null) 
                {
                	if(holder.isOnlineMode()) 
                	{
                		// The banner is disconnected before its delay is reset and it reloads, so
                		// the previous banner session does not run alongside the new one.
                		banner.disconnect();
                		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? 2000 : cardDataManager.getAdsChangeDelay()));
                		banner.loadBannerData();
                	}
                	else 
                	{
                		banner.setVisibility(View.GONE);
                	}
                }
                doUnSubscribe();
                if (cardDataManager.isFromBigRaces())
                {
                    bigRacesDataManager.previousRace();
                    // A big race carries its own date, and that date is copied into
                    // CardListDataManager because the header and every topic string format
                    // CardListDataManager.getSelectedDate().
                    cardListDataManager.setSelectedDate(bigRacesDataManager.getSelectedBigRace().getDate());
                }
                else
                {
                    cardListDataManager.previousRace();
                }
                initHeader();
                raceTitleButton.setVisibility(View.GONE);
                // Dropping the consumer and the cached lists keeps the previous race's data from
                // being rendered or matched against the new race id.
                cardDataManager.removeConsumer(CardDetailActivity.this);
                cardDataManager.invalidateDataObjects();
                // Portrait Commentary needs no card data, so it goes straight to the commentary
                // view and its subscription.
                if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Commentary && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                	initComments();
                }
                else
                if (!cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getDetailsAvailable().equals("0"))
                {
                	scrollView.initNoData(getString(R.string.noDetailsAvailable));
                }
                else
                {
                	showLoadingView();
                	String selectedRaceId;
                	if (cardDataManager.isFromBigRaces())
                    {
            			selectedRaceId = bigRacesDataManager.getSelectedBigRaceId();                 
                    }
                    else
                    {
                        selectedRaceId = cardListDataManager.getSelectedRaceId();
                    }
            		// A network request is made only when online and the race is not saved
            		// locally; otherwise the saved copy is read from SQL. Both paths end in
            		// handleEvent.
            		if(holder.isOnlineMode() && !sqlManager.isRacePresent(selectedRaceId)) 
                    {
                		cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                		cardDataManager.loadData();
                    }
                    else 
                    {
                    	sqlManager.loadCardDetails(selectedRaceId, CardDetailActivity.this);
                    }            		
                }
                
            }
        });

        Button nextButton = (Button)findViewById(R.id.nextRace);
        nextButton.setOnClickListener(new OnClickListener() {

            
            public void onClick(View v)
            {
            	AnalitycsManager.getInstance().trackClickEvent(CardDetailActivity.this, "next_race", "");
                invalidate();
                
                BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);                
                if(banner != null) 
                {
                	if(holder.isOnlineMode()) 
                	{
                		banner.disconnect();
                		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? 2000 : cardDataManager.getAdsChangeDelay()));
                		banner.loadBannerData();
                	}
                	else 
                	{
                		banner.setVisibility(View.GONE);
                	}
                }
                doUnSubscribe();
                if (cardDataManager.isFromBigRaces())
                {
                    bigRacesDataManager.nextRace();
                    cardListDataManager.setSelectedDate(bigRacesDataManager.getSelectedBigRace().getDate());
                }
                else
                {
                    cardListDataManager.nextRace();
                }
                initHeader();
                raceTitleButton.setVisibility(View.GONE);
                cardDataManager.removeConsumer(CardDetailActivity.this);
                cardDataManager.invalidateDataObjects();
                if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Commentary && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                	initComments();
                }
                else
                if (!cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getDetailsAvailable().equals("0"))
                {
                	scrollView.initNoData(getString(R.string.noDetailsAvailable));
                }
                else
                {
                	showLoadingView();
                	String selectedRaceId;
                	if (cardDataManager.isFromBigRaces())
                    {
            			selectedRaceId = bigRacesDataManager.getSelectedBigRaceId();                 
                    }
                    else
                    {
                        selectedRaceId = cardListDataManager.getSelectedRaceId();
                    }
                	if(holder.isOnlineMode() && !sqlManager.isRacePresent(selectedRaceId)) 
                    {
                		cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                		cardDataManager.loadData();
                    }
                    else 
                    {
                    	sqlManager.loadCardDetails(selectedRaceId, CardDetailActivity.this);
                    }
                	
                }
            }
        });
        
        Button raceTitleButton = (Button)findViewById(R.id.raceTitleButton);
    	raceTitleButton.setOnClickListener(new OnClickListener() {
            // Each tap advances the shared counter through 0, 1, 2, 3 and back to 0; for example 1
            // becomes 2 and 3 becomes 0. initRaceTitle then shows the matching line and may itself
            // move 2 on to 3.
            public void onClick(View v)
            {
                AnalitycsManager.getInstance().trackClickEvent(CardDetailActivity.this, "race_title_button", "");
                if (cardDataManager.getRaceTitleCounter() == 3)
                {
                	cardDataManager.setRaceTitleCounter(0);
                }
                else
                {
                	int count = cardDataManager.getRaceTitleCounter();
                    cardDataManager.setRaceTitleCounter(count + 1);
                }
                initRaceTitle();
            }
        });
    }
    
    /**
     * Opens PredictorActivity; the predictor button is the only caller.
     */
    private void startPredictor() {
		startActivity(new Intent(this, PredictorActivity.class));		
	}
    
    private void doSubscribe()
    {
    	CardDataManager cManager = CardDataManager.getInstance();
    	cManager.clearBettingInfo();
        boolean subscriptionAllowed;                
		CardsDetailedRace raceDetail = cardDataManager.getCurrentRace();
        if (raceDetail != null)
        {
            if ("1".equals(raceDetail.getBettingLink()) || raceDetail.getBettingLink() == null)
            {
                subscriptionAllowed = true;
            }
            else
            {
                subscriptionAllowed = false;
            }
        }
        else
        {
            subscriptionAllowed = true;
        }
        
        final RPDiffusionClientManager dManager = RPDiffusionClientManager.getInstance();
        // The fixed pattern and English locale keep the date part of every topic path the same on
        // any device locale.
        final DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String time;
        String ampm;
        final String meetingName;
        if (cardDataManager.isFromBigRaces())
        {
            BigRace race = bigRacesDataManager.getSelectedBigRace();
            time = race.getTime();
            ampm = race.getAmpm();
            meetingName = race.getMeetingName();
        }
        else
        {
            CardsConcreteRace race = cardListDataManager.getSelectedRace();
            time = race.getTime();
            ampm = race.getAmpm();
            meetingName = cardListDataManager.getSelectedMeeting().getName();
        }
        
        if (subscriptionAllowed)
        {                
        	// Path segments are the formatted date, the meeting name passed through
        	// GlobalUtil.getMeetingTopic, the time normalised with its am/pm marker, and the
        	// configured bookmaker, ending in PRC. The history topic below differs only in its
        	// PRC_HIST ending.
        	final String topicString = String.format("AGG_GENERAL/HORSES/%s/%s/%s/WIN/OUT_ALL/%s/PRC", df.format(CardListDataManager.getInstance().getSelectedDate()), GlobalUtil.getMeetingTopic(meetingName), GlobalUtil.getNormalTime(time, ampm), ConfigurationManager.getInstance().getBookmaker());        	
            detailListener = new TopicListener() {
            	 
    			public String getTopic() {			
    				return topicString;
    			}
    			
    			// Parsing happens in the callback, but the view refresh is posted through
    			// scrollView so it runs on the UI thread. Type 0 with null horse info redraws
    			// every row's price; refreshOdds then returns false, so no highlight-reset is
    			// scheduled.
    			public void onMessage(Message message)
    			{
    				diffusionMessageProcess(message);
    				if(scrollView != null){
    					scrollView.post(new Runnable() {
    						
    						
    						public void run() {
    							refreshBettingInfo(0,null);
    						}
    					});
    				}
    			}
    			
    		};
            setDetailTopicString(topicString);
            dManager.subscribeToTopic(topicString, detailListener);

            final String historyTopicString = String.format("AGG_GENERAL/HORSES/%s/%s/%s/WIN/OUT_ALL/%s/PRC_HIST", df.format(CardListDataManager.getInstance().getSelectedDate()), GlobalUtil.getMeetingTopic(meetingName), GlobalUtil.getNormalTime(time, ampm), ConfigurationManager.getInstance().getBookmaker());
            historyListener = new TopicListener() {
            	 
    			public String getTopic() {			
    				return historyTopicString;
    			}
    			
    			public void onMessage(Message message)
    			{
    				// Price-history messages are parsed into the manager and then redrawn through
    				// type 3, which only changes rows when PriceHistory is among the included
    				// items.
    				cardDataManager.parseHistoryInfo(message);
    				if(scrollView != null){
    	    			scrollView.post(new Runnable() {
    						
    						
    						public void run() {
    							refreshBettingInfo(3,null);
    						}
    					});
    				}
    			}
    		};
    		setHistoryTopicString(historyTopicString);
    		dManager.subscribeToTopic(historyTopicString, historyListener);
        }
        final String generalTopicString = String.format("GENERAL/HORSES/%s/%s/%s", df.format(CardListDataManager.getInstance().getSelectedDate()), GlobalUtil.getMeetingTopic(meetingName), GlobalUtil.getNormalTime(time, ampm));
        generalListener = new TopicListener() {
        	 
			public String getTopic() {			
				return generalTopicString;
			}
			
			public void onMessage(Message message)
			{
				// The general listener detaches itself after its first message, so only one status
				// update is taken from this topic. Its field and topic string stay set, which lets
				// doUnSubscribe still unsubscribe it later.
				cardDataManager.parseGlobalMessage(message);
				RPDiffusionClientManager difManager = RPDiffusionClientManager.getInstance();
				difManager.removeTopicListener(generalListener);
				if(scrollView != null){
	    			scrollView.post(new Runnable() {
						
						
						public void run() {
							refreshBettingInfo(1,null);
						}
					});
				}
			}
			
		};
		setGeneralTopicString(generalTopicString);
		dManager.subscribeToTopic(generalTopicString, generalListener);

        if (!cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getTipsAllowed().equals("1") && cardListDataManager.getSelectedRace().getCommentaryAllowed().equals("1"))
        {
	        final String commentaryTopicString = String.format("COMMENTARY/HORSES/%s/%s/%s", df.format(CardListDataManager.getInstance().getSelectedDate()), GlobalUtil.getMeetingTopic(meetingName), GlobalUtil.getNormalTime(time, ampm));
	        commentaryListener = new TopicListener() {
	        	 
				public String getTopic() {			
					return commentaryTopicString;
				}
				
				public void onMessage(Message message)
				{
					RPDiffusionClientManager difManager = RPDiffusionClientManager.getInstance();
					// Like the general listener, the commentary listener removes itself, here
					// before parsing, so only the first commentary message is processed per
					// subscription.
					difManager.removeTopicListener(commentaryListener);
					
					cardDataManager.parseCommentaryMessage(message);
					if(scrollView != null) {
						scrollView.post(new Runnable() {
							
							
							public void run() {
								refreshBettingInfo(2,null);
							}
						});
					}
				}
				
			};
			setCommentaryTopicString(commentaryTopicString);
			dManager.subscribeToTopic(commentaryTopicString, commentaryListener);        		
        }
    }
    
    private void doUnSubscribe()
    {
		if (getGeneralTopicString() != null)
        {
			CardsDetailedRace raceDetail = cardDataManager.getCurrentRace();
            if (raceDetail == null && detailListener == null && historyListener == null && generalListener == null && commentaryListener == null)
            {
            	setDetailTopicString(null);
                setHistoryTopicString(null);
                setCommentaryTopicString(null);
                setGeneralTopicString(null);
            }
            else
            {
                RPDiffusionClientManager manager;
                manager = RPDiffusionClientManager.getInstance();
                if (detailListener != null)
                {
                	manager.unSubscribeTopic(getDetailTopicString(), detailListener);                    
                    setDetailTopicString(null);
                    detailListener = null;
                }
                if (historyListener != null)
                {
                	manager.unSubscribeTopic(getHistoryTopicString(), historyListener);                    
                    setHistoryTopicString(null);
                    historyListener = null;
                }
                if (generalListener != null)
                {
                	manager.unSubscribeTopic(getGeneralTopicString(), generalListener);                    
                	setGeneralTopicString(null);
                    generalListener = null;
                }
                if (commentaryListener != null)
                {
                	manager.unSubscribeTopic(getCommentaryTopicString(), commentaryListener);                    
                	setCommentaryTopicString(null);
                    commentaryListener = null;
                }
            }
        }
    }
    
    private void initDots()
    {
        LinearLayout leftDotsParent = (LinearLayout) findViewById(R.id.leftDotsParent);
        LinearLayout rightDotsParent = (LinearLayout) findViewById(R.id.rightDotsParent);
        if (leftDotsParent == null || rightDotsParent == null) return;
        int count;
        if (cardDataManager.isFromBigRaces())
        {
            count = bigRacesDataManager.getSelectedBigRaceMonth().getBigRaces().size();
        }
        else
        {
            count = cardListDataManager.getRacesCount();
        }
        
        int index;
        if (cardDataManager.isFromBigRaces())
        {
        	index = bigRacesDataManager.getSelectedRaceIndex();
        }
        else
        {
        	index = cardListDataManager.getSelectedRaceIndex();
        }
        
        for (int i = 0; i < 6; i++)
        {
            if (index > i)
            {
            	// Visibility is changed only when it differs, so unchanged dots do not trigger a
            	// new layout pass.
            	if (leftDotsParent.getChildAt(i).getVisibility() != View.VISIBLE)
            	{
            		leftDotsParent.getChildAt(i).setVisibility(View.VISIBLE);
            	}
            }
            else
            {
            	if (leftDotsParent.getChildAt(i).getVisibility() != View.INVISIBLE)
            	{
            		leftDotsParent.getChildAt(i).setVisibility(View.INVISIBLE);
            	}
            }
            if ((count - index - 1) > i)
            {
            	if (rightDotsParent.getChildAt(5 - i).getVisibility() != View.VISIBLE)
            	{
            		rightDotsParent.getChildAt(5 - i).setVisibility(View.VISIBLE);
            	}
            }
            else
            {
                if (rightDotsParent.getChildAt(5 - i).getVisibility() != View.INVISIBLE)
            	{
            		rightDotsParent.getChildAt(5 - i).setVisibility(View.INVISIBLE);
            	}
            }
        }
    }
    
    private void initCarouselTab()
    {
        Button cardButton = (Button)findViewById(R.id.cardButton);
        if (cardButton == null) return;
        Button formButton = (Button)findViewById(R.id.formButton);
        Button tipsButton = (Button)findViewById(R.id.tipsButton);
        LinearLayout commentsButton = (LinearLayout)findViewById(R.id.commentsButton);

        if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Card)
        {
            cardButton.setEnabled(false);
            cardButton.setFocusable(false);

            formButton.setEnabled(true);
            formButton.setFocusable(true);

            tipsButton.setEnabled(true);
            tipsButton.setFocusable(true);
            
            commentsButton.setEnabled(true);
            commentsButton.setFocusable(true);
        }
        if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Form)
        {
            formButton.setEnabled(false);
            formButton.setFocusable(false);

            cardButton.setEnabled(true);
            cardButton.setFocusable(true);

            tipsButton.setEnabled(true);
            tipsButton.setFocusable(true);
            
            commentsButton.setEnabled(true);
            commentsButton.setFocusable(true);
        }
        if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Tips)
        {
            tipsButton.setEnabled(false);
            tipsButton.setFocusable(false);
            
            formButton.setEnabled(true);
            formButton.setFocusable(true);

            cardButton.setEnabled(true);
            cardButton.setFocusable(true);
            
            commentsButton.setEnabled(true);
            commentsButton.setFocusable(true);
        }
        if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Commentary)
        {
            tipsButton.setEnabled(true);
            tipsButton.setFocusable(true);
            
            formButton.setEnabled(true);
            formButton.setFocusable(true);

            cardButton.setEnabled(true);
            cardButton.setFocusable(true);
            
            commentsButton.setEnabled(false);
            commentsButton.setFocusable(false);
        }
    }
    
    /**
     * Scrolls to the top before rebuilding the rows, so the rebuilt list opens at its first row.
     */
    public void refreshView()
    {
    	scrollView.scrollTo(0, 0);
    	scrollView.initViews();
    }
    
	protected void showLoadingView()
	{
    	Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = display.getHeight();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			height -= GlobalUtil.convertDpiToPixels(this, 246);
		}
		else
		{
			height -= GlobalUtil.convertDpiToPixels(this, 140);
		}
		
    	scrollView.showLoadingView(height);
	}	
	
    protected void initTimeHeader()
    {
        Button cardButton = (Button)findViewById(R.id.cardButton);
        if (cardButton != null)
        {
            cardButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    cardDataManager.setChoisenTab(ChoisenTab.Card);
                    initCarouselTab();
                    String raceId;
                    if (cardDataManager.isFromBigRaces())
                    {
                    	raceId = bigRacesDataManager.getSelectedBigRaceId();
                        
                    }
                    else
                    {
                        raceId = cardListDataManager.getSelectedRaceId();
                    }
                    // The id comparison keeps a list cached for an earlier race from being shown
                    // under the new selection.
                    if ((cardDataManager.getObjectsList() != null && !cardDataManager.getObjectsList().isEmpty()) && cardDataManager.getCurrentRace().getId() != null && cardDataManager.getCurrentRace().getId().equals(raceId))
                    {
                        scrollView.scrollTo(0, 0);
                        cardDataManager.sortList();
                        initCards();
                        initRaceTitle();
                        if(holder.isOnlineMode()) 
        	            {
                        	refreshBettingInfo(-1, null);
        	            }
                    }
                    else
                    {
                    	raceTitleButton.setVisibility(View.GONE);
                        View help = scrollView.findViewById(R.id.commentaryHelp);
                        help.setVisibility(View.GONE);
                        showLoadingView();
                        // Before a network fetch, the old consumer and cached lists are dropped so
                        // the reply is the only data rendered.
                        if(holder.isOnlineMode() && !sqlManager.isRacePresent(raceId)) 
                        {
                        	cardDataManager.removeConsumer(CardDetailActivity.this);
                    		cardDataManager.invalidateDataObjects();
                        	cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                            cardDataManager.loadData();
                        }
                        else 
                        {
                        	sqlManager.loadCardDetails(raceId, CardDetailActivity.this);
                        }
                    }
                }
            });

            Button formButton = (Button)findViewById(R.id.formButton);
            formButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    cardDataManager.setChoisenTab(ChoisenTab.Form);
                    initCarouselTab();
                    String raceId;
                    if (cardDataManager.isFromBigRaces())
                    {
                        raceId = bigRacesDataManager.getSelectedBigRaceId();
                    }
                    else
                    {
                        raceId = cardListDataManager.getSelectedRaceId();
                    }
                    if ((cardDataManager.getFormList() != null && !cardDataManager.getFormList().isEmpty()) && cardDataManager.getCurrentRace().getId() != null && cardDataManager.getCurrentRace().getId().equals(raceId))
                    {
                        scrollView.scrollTo(0, 0);
                        cardDataManager.sortList();
                        initForms();
                        initRaceTitle();
                        if(holder.isOnlineMode()) 
        	            {
        	            	refreshBettingInfo(-1, null);
        	            }
                    }
                    else
                    {
                    	raceTitleButton.setVisibility(View.GONE);
                        View help = scrollView.findViewById(R.id.commentaryHelp);
                        help.setVisibility(View.GONE);
                        showLoadingView();
                        if(holder.isOnlineMode() && !sqlManager.isRacePresent(raceId)) 
                        {
                        	cardDataManager.removeConsumer(CardDetailActivity.this);
                    		cardDataManager.invalidateDataObjects();
                        	cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                            cardDataManager.loadData();
                        }
                        else 
                        {
                        	sqlManager.loadCardDetails(raceId, CardDetailActivity.this);
                        }
                    }
                }
            });

            final Button tipsButton = (Button)findViewById(R.id.tipsButton);
            // The Tips tab exists only for card-list races whose tips flag is "1"; for the rest it
            // is hidden and gets no handler.
            if (cardDataManager.isFromBigRaces() || !cardListDataManager.getSelectedRace().getTipsAllowed().equals("1"))
            {
                tipsButton.setVisibility(View.GONE);
            }
            else
            {
                tipsButton.setVisibility(View.VISIBLE);
                tipsButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v)
                    {
                        cardDataManager.setChoisenTab(ChoisenTab.Tips);
                        initCarouselTab();
                        String raceId;
                        if (cardDataManager.isFromBigRaces())
                        {
                            raceId = bigRacesDataManager.getSelectedBigRaceId();
                        }
                        else
                        {
                            raceId = cardListDataManager.getSelectedRaceId();
                        }
                        if ((cardDataManager.getTipsList() != null && !cardDataManager.getTipsList().isEmpty()) && cardDataManager.getCurrentRace().getId() != null && cardDataManager.getCurrentRace().getId().equals(raceId))
                        {
                            scrollView.scrollTo(0, 0);
                            cardDataManager.sortList();
                            initTips();
                            initRaceTitle();
                            if(holder.isOnlineMode()) 
            	            {
            	            	refreshBettingInfo(-1, null);
            	            }
                        }
                        else
                        {
                        	raceTitleButton.setVisibility(View.GONE);
                            View help = scrollView.findViewById(R.id.commentaryHelp);
                            help.setVisibility(View.GONE);
                            showLoadingView();
                            if(holder.isOnlineMode() && !sqlManager.isRacePresent(raceId)) 
                            {
                            	cardDataManager.removeConsumer(CardDetailActivity.this);
                        		cardDataManager.invalidateDataObjects();
                            	cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                                cardDataManager.loadData();
                            }
                            else 
                            {
                            	sqlManager.loadCardDetails(raceId, CardDetailActivity.this);
                            }
                        }
                    }
                });
            }

            LinearLayout commentsButton = (LinearLayout)findViewById(R.id.commentsButton);
            // The Commentary tab also needs the commentary flag and online mode, since its content
            // comes only from the live topic.
            if (!cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getTipsAllowed().equals("1") && cardListDataManager.getSelectedRace().getCommentaryAllowed().equals("1") && holder.isOnlineMode())
            {
                commentsButton.setVisibility(View.VISIBLE);                
                
                OnClickListener listener = new OnClickListener() {
					
					public void onClick(View v) {
						cardDataManager.setChoisenTab(ChoisenTab.Commentary);
                        initCarouselTab();
                        raceTitleButton.setVisibility(View.GONE);
                        cardDataManager.removeConsumer(CardDetailActivity.this);
                    	cardDataManager.invalidateDataObjects();
						initComments();
					}
				};
                
                commentsButton.setOnClickListener(listener);
                // The same listener is put on the first child as well, so a tap on that child also
                // opens the commentary.
                if (commentsButton.getChildCount() > 0)
                {
                    View horseImage = commentsButton.getChildAt(0);
                    horseImage.setOnClickListener(listener);
                }
            }
            else
            {
                commentsButton.setVisibility(View.GONE);
            }
            
            TextView textView = (TextView) findViewById(R.id.savedLabel);
            Date date = null;
            // Only card-list meetings have a saved date here; for big races the date stays null
            // and the label stays hidden.
            if (!cardDataManager.isFromBigRaces())
            {
            	date = sqlManager.getSavedDate(cardListDataManager.getSelectedMeeting().getId());
            }
            String raceId;
            if (cardDataManager.isFromBigRaces())
            {
                raceId = bigRacesDataManager.getSelectedBigRaceId();
            }            
            else
            {
            	raceId = cardListDataManager.getSelectedRaceId();
            }
            if (sqlManager.isRacePresent(raceId) && date != null)
            {
            	textView.setVisibility(View.VISIBLE);
            	String savedDate;
            	Date d = new Date();
            	// A save made on the current calendar day shows only the time plus the "today"
            	// string, e.g. "02:30PM"; an older save shows time and date, e.g. "02:30PM
            	// 04/03/2024".
            	if(date.getYear() == d.getYear() && date.getMonth() == d.getMonth() && date.getDate() == d.getDate()) {
            		SimpleDateFormat df = new SimpleDateFormat("hh:mma");
            		savedDate = String.format(getString(R.string.cardSaved), df.format(date), getString(R.string.today));
            	}
            	else {
            		SimpleDateFormat df = new SimpleDateFormat("hh:mma dd/MM/yyyy");
            		savedDate = String.format(getString(R.string.cardSaved), df.format(date), "");
            	}
            	textView.setText(savedDate);            	
            }
            else
            {
            	textView.setVisibility(View.GONE);
            }
        }
    }
    
    protected void initRaceTitle()
    {
        raceTitleButton.setVisibility(View.VISIBLE);
        if (cardDataManager.getCurrentRace() == null || cardDataManager.getCurrentRace().getTitle() == null) return;
        CardsDetailedRace race = cardDataManager.getCurrentRace();
        String distance = "";
        String group = "";
        String going = "";
        String desc = "";
        
        // Position 2 shows the description, so an empty description moves the shared counter on to
        // 3 and the status is shown instead of a blank line.
        if (cardDataManager.getRaceTitleCounter() == 2 && (race == null || race.getRaceDescription() == null || "".equals(race.getRaceDescription())))
        {
        	cardDataManager.setRaceTitleCounter(3);
        }
        
        switch (cardDataManager.getRaceTitleCounter())
        {
            case 0:
            	// The title is parsed as HTML, so markup in it is rendered rather than shown as
            	// text.
            	raceTitleButton.setText(Html.fromHtml(race.getTitle()));
            	break;
            case 1:
                // Joins whichever of distance, group and going are non-empty with " - ", checking
                // the seven combinations from all three down to one. For example, distance "2m",
                // no group and going "Soft" give "2m - Soft"; all empty gives a blank title.
                if (race.getDistance() != null && race.getDistance().length() > 0)
                {
                    distance = race.getDistance();
                }
                if (race.getGroup() != null && race.getGroup().length() > 0)
                {
                    group = race.getGroup();
                }
                if (race.getGoing() != null && race.getGoing().length() > 0)
                {
                    going = race.getGoing();
                }

                if (distance.length() > 0 && group.length() > 0 && going.length() > 0)
                {
                	raceTitleButton.setText(String.format("%s - %s - %s", distance, group, going));
                }
                else
                if (distance.length() > 0 && group.length() > 0)
                {
                	raceTitleButton.setText(String.format("%s - %s", distance, group));
                }
                else
                if (group.length() > 0 && going.length() > 0)
                {
                	raceTitleButton.setText(String.format("%s - %s", group, going));
                }
                else
                if (distance.length() > 0 && going.length() > 0)
                {
                	raceTitleButton.setText(String.format("%s - %s", distance, going));
                }
                else
                if (distance.length() > 0)
                {
                	raceTitleButton.setText(distance);
                }
                else
                if (group.length() > 0)
                {
                	raceTitleButton.setText(group);
                }
                else
                if (going.length() > 0)
                {
                	raceTitleButton.setText(going);
                }
                else
                {
                	raceTitleButton.setText("");
                }
                break;
            case 2:
                desc = race.getRaceDescription();
                if (desc != null)
                {
                	raceTitleButton.setText(desc);
                }
                else
                {
                	raceTitleButton.setText("");
                }
                break;
            case 3:
            	// Online the live status from the general topic is shown. Offline the raceStatus
            	// template is filled with the "upcoming" string, since no live status can arrive.
            	if(holder.isOnlineMode()) 
	            {
            		raceTitleButton.setText(cardDataManager.getCurrentRaceStatus());
	            }
            	else 
            	{
            		raceTitleButton.setText(String.format(getString(R.string.raceStatus),getString(R.string.upcoming)));
            	}
                break;
        }
    }

    public void initCards()
    {
        if (cardDataManager.getObjectsList() == null || cardDataManager.getObjectsList().size() == 0) return;
        CardsDetailedRace rootObject = (CardsDetailedRace)cardDataManager.getObjectsList().get(0);
        List<IRPBOObject> list = rootObject.getRunnerArrayList();
        if (list.size() > 0)
        {
        	SectionedAdapter secAdapter = new SectionedAdapter() {
				
				
           		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
					return View.inflate(ContextHolder.getInstance().getContext(), R.layout.empty_view, null);
				}
			};
			
            CardDetailsAdapter adapter = new CardDetailsAdapter(this, R.id.mainlist, list);
			secAdapter.addSection("", adapter);
            
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
            	View help = scrollView.findViewById(R.id.commentaryHelp);
        		if (help != null) help.setVisibility(View.GONE);
            }
            else
            if(holder.isOnlineMode()) 
            {
            	// The ad section's single item is the banner delay, with 0 replaced by 2000 as
            	// elsewhere.
            	BunnerAdapter bunnerAdapter = new BunnerAdapter(this, R.id.mainlist, new Integer[]{(cardDataManager.getAdsChangeDelay() == 0) ? 2000 : cardDataManager.getAdsChangeDelay()});
    			secAdapter.addSection("", bunnerAdapter);
            }
            scrollView.setAdapter(secAdapter);
    		scrollView.setArraySize(secAdapter.getCount());
    		scrollView.initViews();
        }
    }

    public void initForms()
    {
        CardsDetailedRace rootObject = (CardsDetailedRace)cardDataManager.getFormList().get(0);
        List<IRPBOObject> list = rootObject.getRunnerArrayList();
        if (list.size() > 0)
        {
        	SectionedAdapter secAdapter = new SectionedAdapter() {
				
				
           		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {					
					return getLayoutInflater().inflate(R.layout.card_detail_form_header, null);
				}
			};
			
           CardDetailsFormAdapter adapter = new CardDetailsFormAdapter(this, R.id.mainlist, list);
           secAdapter.addSection("", adapter);
            
        	scrollView.setAdapter(secAdapter);
    		scrollView.setArraySize(secAdapter.getCount());
    		scrollView.initViews();            
            View help = scrollView.findViewById(R.id.commentaryHelp);
    		if (help != null) help.setVisibility(View.GONE);
        }
    }

    public void initTips()
    {
        CardsDetailedRace rootObject = (CardsDetailedRace)cardDataManager.getTipsList().get(0);
        List<IRPBOObject> list = rootObject.getRunnerArrayList();
        if (list.size() > 0)
        {
            boolean diomedFlag = false;
            boolean keyStatsFlag = false;
            if ((rootObject.getDiomedVerdict() != null) && (!rootObject.getDiomedVerdict().equals("")))
            {
                diomedFlag = true;
            }
            if ((rootObject.getKeyStats() != null) && (!rootObject.getKeyStats().equals("")))
            {
                keyStatsFlag = true;
            }
            // Final copies are needed because the anonymous adapter below captures these flags.
            final boolean diomedPresent = diomedFlag;
            final boolean keyStatsPresent = keyStatsFlag;
            
            SectionedAdapter secAdapter = new SectionedAdapter() {
				
				
           		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
           			View view = getLayoutInflater().inflate(R.layout.empty_view, null);
           			
           			if (index == 1) {
           				
           				if((diomedPresent||keyStatsPresent)) {
           					TextView headerView = (TextView)getLayoutInflater().inflate(R.layout.cards_section_header, null);
               				headerView.setText(caption);
               				view = headerView;
           				} else {
           					view = getLayoutInflater().inflate(R.layout.card_detail_tips_selection_header, null);
           				}
           				
           			}
           			else if (index == 2) {
           				
           				if(diomedPresent&&keyStatsPresent){
           					TextView headerView = (TextView)getLayoutInflater().inflate(R.layout.cards_section_header, null);
               				headerView.setText(caption);
               				view = headerView;
           				} else {
           					view = getLayoutInflater().inflate(R.layout.card_detail_tips_selection_header, null);
           				}
           			}
           			else if (index == 3) {
           				view = getLayoutInflater().inflate(R.layout.card_detail_tips_selection_header, null);
           			}
           			
           			return view;
           		}
			};
			
            CardDetailsTipsAdapter adapter = new CardDetailsTipsAdapter(this, R.id.mainlist, list);
            secAdapter.addSection("", adapter);
            
            if (diomedPresent)
            {
                // Each text block is wrapped in a one-element list, so its section holds a single
                // row.
                ArrayList<String> verdict = new ArrayList<String>(1);
                verdict.add(rootObject.getDiomedVerdict());
                CardDetailsTextAdapter textAdapter = new CardDetailsTextAdapter(this, R.id.mainlist, verdict);
                secAdapter.addSection(getString(R.string.diomedVerdict), textAdapter);
            }
            
            if(keyStatsFlag) {
            	ArrayList<String> items = new ArrayList<String>(1);
                items.add(rootObject.getKeyStats());
                CardDetailsTextAdapter textAdapter = new CardDetailsTextAdapter(this, R.id.mainlist, items);
                secAdapter.addSection(getString(R.string.keyStats), textAdapter);
            }
            
            list = rootObject.getTipsSelections();
            if (list.size() > 0)
            {
                CardDetailsTipsSelectionAdapter selectionAdapter = new CardDetailsTipsSelectionAdapter(this, R.id.mainlist, list);
                secAdapter.addSection("", selectionAdapter);
            }
            
            scrollView.setAdapter(secAdapter);
    		scrollView.setArraySize(secAdapter.getCount());
    		scrollView.initViews();       
            scrollView.findViewById(R.id.commentaryHelp).setVisibility(View.GONE);
        }
    }
    
    public void initComments()
    {
    	if(getGeneralTopicString() == null && holder.isOnlineMode()) 
    	{
    		doSubscribe();
    	}    	
    	refreshCommentary();
        scrollView.findViewById(R.id.commentaryHelp).setVisibility(View.VISIBLE);
        BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);
    	if(banner != null) 
        {
        	if(holder.isOnlineMode()) 
        	{
        		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? 2000 : cardDataManager.getAdsChangeDelay()));
        		banner.loadBannerData();
        	}
        	else 
        	{
        		banner.setVisibility(View.GONE);
        	}
        }
   }
    
    public void refreshCommentary()
    {
    	List<String> currentCommentaryArray = cardDataManager.getCommentaries();
        if(currentCommentaryArray == null) {
        	currentCommentaryArray = new ArrayList<String>(0);
        }    	        
        SectionedAdapter secAdapter = new SectionedAdapter() {
			
			
       		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				return getLayoutInflater().inflate(R.layout.empty_view, null);
			}
		};
		
        List<IRPBOObject> list = new ArrayList<IRPBOObject>();
        Commentaries com = new Commentaries();
        com.setCommentaries(currentCommentaryArray);
        list.add(com);
        CommentaryAdapter adapter = new CommentaryAdapter(this, R.id.mainlist, list);
	    secAdapter.addSection("", adapter);        	        
    	scrollView.setAdapter(secAdapter);
		scrollView.setArraySize(secAdapter.getCount());
		scrollView.initViews();
        // Even with zero delay, posting defers the scroll until the current UI work, including
        // laying out the rebuilt rows, has finished, so the view lands on the newest commentary at
        // the bottom.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
        	
			
			public void run() {

	    		scrollView.fullScroll(View.FOCUS_DOWN);
			}
		};       
        handler.postDelayed(r, 0);    
    }

    
    public void invalidate()
    {
        super.invalidate();
        cardDataManager.removeConsumer(CardDetailActivity.this);
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
        invalidate();
        final RPDiffusionClientManager dManager = RPDiffusionClientManager.getInstance();
        dManager.setDeltaListener(null);
        if(holder.isOnlineMode()) 
        {	        
        	doUnSubscribe();
        }    
        
        dManager.close();
        
        BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);
        if(banner != null) {
        	banner.disconnect();
        }
        View predicButton = findViewById(R.id.predictorButon);
        if(predicButton != null) {
        	predicButton.setOnClickListener(null);
        }      
        clearListeners(scrollView);
        if(scrollView != null)
        	scrollView.setAdapter(null);
        
    }

    protected final void onResume() {
		// Offline with nothing to show, meaning a big race or no card-list meeting or race data,
		// the activity finishes. Otherwise it re-registers for deltas and redraws through
		// initHeader and load.
		System.gc();
        super.onResume();
        if(!holder.isOnlineMode() && (cardDataManager.isFromBigRaces() || cardListDataManager.getObjectsList() == null || cardListDataManager.getObjectsList().isEmpty() || cardListDataManager.getSelectedMeeting() == null))
        {
        	finish();
        }
        else
        {
        	RPDiffusionClientManager man = RPDiffusionClientManager.getInstance();
            man.setDeltaListener(this);
            initHeader();      
            load();
        }
    }
    
    private final void load() {
    	// Local fallback for a zero ad delay, the same 2000 used elsewhere.
    	int delay = 2000;
        // Portrait online gets 46 dp of bottom padding; every other case gets 10 dp.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && holder.isOnlineMode()) {
        	scrollView.setPaddingBotom(GlobalUtil.convertDpiToPixels(this, 46));
        } else {
        	scrollView.setPaddingBotom(GlobalUtil.convertDpiToPixels(this, 10));
        }
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	String raceId;
            if (cardDataManager.isFromBigRaces()){
                raceId = bigRacesDataManager.getSelectedBigRaceId();
            }
            else{
                raceId = cardListDataManager.getSelectedRaceId();
            }

            // The Commentary tab shows commentary only for card-list races with both tips and
            // commentary allowed. Otherwise it falls through to the Card branch below.
            if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Commentary && !cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getTipsAllowed().equals("1") && cardListDataManager.getSelectedRace().getCommentaryAllowed().equals("1")){
            	initComments();
            	BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);
            	if(banner != null) {
                	if(holder.isOnlineMode()) {
                		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? delay : cardDataManager.getAdsChangeDelay()));
                		banner.loadBannerData();            		
                	}
                	else {
                		banner.setVisibility(View.GONE);
                	}
                }
            }            
            else if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Card || cardDataManager.getCurrentChoisenTab() == ChoisenTab.Commentary) {
            	// Cached data for the same race is redrawn without a fetch. Online, doSubscribe is
            	// called directly here, since onPause has already unsubscribed everything.
            	if (cardDataManager.getObjectsList() != null && !cardDataManager.getObjectsList().isEmpty() && cardDataManager.getCurrentRace().getId() != null && cardDataManager.getCurrentRace().getId().equals(raceId))
                {
                    scrollView.scrollTo(0, 0);
                    cardDataManager.sortList();
                    initCards();
                    initRaceTitle();
                    if(holder.isOnlineMode()) 
        	        {
        	        	doSubscribe();
        	        	refreshBettingInfo(-1, null);
        	        	BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);
        	        	if(banner != null) {
        	            	if(holder.isOnlineMode()) {
        	            		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? delay : cardDataManager.getAdsChangeDelay()));
        	            		banner.loadBannerData();            		
        	            	}
        	            	else {
        	            		banner.setVisibility(View.GONE);
        	            	}
        	            }
        	        }
                }
            	else  {
            		// Without matching cached data, a race flagged "0" for details gets the
            		// no-data view. Any other race shows loading and fetches from the network or
            		// SQL as in the tab handlers.
            		if (!cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getDetailsAvailable().equals("0")){
                		scrollView.initNoData(getString(R.string.noDetailsAvailable));
                	}
                	else {
                		raceTitleButton.setVisibility(View.GONE);
                        View help = scrollView.findViewById(R.id.commentaryHelp);
                		help.setVisibility(View.GONE);
                		showLoadingView();
                		initHeader();
                		if(holder.isOnlineMode() && !sqlManager.isRacePresent(raceId)) {
                        	cardDataManager.removeConsumer(CardDetailActivity.this);
                    		cardDataManager.invalidateDataObjects();
                        	cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                            cardDataManager.loadData();
                        }else {
                        	sqlManager.loadCardDetails(raceId, CardDetailActivity.this);
                        }
                	}
            	}
            }
            else if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Form) {
            	// Form and Tips repeat the Card logic with their own lists and renderers.
            	if (cardDataManager.getFormList() != null && !cardDataManager.getFormList().isEmpty() && cardDataManager.getCurrentRace().getId() != null && cardDataManager.getCurrentRace().getId().equals(raceId)) {
                    scrollView.scrollTo(0, 0);
                    cardDataManager.sortList();
                    initForms();
                    initRaceTitle();
                    if(holder.isOnlineMode()) 
        	        {
        	        	doSubscribe();
        	        	refreshBettingInfo(-1, null);
        	        	BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);
        	        	if(banner != null) {
        	            	if(holder.isOnlineMode()) {
        	            		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? delay : cardDataManager.getAdsChangeDelay()));
        	            		banner.loadBannerData();            		
        	            	}
        	            	else {
        	            		banner.setVisibility(View.GONE);
        	            	}
        	            }
        	        }
                }
            	else  {
            		if (!cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getDetailsAvailable().equals("0")){
                		scrollView.initNoData(getString(R.string.noDetailsAvailable));
                	}
                	else {
                		raceTitleButton.setVisibility(View.GONE);
                        View help = scrollView.findViewById(R.id.commentaryHelp);
                		help.setVisibility(View.GONE);
                		showLoadingView();
                		initHeader();
                		if(holder.isOnlineMode() && !sqlManager.isRacePresent(raceId)) {
                        	cardDataManager.removeConsumer(CardDetailActivity.this);
                    		cardDataManager.invalidateDataObjects();
                        	cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                            cardDataManager.loadData();
                        }else {
                        	sqlManager.loadCardDetails(raceId, CardDetailActivity.this);
                        }
                	}
            	}
            }
            else if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Tips) {
            	if (cardDataManager.getTipsList() != null && !cardDataManager.getTipsList().isEmpty() && cardDataManager.getCurrentRace().getId() != null && cardDataManager.getCurrentRace().getId().equals(raceId)) {
                    scrollView.scrollTo(0, 0);
                    cardDataManager.sortList();
                    initTips();
                    initRaceTitle();
                    if(holder.isOnlineMode()) 
        	        {
        	        	doSubscribe();
        	        	refreshBettingInfo(-1, null);
        	        	BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);
        	        	if(banner != null) {
        	            	if(holder.isOnlineMode()) {
        	            		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? delay : cardDataManager.getAdsChangeDelay()));
        	            		banner.loadBannerData();            		
        	            	}
        	            	else {
        	            		banner.setVisibility(View.GONE);
        	            	}
        	            }
        	        }
                }
            	else  {
            		if (!cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getDetailsAvailable().equals("0")){
                		scrollView.initNoData(getString(R.string.noDetailsAvailable));
                	}
                	else {
                		raceTitleButton.setVisibility(View.GONE);
                        View help = scrollView.findViewById(R.id.commentaryHelp);
                		help.setVisibility(View.GONE);
                		showLoadingView();
                		initHeader();
                		if(holder.isOnlineMode() && !sqlManager.isRacePresent(raceId)) {
                        	cardDataManager.removeConsumer(CardDetailActivity.this);
                    		cardDataManager.invalidateDataObjects();
                        	cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                            cardDataManager.loadData();
                        }else {
                        	sqlManager.loadCardDetails(raceId, CardDetailActivity.this);
                        }
                	}
            	}
            }
  
        }
        else {
        	// Landscape shows only cards, so it checks just the card list and, unlike the portrait
        	// branches, also null-checks the current race before comparing ids.
        	String raceId;
            if (cardDataManager.isFromBigRaces()) {
                raceId = bigRacesDataManager.getSelectedBigRaceId();
            }
            else {
                raceId = cardListDataManager.getSelectedRaceId();
            }
        	if (cardDataManager.getObjectsList() != null && !cardDataManager.getObjectsList().isEmpty() && cardDataManager.getCurrentRace() != null && cardDataManager.getCurrentRace().getId() != null && cardDataManager.getCurrentRace().getId().equals(raceId))
        	{
        		initHeader();
                initCards();
                initRaceTitle();
                if(holder.isOnlineMode()) 
    	        {
    	        	doSubscribe();
    	        	refreshBettingInfo(-1, null);
    	        	BannerImageView banner = (BannerImageView)findViewById(R.id.bottomBanner);
    	        	if(banner != null) {
    	            	if(holder.isOnlineMode()) {
    	            		banner.setDelay(((cardDataManager.getAdsChangeDelay() == 0) ? delay : cardDataManager.getAdsChangeDelay()));
    	            		banner.loadBannerData();            		
    	            	}
    	            	else {
    	            		banner.setVisibility(View.GONE);
    	            	}
    	            }
    	        }
        	}
        	else if (!cardDataManager.isFromBigRaces() && cardListDataManager.getSelectedRace().getDetailsAvailable().equals("0"))
            {
                scrollView.initNoData(getString(R.string.noDetailsAvailable));
            }
            else {
            	raceTitleButton.setVisibility(View.GONE);
                showLoadingView();
                initHeader();                
                if(holder.isOnlineMode() && !sqlManager.isRacePresent(raceId)) {
                	cardDataManager.removeConsumer(CardDetailActivity.this);
            		cardDataManager.invalidateDataObjects();
                	cardDataManager.addConsumer(CardDetailActivity.this, DataEvent.GET_CARD_DETAIL_DATA);
                    cardDataManager.loadData();
                }
                else {
                	sqlManager.loadCardDetails(raceId, CardDetailActivity.this);
                }
            }
        }
    }
    
	
	public void hideLoading() {		
		super.hideLoading();
	}
	
	public void loseConnection()
	{			
		super.loseConnection();
		cardDataManager.clearBettingInfo();
		String raceId;
        if (cardDataManager.isFromBigRaces())
        {
            raceId = bigRacesDataManager.getSelectedBigRaceId();
        }
        else
        {
            raceId = cardListDataManager.getSelectedRaceId();
        }
		if(!sqlManager.isRacePresent(raceId)) {
			scrollView.initNoData(getString(R.string.noDetailsAvailable));
		}
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {    		
    		initTimeHeader();
    	}
	}
    
    // update methods
    
	public void sortOdds()
	{
		if (cardDataManager.getRunnerOrder() == RunnerOrder.Odds)
        {
        	cardDataManager.sortList();
        	if (cardDataManager.isNeedRefresh())
            {
        		int top = scrollView.getScrollY();
        		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                	if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Card)
                	{
                		initCards();
                	}
                	if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Form)
                	{
                		initForms();
                	}
                }
                else
                {
                	initCards();
                }
        		scrollView.smoothScrollTo(0, top);
                cardDataManager.setNeedRefresh(false);
            }
        }
	}
    
    public synchronized void showRegularPrice(String refreshHorseId) {
    	
	    	LinearLayout l = (LinearLayout)findViewById(R.id.mainScrollView);
	    	String horseId = "";
	    	
    	int size = l.getChildCount();
        for (int i = 2; i < size; i++)
        {
            View z = l.getChildAt(i);
            TextView label = (TextView)z.findViewById(R.id.nameLabel);

            if (label != null)
            {
                horseId = GlobalUtil.getHorseUniqueIdromName(label.getText().toString());
                if(horseId.equals(refreshHorseId))
                {
                	Button but = (Button)z.findViewById(R.id.rpPriceButton);
                	but.setBackgroundResource(R.drawable.rp_btn_black);
                	but.setPadding(0, 0, 0, 0);
                }
            }
        }
        
        
    }
    
    public boolean refreshOdds(final DiffusionChangeInfo refreshHorseInfo)
    {
    	boolean retValue = false;
        LinearLayout l = (LinearLayout)findViewById(R.id.mainScrollView);
        if (cardDataManager.getBettingInfo() == null) {
			return retValue;
		}
    	BettingInfo betObj = null;
        String horseId = "";
        
        // Sorting by odds runs before the scan only where a sortable list is visible: the Card or
        // Form tab, or landscape.
        if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Card || cardDataManager.getCurrentChoisenTab() == ChoisenTab.Form || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            sortOdds();
        }

        int size = l.getChildCount();
        for (int i = 2; i < size; i++)
        {
            View z = l.getChildAt(i);
            TextView label = (TextView)z.findViewById(R.id.nameLabel);

            if (label != null)
            {
                horseId = GlobalUtil.getHorseUniqueIdromName(label.getText().toString());
             
                if ((refreshHorseInfo != null) && (!refreshHorseInfo.getHorseId().equals(horseId)))
                {
                    continue;
                }
                betObj = cardDataManager.getBettingObject(horseId);
                Button but = (Button)z.findViewById(R.id.rpPriceButton);
                
                if(refreshHorseInfo != null)
                {
                    if (horseId.equals(refreshHorseInfo.getHorseId()))
                    {
	                    if (refreshHorseInfo.getChangeIndex() == 2)
	                    {
	                    	but.setBackgroundResource(R.drawable.rp_btn_black_higlited_blue);
	                    }
	                    else
	                    if (refreshHorseInfo.getChangeIndex() == 1)
	                    {
	                    	but.setBackgroundResource(R.drawable.rp_btn_black_higlited_red);
	                    }
	                    but.setPadding(0, 0, 0, 0);
	                    retValue = true;
                    }
                }
                
                TextView textView = (TextView) z.findViewById(R.id.guarented);
                LinearLayout priceLayout =  (LinearLayout)z.findViewById(R.id.rpPriceLayout);
                if(betObj != null)
                {
                	if(priceLayout != null) {
                		priceLayout.setVisibility(View.VISIBLE);
                	}
                	if(textView != null) {
                		textView.setVisibility(View.VISIBLE);
            		}
                	but.setVisibility(View.VISIBLE);            	
	            	// A suspended price shows an em dash and is disabled. A non-runner or empty
	            	// fraction shows a blank disabled button. A fraction equal to the spText
	            	// string is shown as it is. Otherwise the fractional or decimal form is chosen
	            	// by the odds preference.
	            	if (betObj.isSuspend())
	                {
	            		but.setText(Html.fromHtml("&mdash;"));	            		
	                	but.setEnabled(false);
	                }
                    else
                    if (betObj.isNoRunner() || betObj.getFraction().equals(""))
                    {
	            		but.setText("");
                    	but.setEnabled(false);
                    }
                    else 
                    {
                    	String butText;
                    	if(betObj.getFraction().equals(getString(R.string.spText))) {
                    		but.setText(betObj.getFraction());
                    	}
                    	else 
                    	{
	                    	if(cardDataManager.isFractionalOdds()) {
	                    		butText = betObj.getFraction();
	                    	}
	                    	else {
	                    		butText = betObj.getDecimal();
	                    	}
                    	
	                    	but.setText(butText);
                    	}
                    }
                }
                else
                {
                	// A runner without its own betting entry shows a disabled dash while other
                	// runners have prices, and its price area is hidden when no prices are cached
                	// at all.
                	if(cardDataManager.getBettingInfo()!=null && cardDataManager.getBettingInfo().size() > 0) {
                		if(priceLayout != null) {
                    		priceLayout.setVisibility(View.VISIBLE);
                    	}
                		but.setVisibility(View.VISIBLE);
                		but.setText(Html.fromHtml("&mdash;"));
	            		but.setEnabled(false);	
                	}
                	else {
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

    public void refreshRaceStatus() {
        
    	Button raceTitleButton = (Button)findViewById(R.id.raceTitleButton);
    	
        if (cardDataManager.getRaceTitleCounter() == 3) {
        	raceTitleButton.setText(cardDataManager.getCurrentRaceStatus());
        }
    }

    public void refreshPriceHistory()
    {
        LinearLayout l = (LinearLayout)findViewById(R.id.mainScrollView);
        String horseId = "";

        int index = cardDataManager.getIncludesItems().indexOf(CardDataManager.RunnerInfo.PriceHistory);
        if (index != -1)
        {
            if (cardDataManager.getPriceHistoryInfo() == null) {
				return;
			}
            if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Card && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                int size = l.getChildCount();
                BettingInfo betObj = null;
                int cardId = getResources().getIdentifier(String.format("cardText%d", index + 1), "id", getPackageName());
                for (int i = 2; i < size; i++)
                {
                    View z = l.getChildAt(i);
                    TextView label = (TextView)z.findViewById(R.id.nameLabel);

                    if (label != null)
                    {
                        horseId = GlobalUtil.getHorseUniqueIdromName(label.getText().toString());
                        TextView textView = (TextView)z.findViewById(cardId);
                        betObj = cardDataManager.getBettingObject(horseId);
                    
                        if (textView != null)
                        {
                            if (betObj != null && !betObj.isSuspend())
                            {
                                textView.setText(Html.fromHtml(cardDataManager.getPriceHistoryForId(horseId)));
                            }
                            else
                            {
                                textView.setText("");
                            }
                        }
                    }
                }
            }
            else
            if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Form && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if ((cardDataManager.getIncludesItems() != null && cardDataManager.getIncludesItems().size() > 0) && cardDataManager.getIncludesItems().get(0) == CardDataManager.RunnerInfo.PriceHistory)
                {
                    int size = l.getChildCount();
                    BettingInfo betObj = null;
                    int cardId = R.id.cardText1;
                    for (int i = 2; i < size; i++)
                    {
                        View z = l.getChildAt(i);
                        TextView label = (TextView)z.findViewById(R.id.nameLabel);

                        if (label != null)
                        {
                            horseId = GlobalUtil.getHorseUniqueIdromName(label.getText().toString());
                            TextView textView = (TextView)z.findViewById(cardId);
                            betObj = cardDataManager.getBettingObject(horseId);
                            
                            if (textView != null)
                            {
                                if (betObj != null && !betObj.isSuspend())
                                {
                                    textView.setText(Html.fromHtml(cardDataManager.getPriceHistoryForId(horseId)));
                                }
                                else
                                {
                                    textView.setText("");
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    public void refreshCommentaryInfo()
    {
        if (cardDataManager.getCurrentChoisenTab() == ChoisenTab.Commentary && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	if (scrollView != null) {
        		refreshCommentary();
			}            
        }
    }    
    
    public void refreshBettingInfo(int messageType, DiffusionChangeInfo horseInfo)
    {    	
    	if (messageType == 0) {
			boolean updated = refreshOdds(horseInfo);			
			if(updated) {
				// Final copy so the delayed runnable can capture the horse info.
				final DiffusionChangeInfo horseInf = horseInfo;	
				Handler handler = new Handler();
		        Runnable r = new Runnable() {
					
					
					public void run() {
						
						showRegularPrice(horseInf.getHorseId());
					}
				};		       
		        handler.postDelayed(r,500);                        
			}		
		}
		else if (messageType == 1){
			refreshRaceStatus();
		}
		else if (messageType == 3){
			refreshPriceHistory();
		}
		else if(messageType == 2) {
			refreshCommentaryInfo();
		}
		else {
			refreshOdds(horseInfo);
			refreshRaceStatus();
			refreshCommentaryInfo();
			refreshPriceHistory();
		}
    }

    public void diffusionMessageProcess(Message message)
    {
        CardDataManager manager = CardDataManager.getInstance();
        manager.parseBettingInfo(message);
    }


	public void clearListeners(View root) {	    
	    // Walks the view tree depth-first and clears click and long-click listeners on every view.
	    root.setOnClickListener(null);
	    root.setOnLongClickListener(null);	    
	    if (root instanceof ViewGroup) {
	            int count = ((ViewGroup) root).getChildCount();	            
	            for (int i = 0; i < count; i++) {
	                clearListeners(((ViewGroup) root).getChildAt(i));
	            }	       
	    }
	}

	public String getDetailTopicString() {
		return detailTopicString;
	}

	public void setDetailTopicString(String detailTopicString) {
		this.detailTopicString = detailTopicString;
	}

	public String getGeneralTopicString() {
		return generalTopicString;
	}

	public void setGeneralTopicString(String generalTopicString) {
		this.generalTopicString = generalTopicString;
	}

	
	/**
	 * Returns the same row container that refreshOdds, showRegularPrice and refreshPriceHistory
	 * scan.
	 */
	public View getUpdatedUIElement() {
		return findViewById(R.id.mainScrollView);
	}

	public TopicListener getCommentaryListener() {
		return commentaryListener;
	}

	public void setCommentaryListener(TopicListener commentaryListener) {
		this.commentaryListener = commentaryListener;
	}

	public String getCommentaryTopicString() {
		return commentaryTopicString;
	}

	public void setCommentaryTopicString(String commentaryTopicString) {
		this.commentaryTopicString = commentaryTopicString;
	}
	
	public TopicListener getHistoryListener() {
		return historyListener;
	}

	public void setHistoryListener(TopicListener historyListener) {
		this.historyListener = historyListener;
	}

	public String getHistoryTopicString() {
		return historyTopicString;
	}

	public void setHistoryTopicString(String historyTopicString) {
		this.historyTopicString = historyTopicString;
	}
}
