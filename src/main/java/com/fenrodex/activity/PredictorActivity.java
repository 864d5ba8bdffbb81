/*
 * Shows a race predictor screen: a loading spinner until predictor data is ready, then one row per
 * horse that slides right in proportion to its points, with a row of price buttons beneath. On
 * resume, load() either reuses the predictor data cached for the selected date and race or
 * registers as a consumer and requests it; the GET_PREDICTOR_DATA event then swaps in the
 * predictor layout and builds the rows through initViews(). A price topic subscription parses
 * incoming messages into CardDataManager and repaints the buttons, and onPause unsubscribes. Child
 * i of the horse and price layouts matches item i of the manager's object list, and refreshOdds
 * and showRegularPrice rely on that.
 */
package com.fenrodex.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.DiffusionChangeInfo;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.PredictorObject;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.PredictorDataManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.data.betting.DiffusionDeltaListener;
import com.fenrodex.data.betting.RPDiffusionClientManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.TopicListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PredictorActivity extends BaseActivity implements DiffusionDeltaListener {

    /**
     * Shared predictor store; load() compares its cached race date and id with the current
     * selection to decide whether to request data again.
     */
    PredictorDataManager manager = PredictorDataManager.getInstance();
    CardListDataManager cardListDataManager = CardListDataManager.getInstance();
    /**
     * Set by the first animation-end callback that finds a 100-point horse, so at most one label
     * per build gets the winner colours; onResume clears it.
     */
    private boolean isWinnerSet = false;

    
    /**
     * Only the spinner is shown here; the predictor layout is set later, either by handleEvent
     * once data arrives or directly by load() in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.loading_screen);
        ImageView loading = (ImageView) findViewById(R.id.loading_image);
        ImageManager.showLoading(loading);             
    }
 
    /**
     * Reacts only to GET_PREDICTOR_DATA. The layout is swapped only while the loading screen is
     * up; otherwise the existing predictor layout is rebuilt in place.
     */
    @Override
    public void handleEvent(DataEvent event) {
        super.handleEvent(event);
        if (event.getType() == DataEvent.GET_PREDICTOR_DATA) {
            // change screen from loading to predictor, if it is loading_screen 
            if (contentView == R.layout.loading_screen) {
                ImageView loading = (ImageView) findViewById(R.id.loading_image);  
                loading.clearAnimation(); 
                loading.setVisibility(View.INVISIBLE);                              
                setContentView(R.layout.predictor);                        
            }
            initViews();                                
        }
    }
    
    
    /**
     * Builds the header, one animated horse row per predictor object and one price button per
     * object, then starts the animations and paints the buttons from the current betting data.
     */
    public void initViews() {
        List<IRPBOObject> objects = manager.getObjectsList();
        
        CardsConcreteRace race = cardListDataManager.getSelectedRace();
        String meetingName = cardListDataManager.getSelectedMeeting().getName();
        TextView header = (TextView) findViewById(R.id.headerText);
        header.setText(String.format(getString(R.string.predictorHeader), meetingName, race.getTime()));
        
        LinearLayout horsesLayout = (LinearLayout) findViewById(R.id.horsesLayout);        
        LinearLayout pricesLayout = (LinearLayout) findViewById(R.id.priceButtonLayout);
        // Both layouts are emptied so repeated calls don't add duplicate rows and the two layouts
        // stay index-aligned with the object list.
        horsesLayout.removeAllViewsInLayout();
        pricesLayout.removeAllViews();
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Travel width in pixels for a 100-point horse. Low, medium and high densities have their
        // own base, other densities scale the high base; 66dp is then kept back from it.
        int width = 0;
        // Worked example: at 320 dpi the else branch gives 620 * 320 / 240 = 826 in integer
        // arithmetic, and the 66dp pixel value is then subtracted from that.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            width = 280;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            width = 6 * 70;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            width = 620;  
        } else {
            width = 620 * metrics.densityDpi / DisplayMetrics.DENSITY_HIGH;
        }
        width -= GlobalUtil.convertDpiToPixels(this, 66);
        
        int horsesSize = objects.size();
        for (int i = 0; i < horsesSize; i++) {
            final View item = View.inflate(this, R.layout.predictor_item, null);
            ImageView horse = (ImageView) item.findViewById(R.id.horse_image);
            // Even and odd rows alternate between two horse images.
            if (i % 2 == 0) {
                horse.setImageResource(R.drawable.predictor_horse_even);
            } else {
                horse.setImageResource(R.drawable.predictor_horse_odd);
            }
            horsesLayout.addView(item);
            final PredictorObject predictorObject = (PredictorObject) objects.get(i); 
            // The slide distance scales linearly with points; for example, a width of 354 pixels
            // and 50 points move the row 177 pixels.
            final float transform = width * predictorObject.getPoints() / 100;
            TranslateAnimation animation = new TranslateAnimation(0, transform, 0, 0);
            animation.setDuration(3000);
            // Fill-after keeps the row at its end position once the animation finishes instead of
            // snapping back.
            animation.setFillAfter(true);
            // The animation is only attached here; showAnim starts every row's animation once all
            // rows are added.
            item.setAnimation(animation);            
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {                    
                }                
                @Override
                public void onAnimationRepeat(Animation animation) {                    
                }                
                @Override
                public void onAnimationEnd(Animation endedAnimation) {
                    TextView textView = (TextView) item.findViewById(R.id.horse_name_left);
                    Paint paint = textView.getPaint();
                    Spanned spanned = Html.fromHtml(predictorObject.getHorseName());
                    // This local width shadows the outer travel width and holds the name's
                    // rendered pixel width, measured with the left label's paint on the
                    // HTML-decoded text.
                    float width = paint.measureText(spanned, 0, spanned.length());
                    if (width < transform) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
                        params.leftMargin = (int) (params.leftMargin - (width + GlobalUtil.convertDpiToPixels(PredictorActivity.this, 6)));
                        item.setLayoutParams(params);
                    } else {
                        textView = (TextView) item.findViewById(R.id.horse_name_right);
                    }
                    textView.setText(Html.fromHtml(predictorObject.getHorseName()));
                    textView.setVisibility(View.VISIBLE);
                    // Only the first 100-point row whose animation ends gets white-on-black; every
                    // other label gets white text on dark green.
                    if (predictorObject.getPoints() == 100 && !isWinnerSet) {
                        isWinnerSet = true;   
                        textView.setBackgroundResource(R.color.white);
                        textView.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        textView.setBackgroundResource(R.color.darkgreen);
                        textView.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            });
         
            // The horse id is derived from the name and is also the key that refreshOdds and
            // showRegularPrice match price updates against.
            final String horseId = GlobalUtil.getHorseUniqueIdromName(predictorObject.getHorseName());
            View priceLayoutItem = View.inflate(this, R.layout.predictor_price_item, null);
            Button priceButton = (Button) priceLayoutItem.findViewById(R.id.rpPriceButton); 
            // Buttons start hidden; refreshOdds shows them once betting information exists.
            priceButton.setVisibility(View.GONE);
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    //Track bet_click event
                    AnalitycsManager.getInstance().trackClickEvent(PredictorActivity.this, "bet_click", "");
                    // The stake text is cleared on every click, but the bet-slip state is set and
                    // the slip opened only when betting data exists for this horse; otherwise the
                    // click does nothing further.
                    BettingDataManager betManager = BettingDataManager.getInstance();
                    CardDataManager cManager = CardDataManager.getInstance();
                    betManager.setStakeText("");
                    BettingInfo betObj = cManager.getBettingObject(horseId);
                    if (betObj != null) {
                        cManager.setCurrentBettingInfo(betObj);
                        cManager.setCurrentRunner(predictorObject.getHorseName());
                        betManager.setNeedValidateSel(true);
                        // Opens the slip on the Place page and records Predictor as the page to
                        // return to, with SP, each-way and Pricewise all turned off.
                        betManager.setCurrentBetSlipPage(BettingDataManager.BetSlipPage.Place);
                        betManager.setPreviousPage(BettingDataManager.PreviousPage.Predictor);
                        betManager.setTakeSp(false);
                        betManager.setEachWay(false);
                        betManager.setFromPricewise(false);
                        startBetSlip();
                    }                         
                }
            });
            pricesLayout.addView(priceLayoutItem);            
        }   
        
        // Animations start only after every row is in the layout; the refresh with null horse info
        // then paints all the price buttons at once.
        showAnim(horsesLayout);
        refreshBettingInfo(0, null);           
    }
    
 
    public void startBetSlip() {
        Intent intent = new Intent(this, BetSlipActivity.class);
        startActivity(intent);
    }
    
 
    /**
     * Starts each child's attached animation; it expects each child to have had one set with
     * setAnimation, as initViews does.
     */
    public static void showAnim(LinearLayout view) {
        for(int i = 0; i < view.getChildCount(); i++) {
            View childView = view.getChildAt(i);
            Animation anim = childView.getAnimation();
            childView.startAnimation(anim);
        }
    }
    

    /**
     * Recursively removes click and long-click listeners from the view and all of its descendants.
     */
    public void clearListeners(View v) {
     
        v.setOnClickListener(null);
        v.setOnLongClickListener(null); 
     
        if(v instanceof ViewGroup) {
            int count = ((ViewGroup) v).getChildCount();
            for(int i = 0; i < count; i++) {
                clearListeners(((ViewGroup) v).getChildAt(i));
            }
        }
     
    }
    
    /**
     * Teardown: strips listeners from the horse rows, closes the diffusion client and stops
     * receiving predictor data events.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        View horsesLayout = findViewById(R.id.horsesLayout); 
        if (horsesLayout != null) {
            clearListeners(horsesLayout);
        }
        RPDiffusionClientManager dManager = RPDiffusionClientManager.getInstance();
        dManager.close();
        manager.removeConsumer(this);

    }

    /**
     * Loads or reuses the data, then registers this activity for price deltas. isWinnerSet is
     * cleared after load(), but the animation-end callbacks run at least 3 seconds later, so they
     * see the cleared value.
     */
    @Override
    protected final void onResume() {
        System.gc();
        super.onResume();
        
        // Load predictor page
        load();  
        RPDiffusionClientManager man = RPDiffusionClientManager.getInstance();
        man.setDeltaListener(this);

        isWinnerSet = false;
    }
        
    /**
     * Data is reused only when a list is cached and both the cached date and race id match the
     * selection; in either branch the price topic is then subscribed.
     */
    private final void load(){
        Date selectedCardDate = CardListDataManager.getInstance().getSelectedDate();
        String selectedRaceId = CardListDataManager.getInstance().getSelectedRace().getId();
        
        if (manager.getObjectsList() != null && manager.getRaceDate().equals(selectedCardDate) && manager.getRaceId().equals(selectedRaceId)) {
            if (contentView == R.layout.loading_screen) {
                ImageView loading = (ImageView) findViewById(R.id.loading_image);
                loading.clearAnimation(); 
                loading.setVisibility(View.INVISIBLE);                  
            }            
            setContentView(R.layout.predictor);             
            initViews();
         } else {
            // Removing first keeps this activity registered only once; the date and id are stored
            // before loadData so the next cache check can match them.
            manager.removeConsumer(this);
            manager.invalidateDataObjects(); 
            manager.addConsumer(this, DataEvent.GET_PREDICTOR_DATA); 
            manager.setRaceDate(selectedCardDate);
            manager.setRaceId(selectedRaceId);
            setContentView(R.layout.loading_screen);
            ImageView loading = (ImageView) findViewById(R.id.loading_image);
            ImageManager.showLoading(loading); 
            manager.loadData(); 
         }
        doSubscribe();
    }
    
    /**
     * Detaches the delta listener and ends the subscription before the superclass pause, pairing
     * with the setup done in onResume.
     */
    @Override
    protected void onPause() {
        RPDiffusionClientManager.getInstance().setDeltaListener(null);
        doUnSubscribe();
        super.onPause();
    }
    
    /**
     * Stops the spinner only if the loading screen is still showing.
     */
    @Override
    public void hideLoading() {
        super.hideLoading();
        if (contentView == R.layout.loading_screen) {
            ImageView loading = (ImageView) findViewById(R.id.loading_image);  
            ImageManager.hideLoading(loading);
            loading.setVisibility(View.INVISIBLE);                      
        }
    }
    
    /**
     * On connection loss, the spinner is stopped and hidden in the same way if the loading screen
     * is up.
     */
    @Override
    public void loseConnection(){
        super.loseConnection();
        if (contentView == R.layout.loading_screen) {
            ImageView loading = (ImageView) findViewById(R.id.loading_image);  
            ImageManager.hideLoading(loading);
            loading.setVisibility(View.INVISIBLE);                                 
        } 
    }       
   
    /**
     * Clears betting data held from any earlier race so the buttons don't show old prices, then
     * subscribes a listener for this race's prices.
     */
    private void doSubscribe() {
    	CardDataManager cManager = CardDataManager.getInstance();
        cManager.clearBettingInfo();
    	RPDiffusionClientManager dManager = RPDiffusionClientManager.getInstance();
 	   
   	   //Prepare topic string for the price listener
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);  
   	   
   	    CardsConcreteRace race =  cardListDataManager.getSelectedRace();
   	    final String time = race.getTime();
   	    String ampm = race.getAmpm();
   	    String meetingName = cardListDataManager.getSelectedMeeting().getName();
   	   
   	   // The topic path is built from the date, the meeting topic, the normalised race time with
   	   // am/pm, and the configured bookmaker.
   	   final String topicString = String.format("AGG_GENERAL/HORSES/%s/%s/%s/WIN/OUT_ALL/%s/PRC", df.format(CardListDataManager.getInstance().getSelectedDate()), GlobalUtil.getMeetingTopic(meetingName), GlobalUtil.getNormalTime(time,ampm), ConfigurationManager.getInstance().getBookmaker());
   	   detailListener = new TopicListener(){

   		   @Override
   		   public String getTopic(){
   			   return topicString;
   		   }

   		   @Override
   		   public void onMessage(final Message message) {
   			   // Parsing runs on the calling thread; the repaint is posted to the price layout so
   			   // it runs on the UI thread. If the predictor layout isn't showing yet, only the
   			   // parsing happens, and initViews paints the buttons later.
   			   diffusionMessageProcess(message);
   			   final View layout = findViewById(R.id.priceButtonLayout);
   			   if(layout != null) {
   				   layout.post(new Runnable(){
   					   @Override
   					   public void run() {
   						   refreshBettingInfo(0,null);  					   
   					   }
   				   });
   			   }
   		   }

   	   };
   	   // The topic is stored so doUnSubscribe can unsubscribe with the same string.
   	   setDetailTopicString(topicString);

   	   dManager.subscribeToTopic(topicString, detailListener);
    }
    
    
    /**
     * Does nothing if there is no listener; clearing both fields makes a second call a no-op.
     */
    private void doUnSubscribe() {
        RPDiffusionClientManager dManager = RPDiffusionClientManager.getInstance();    
        if (detailListener != null) {
            dManager.unSubscribeTopic(getDetailTopicString(), detailListener);
            setDetailTopicString(null);
            detailListener = null;
        }
    }
    private TopicListener detailListener;
  	public String getDetailTopicString() {
		return detailTopicString;
	}
	public void setDetailTopicString(String detailTopicString) {
		this.detailTopicString = detailTopicString;
	}
	private String detailTopicString;
    
	/**
	 * Parses a price message into CardDataManager's betting data, which refreshOdds and the click
	 * handler read.
	 */
	public void diffusionMessageProcess(final Message message){
 	   CardDataManager cManager = CardDataManager.getInstance();
 	   cManager.parseBettingInfo(message);
    }
         
	/**
	 * The message type is not used. With horse info, only that horse's button is refreshed, and if
	 * it was highlighted a handler bound to the calling thread's looper restores the plain
	 * background 500 ms later. With null info, every button is repainted.
	 */
	@Override
	public void refreshBettingInfo(int messageType, final DiffusionChangeInfo horseInfo) {
        
        if (horseInfo != null) {          
            boolean updated = refreshOdds(horseInfo);
               if (updated ) {
            	 Handler handler = new Handler();
                 Runnable r = new Runnable() { //odds are reverted back to normal in half a second
                     @Override
                     public void run() {
                         showRegularPrice(horseInfo.getHorseId());
                     }
                 };         	
                 handler.postDelayed(r, 500);
            }
        } else {
            refreshOdds(horseInfo);
        }
            
    }
    
	/**
	 * Gives the price button row as the view that price updates change.
	 */
	@Override
	public View getUpdatedUIElement() {  
		return findViewById(R.id.priceButtonLayout);
	}
	
	/**
	 * Returns true only when a change highlight was applied to the matching horse. If there is no
	 * betting data at all, it returns false and leaves the buttons untouched.
	 */
	public boolean refreshOdds(DiffusionChangeInfo refreshHorseInfo){
		boolean retValue = false;
		LinearLayout layout = (LinearLayout) findViewById(R.id.priceButtonLayout);
        CardDataManager cardDataManager = CardDataManager.getInstance();
        if (cardDataManager.getBettingInfo() == null) {
            return retValue;
        }
        List<IRPBOObject> horseObjects = manager.getObjectsList(); 
        Button but;
		int size = horseObjects.size();
        for (int i=0; i<size; i++) {                    
            final PredictorObject horseObj = (PredictorObject) horseObjects.get(i);
            // The button is found by position, so price child i must belong to predictor object i.
            but = (Button)((LinearLayout) layout.getChildAt(i)).findViewById(R.id.rpPriceButton);
            final String horseId = GlobalUtil.getHorseUniqueIdromName(horseObj.getHorseName());             
            // A null argument refreshes every horse; otherwise only the horse whose id matches.
            if (refreshHorseInfo == null || refreshHorseInfo.getHorseId().equals(horseId)) {
                final BettingInfo betObj = cardDataManager.getBettingObject(horseId);
                if (refreshHorseInfo != null) {
                	if (horseId.equals(refreshHorseInfo.getHorseId())) {
	                	// Change index 2 gives a blue highlight and 1 a red one; any other index
	                	// changes no background but still counts as updated.
	                	if (refreshHorseInfo.getChangeIndex() == 2) {
	                		but.setBackgroundResource(R.drawable.rp_btn_black_higlited_blue);
	                	} else if (refreshHorseInfo.getChangeIndex() == 1) {
	                		but.setBackgroundResource(R.drawable.rp_btn_black_higlited_red);
	                	}
	                	// Padding is reset because a background drawable can bring its own
	                	// padding.
	                	but.setPadding(0, 0, 0, 0);
	                	retValue = true;
                	}
                }
                if (betObj != null) {
                    but.setVisibility(View.VISIBLE);
                    // Suspended horses show a disabled dash; non-runners or an empty fraction show
                    // a disabled blank button.
                    if (betObj.isSuspend()) {
                        but.setText(Html.fromHtml("&mdash;"));
                        but.setEnabled(false);
                    } else {
                    	if ((betObj.isNoRunner()) || (betObj.getFraction().equals(""))) {
                    		but.setText("");
                    		but.setEnabled(false);
                    	} else {
                    		String butText; 
                    		// The SP label is shown as it is in both modes; other prices follow
                    		// the user's fractional or decimal setting.
                    		if (betObj.getFraction().equals(getString(R.string.spText))) {
                    			butText = betObj.getFraction();
                    		} else if (cardDataManager.isFractionalOdds()) {
                				butText = betObj.getFraction();
                    		} else {
                				butText = betObj.getDecimal();                  				
                    		}
                    		but.setText(butText);
                    	}                                               
                    }

                } else {
                    // With no betting entry for this horse, a disabled dash appears if prices
                    // exist for other horses; otherwise the button stays hidden.
                    if ((cardDataManager.getBettingInfo() != null) 
                            &&
                            (cardDataManager.getBettingInfo().size() > 0)) {
                        
                        but.setVisibility(View.VISIBLE);
                        but.setText(Html.fromHtml("&mdash;"));
                        but.setEnabled(false);                        
                    } else {
                        but.setVisibility(View.GONE);
                    }
                }
            }
        }
        return retValue;
	}
	
	/**
	 * Restores the plain button background for the horse with this id, found by the same index
	 * alignment that refreshOdds uses.
	 */
	synchronized public void showRegularPrice(String refreshHorseId){		
        LinearLayout layout = (LinearLayout) findViewById(R.id.priceButtonLayout);
        List<IRPBOObject> horseObjects = manager.getObjectsList(); 
        Button but;
        int size = horseObjects.size();
        for (int i=0; i<size; i++) {                    
            PredictorObject horseObj = (PredictorObject) horseObjects.get(i);
            String horseId = GlobalUtil.getHorseUniqueIdromName(horseObj.getHorseName());
            if (horseId.equals(refreshHorseId)) {
            	but = (Button)((LinearLayout) layout.getChildAt(i)).findViewById(R.id.rpPriceButton);
            	but.setBackgroundResource(R.drawable.rp_btn_black);
            	but.setPadding(0, 0, 0, 0);
            }
        }
	}
}
