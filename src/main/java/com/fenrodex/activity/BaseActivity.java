/*
 * Shared base for the app's screens. Each screen is tracked with analytics when created, gets an
 * options menu linking the main sections, and sends every activity launch through one override
 * that sets the reorder-to-front flag. Data events and connection loss switch the shared online
 * mode in the context holder. Pausing a screen cancels pending image and data loads, and resuming
 * makes it the holder's current activity.
 */
package com.fenrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.data.DataManager;
import com.fenrodex.data.HorseDetailDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;
import com.fenrodex.task.ExceptionHandler;
import com.fenrodex.util.GlobalUtil;

public abstract class BaseActivity extends Activity implements DataConsumer {

    protected ContextHolder holder = ContextHolder.getInstance();
	protected int contentView;
	protected Menu menu;

	public static final int MENU_NEWS = 1;
	public static final int MENU_CARDS = 2;
	public static final int MENU_SEARCH = 3;
	public static final int MENU_RESULTS = 4;
	public static final int MENU_SETTINGS = 5;
	public static final int MENU_TIPSTERS = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Reset at the start of each screen's creation, before super.onCreate runs.
        ExceptionHandler.getInstance().clearHaveEx();
        super.onCreate(savedInstanceState);
        // A null screen name means this screen is not tracked.
        String nameScreen = GlobalUtil.calculateViewForTrack(this, false);
        if (nameScreen != null) {
        	AnalitycsManager.getInstance().trackView(nameScreen);
        }
	}

	/**
	 * Events of the five listed types leave the mode as it is. Every other event sets it to
	 * online, which undoes an earlier loseConnection.
	 */
	@Override
	public void handleEvent(DataEvent event) {
		// these event types leave the online mode unchanged
		if(event.getType() != DataEvent.LOAD_CARD_DETAILS && event.getType() != DataEvent.LOAD_CARDS && 
			event.getType() != DataEvent.LOAD_TOP_STORIES && event.getType() != DataEvent.DELETE_OLD_MEETINGS && 
			event.getType() != DataEvent.LOAD_HORSE_DETAILS)
			holder.setOnlineMode(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// These screens return true without adding any items, and this.menu is not assigned for
		// them.
		if (	this instanceof LogInOutActivity ||
				this instanceof TopUpActivity ||
				this instanceof BetSlipActivity ||
				this instanceof OpenBetsActivity ||
				this instanceof OpenBetsDetailActivity ||
				this instanceof PredictorActivity ||
				this instanceof RegisterForgottenWithdrawActivity ||
				this instanceof SelfTestActivity) {
			return true;		
		}
		

		// The item for the section the user is already in is disabled rather than left out.
		MenuItem tmpMenu;
		tmpMenu = menu.add(Menu.FIRST, MENU_NEWS, 0, R.string.menuItemNews).setIcon(R.drawable.menu_icon_news);

		if	(	(this instanceof NewsActivity)
				) {
			tmpMenu.setEnabled(false);
		}
		
		tmpMenu = menu.add(Menu.FIRST, MENU_CARDS, 1, R.string.menuItemCards).setIcon(R.drawable.menu_icon_cards);
		// For HorseDetailActivity the isFromSearch flag decides which item is disabled: Cards when
		// it is false, Search below when it is true. A horse detail screen therefore disables
		// exactly one of the two.
		if	(	(this instanceof CardListActivity) ||
				(this instanceof CardDetailActivity) ||
				(this instanceof HorseDetailActivity && !HorseDetailDataManager.getInstance().isFromSearch())
				) {
			tmpMenu.setEnabled(false);
		}
		
		tmpMenu = menu.add(Menu.FIRST, MENU_SEARCH, 2, R.string.menuItemSearch).setIcon(R.drawable.menu_icon_search);
		if	(	(this instanceof HorseSearchListActivity) ||
				(this instanceof HorseDetailActivity && HorseDetailDataManager.getInstance().isFromSearch())
				) {
			tmpMenu.setEnabled(false);
		}
		
		tmpMenu = menu.add(Menu.FIRST, MENU_TIPSTERS, 3, R.string.menuItemTipsters).setIcon(R.drawable.menu_icon_tipsters);
		if	(	(this instanceof TipstersListActivity)
				) {
			tmpMenu.setEnabled(false);
		}
		
		tmpMenu = menu.add(Menu.FIRST, MENU_RESULTS, 5, R.string.menuItemResults).setIcon(R.drawable.menu_icon_results);
		if	(	(this instanceof ResultListActivity) ||
				(this instanceof ResultDetailActivity) ||
				(this instanceof ResultHorseDetailActivity)
				) {
			tmpMenu.setEnabled(false);
		}

		tmpMenu = menu.add(Menu.FIRST, MENU_SETTINGS, 6, R.string.menuItemSettings).setIcon(R.drawable.menu_icon_settings);
		if	(	(this instanceof AccountActivity)
				) {
			tmpMenu.setEnabled(false);
		}
		
		// Stored in the protected field only on screens that got menu items.
		this.menu = menu;
		return true;
	}
	
	
	/**
	 * Cancels outstanding work in both managers. onPause calls it on every pause.
	 */
	public void invalidate(){
		ImageManager.getInstance().cancel();
		DataManager.getInstance().cancel();
	}


	@Override
	protected void onPause() {
		super.onPause();
		invalidate();
	}


	@Override
    protected void onResume() {
		super.onResume();
        // Runs on each resume, so the holder points at the screen most recently brought to the
        // foreground.
        ContextHolder.getInstance().setCurrentActivity(this);
    }

	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		this.contentView = layoutResID;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;
		// Unknown item ids leave rv false, so the caller can pass them on for other handling.
		boolean rv = true;
		switch (item.getItemId()) {
		case MENU_NEWS:
				intent = new Intent(this, NewsActivity.class);
				this.startActivity(intent);
			break;
		case MENU_SEARCH:
				intent = new Intent(this, HorseSearchListActivity.class);
				this.startActivity(intent);
			break;
		case MENU_CARDS:
				intent = new Intent(this, CardListActivity.class);
				this.startActivity(intent);
			break;
		case MENU_RESULTS:
				intent = new Intent(this, ResultListActivity.class);
				this.startActivity(intent);
			break;
		case MENU_SETTINGS:
				intent = new Intent(this, AccountActivity.class);
				this.startActivity(intent);
			break;
		case MENU_TIPSTERS:
				intent = new Intent(this, TipstersListActivity.class);
				this.startActivity(intent);
			break;
		default:
			rv = false;
			break;
		}

		return rv;
	}
	
	@Override
	public void startActivity(Intent intent) {
		// setFlags replaces every flag already on the intent. An intent built with
		// FLAG_ACTIVITY_NEW_TASK, for example, loses it and carries only
		// FLAG_ACTIVITY_REORDER_TO_FRONT. This way an existing instance of the target screen is
		// brought forward instead of a new one being stacked. It applies to all launches from
		// subclasses, including the browser intent in startMarketUrl.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		super.startActivity(intent);
	}	
	
	@Override
	public boolean onSearchRequested() {
		// On the listed transaction screens the search key does nothing, and elsewhere it opens
		// horse search. SelfTestActivity is excluded from the menu but not here.
		if	(	!(this instanceof BetSlipActivity) &&
				!(this instanceof PredictorActivity) &&
				!(this instanceof OpenBetsActivity) &&
				!(this instanceof OpenBetsDetailActivity) &&
				!(this instanceof TopUpActivity)  &&
				!(this instanceof RegisterForgottenWithdrawActivity)  &&
				!(this instanceof LogInOutActivity) 
				) {
			Intent tmpIntent = new Intent(this, HorseSearchListActivity.class);
			startActivity(tmpIntent);
		}
		// Returns false in every case, so the platform search dialog is not started.
		return false;
	}
	
	/**
	 * Empty here; subclasses may override it, as they may hideLoading below.
	 */
	public void selectDate(String date) {
		
	}
	
	public void hideLoading(){
		
	}
	/**
	 * Sets offline mode. The next handleEvent of a type outside the excluded list sets it back
	 * online.
	 */
	public void loseConnection(){
		holder.setOnlineMode(false);
	}
	/** The account screen's rate row calls this through its onClick attribute. */
	public void startMarketUrl(View view){
		// The URL comes from a string resource. startActivity throws ActivityNotFoundException if
		// no installed app can handle the view intent.
		String url = this.getString(R.string.MARKET_RATE_URL); 
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		startActivity(intent);
	}
	
}
