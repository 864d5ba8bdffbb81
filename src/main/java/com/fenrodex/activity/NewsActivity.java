/*
 * Android screen that shows top stories, market updates and video news in one sectioned list,
 * filled either from remote data managers or, offline, from a local SQL store. onResume calls
 * load, which finds the first missing piece of data and starts fetching there. Each manager then
 * reports through handleEvent, which starts the next fetch in the fixed chain. The last event
 * swaps the loading screen for the list, built in initViews. Item taps open a detail screen, play
 * a video, or confirm saving stories to the SQL store; while that save runs, the back key, menu
 * and search are blocked.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.adapter.DownloadItemAdapter;
import com.fenrodex.adapter.NewsListAdapter;
import com.fenrodex.adapter.SectionedAdapter;
import com.fenrodex.adapter.TipstersListAdapter;
import com.fenrodex.adapter.VideoNewsListAdapter;
import com.fenrodex.bo.DownloadItem;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.TipstersList;
import com.fenrodex.bo.TipstersListItem;
import com.fenrodex.bo.TopStoriesNews;
import com.fenrodex.bo.VideoNews;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.MarkedUpdateDataManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.data.TopStoriesNewsDataManager;
import com.fenrodex.data.VideoNewsDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * News list activity
 * @see IRPBOObject
 */
public class NewsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Singleton managers; the activity registers itself as a consumer on them, so invalidate must
	 * remove it from each.
	 */
	TopStoriesNewsDataManager manager = TopStoriesNewsDataManager.getInstance();
	VideoNewsDataManager videoManager = VideoNewsDataManager.getInstance();
	ContextHolder holder = ContextHolder.getInstance();
	SQLDataManager sqlManager = SQLDataManager.getInstance();
	MarkedUpdateDataManager marketUpdatesManager = MarkedUpdateDataManager.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before any content is set, and showLoadingView calls
		// setContentView, so this order cannot change.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		showLoadingView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.news_list_header);
		// The refresh button lives in the custom title layout, so it can only be found after
		// setFeatureInt has installed it.
		initHeader();
	}
	
	@Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
		
		// top stories -> market updates -> videos, then show the list
		if ( event.getType() == DataEvent.GET_TOP_STORIES_NEWS ) {
			// Each step of the chain removes the activity, clears the manager's cached objects,
			// registers for that manager's event and loads, so getObjectsList later reflects only
			// the new load.
			marketUpdatesManager.removeConsumer(this);
			marketUpdatesManager.invalidateDataObjects();
			marketUpdatesManager.addConsumer(this, DataEvent.GET_TIPSTERS_LIST_DATA);
			marketUpdatesManager.loadData();
		}
		else if ( event.getType() == DataEvent.GET_TIPSTERS_LIST_DATA ) {
			videoManager.removeConsumer(this);
			videoManager.invalidateDataObjects();
			videoManager.addConsumer(this, DataEvent.GET_TOP_STORIES_VIDEO);
			videoManager.loadData();
		}
		else if ( event.getType() == DataEvent.GET_TOP_STORIES_VIDEO ||
				  event.getType() == DataEvent.LOAD_TOP_STORIES ||
				  event.getType() == DataEvent.SAVE_TOP_STORIES) {
			hideLoadingView();
		}
	}

	/**
	 * Swaps the layout only while a loading or downloading screen is shown, then rebuilds the list
	 * in every case, because initViews needs the list view present.
	 */
	private void hideLoadingView() {
		if ( contentView == R.layout.loading_screen || contentView == R.layout.downloading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.refreshButton)).setEnabled(true);
			setContentView(R.layout.news_list);
		}
		
		initViews();
	}
	
	@Override
	public void loseConnection() {
		super.loseConnection();
		sqlManager.cancelCurrentTask();
		marketUpdatesManager.invalidateDataObjects();
		videoManager.invalidateDataObjects();
		sqlManager.loadTopStories(this);
	}
	
	private void showLoadingView() {
		setContentView(R.layout.loading_screen);
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		loading.setVisibility(View.VISIBLE);
		ImageManager.showLoading(loading);
	}

	
	/**
	 * A refresh restarts the whole chain from top stories; the button stays disabled until
	 * hideLoadingView enables it again.
	 */
	protected void initHeader() {
        final Button  refreshButton = ((Button) findViewById(R.id.refreshButton));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AnalitycsManager.getInstance().trackClickEvent(NewsActivity.this, "refresh", "");
            	NewsActivity.this.setContentView(R.layout.loading_screen);
            	ImageView loading = (ImageView) findViewById(R.id.loading_image);
            	loading.setVisibility(View.VISIBLE);
            	ImageManager.showLoading(loading);
            	refreshButton.setEnabled(false);
		        NewsActivity.this.manager.removeConsumer(NewsActivity.this);
    			NewsActivity.this.manager.invalidateDataObjects();
    			NewsActivity.this.manager.addConsumer(NewsActivity.this, DataEvent.GET_TOP_STORIES_NEWS);
    			NewsActivity.this.manager.loadData();
            }
            
        });
		
	}
	
	/**
	 * Builds sections in a fixed order: a download row (online only), top stories, then non-empty
	 * lists with id "marketUpdate", then videos if any. For example, online with five stories, one
	 * market list and no videos gives three sections: "", top stories and that list's name.
	 */
	public void initViews() {
		
		List<IRPBOObject> news = manager.getObjectsList();
		
		if ( news == null ) {
			// A null list is replaced by an empty one so the top-stories section is always added.
			news = new ArrayList<IRPBOObject>();
		}
		
        ListView listView = (ListView) findViewById(R.id.newsListView);
        listView.requestFocus();
        
        NewsListAdapter adapter = new NewsListAdapter(this, R.id.newsListView, news);
        SectionedAdapter secAdapter = new SectionedAdapter() {
        	@Override
        	protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
        		
        		View result;
        		// Online, header 0 belongs to the download section with its empty caption, so it
        		// gets a blank view; offline with no stories, every header is blank.
        		if ( ( index == 0 && holder.isOnlineMode()) ||  
        			 ( !holder.isOnlineMode() && (manager.getObjectsList() == null || manager.getObjectsList().isEmpty())) ) {
        			result  = getLayoutInflater().inflate(R.layout.empty_view, null);
        		}
        		else {
        			TextView res;
        			// A recycled view is reused only if it is a TextView, since the blank header
        			// view may be a different type.
        			if (convertView != null && convertView instanceof TextView) {
        				res = (TextView) convertView;
        				result = res;
        			} else {
        				res = (TextView) getLayoutInflater().inflate(R.layout.header_list_item, null);
	        			result = res;
        			}
	        		
	                res.setText(caption);
	                
        		}
        		return result;
	        }
        };
        
        if ( holder.isOnlineMode() ) {
        	ArrayList<DownloadItem> downloadList = new ArrayList<DownloadItem>(0);
        	// The row text depends on whether stories were saved before, offering an update
        	// instead of a first download.
        	if (  sqlManager.isNewsDownloaded() ) {
        		downloadList.add(new DownloadItem("",getString(R.string.newsUpdateText)));
        	}
        	else {
        		downloadList.add(new DownloadItem("",getString(R.string.newsDownloadText)));
        	}
        	
        	DownloadItemAdapter downloadAdapter = new DownloadItemAdapter(this, R.id.newsListView, downloadList);
        	secAdapter.addSection("", downloadAdapter);
        }
        
        secAdapter.addSection(getString(R.string.headerTopStories), adapter);

        List<IRPBOObject> tipsters = marketUpdatesManager.getObjectsList();
		if ( tipsters != null ) {
			for ( IRPBOObject section : tipsters ) {
				// Every object from this manager is cast to TipstersList; lists with any other id
				// are skipped.
				TipstersList tipstersList = (TipstersList)section;
				if ( tipstersList.getTipsters().isEmpty() ) {
					continue;
				}
				if ( "marketUpdate".equals(tipstersList.getId()) ) {
					TipstersListAdapter tipsAdapter = new TipstersListAdapter(this, R.id.newsListView, tipstersList.getTipsters());
					secAdapter.addSection(tipstersList.getName(), tipsAdapter);	
				}
			}
		}
        
        if  (	videoManager.getObjectsList() != null && !videoManager.getObjectsList().isEmpty() ) {
     
	        VideoNewsListAdapter videoAdapter = new VideoNewsListAdapter(this, R.id.newsListView, videoManager.getObjectsList());
			secAdapter.addSection(getString(R.string.videoFeatures), videoAdapter);
	        
        }
        
        listView.setAdapter(secAdapter);

        
        listView.setOnItemClickListener(this);
        
        
	}
	
	/**
	 * De initialize activity
	 */
	@Override
	public void invalidate() {
		super.invalidate();
	
		// Detaches this activity from the SQL singleton and from all three managers, so no further
		// events reach it.
		SQLDataManager.getInstance().setContext(null);
		
		manager.removeConsumer(this);
		videoManager.removeConsumer(this);
		marketUpdatesManager.removeConsumer(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The refresh listener references this activity, so it is detached when the activity
		// finishes.
		final View  refreshButton = findViewById(R.id.refreshButton);
		if ( refreshButton != null ) {
			refreshButton.setOnClickListener(null);
		}
	}
	
	/**
	 * On resume. Check updates. 
	 */
	@Override
	protected final void onResume() {
    	System.gc();
		super.onResume();
		
		// Runs on every resume, so returning from the detail screen rebuilds or resumes the
		// current state.
		load();
	
	}
	
	/**
	 * Play video
	 * @param context Current context
	 * @param link Link of video news
	 */
	public static void playVideo(Context context, String link) {
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
		context.startActivity(intent);

	}
	
	/**
	 * Load initial data
	 */
	private final void load() {

		// A save still running in SQLDataManager is reattached to this activity. Its counter is
		// refilled from the stored format with the current index and the story count, for example
		// 3 and 20.
		if ( sqlManager.isDownloadingNews() ) {
			setContentView(R.layout.downloading_screen);
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			loading.setVisibility(View.VISIBLE);
			ImageManager.showLoading(loading);
			Button refreshButton  = ((Button) findViewById(R.id.refreshButton));
			refreshButton.setEnabled(false);
			final TextView downloadText = (TextView) findViewById(R.id.downloadingText);
			downloadText.setText(String.format(sqlManager.getStoriesFormat(), String.valueOf(SQLDataManager.getInstance().getStoriesIndex()), String.valueOf(manager.getObjectsList().size())));
			Button button = (Button) findViewById(R.id.cancelDownload);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					view.setEnabled(false);
					downloadText.setText(getString(R.string.canceling));
					sqlManager.cancelCurrentTask();
					hideLoadingView();
				}
			});
			
			sqlManager.setDownloadingStoriesText(downloadText);
			sqlManager.setContext(this);
			sqlManager.setDownloadingStoriesText(downloadText);
	
		}
		else if ( ( manager.getObjectsList() == null || manager.getObjectsList().isEmpty() ) && !holder.isOnlineMode() ) {
			showLoadingView();
			sqlManager.loadTopStories(this);
		}
		else if ( ( manager.getObjectsList() == null || manager.getObjectsList().isEmpty() ) && holder.isOnlineMode() ) {
			showLoadingView();
			manager.removeConsumer(this);
			manager.invalidateDataObjects();
			manager.addConsumer(this, DataEvent.GET_TOP_STORIES_NEWS);
			manager.loadData();
		}	
		else if ( marketUpdatesManager.getObjectsList() == null && holder.isOnlineMode() ) {
			showLoadingView();
			marketUpdatesManager.removeConsumer(this);
			marketUpdatesManager.invalidateDataObjects();
			marketUpdatesManager.addConsumer(this, DataEvent.GET_TIPSTERS_LIST_DATA);
			marketUpdatesManager.loadData();
		}
		else if ( videoManager.getObjectsList() == null && holder.isOnlineMode() ) {
			showLoadingView();
			videoManager.removeConsumer(this);
			videoManager.invalidateDataObjects();
			videoManager.addConsumer(this, DataEvent.GET_TOP_STORIES_VIDEO);
			videoManager.loadData();
		}

		
		else {
			// All data is present, so the list is shown directly, as in hideLoadingView.
			if ( contentView == R.layout.loading_screen || contentView == R.layout.downloading_screen) {
				ImageView loading = (ImageView) findViewById(R.id.loading_image);
				ImageManager.hideLoading(loading);
				loading.setVisibility(View.INVISIBLE);
				Button refreshButton  = ((Button) findViewById(R.id.refreshButton));
				refreshButton.setEnabled(true);
				setContentView(R.layout.news_list);
			}
			
			
			initViews();
		}
		
	}
	
	/**
	 * Select top story and show news detail view
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked object's type decides the action; null items, such as those under blank
		// headers, are ignored.
		SectionedAdapter sectionAdapter = ((SectionedAdapter)parent.getAdapter());
		Object item = sectionAdapter.getItem(position);
		if ( item == null ) {
			return;
		}
		else if ( item instanceof DownloadItem ) {
			
			// The download row asks for confirmation before saving stories to the SQL store.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.downConfirm);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					setContentView(R.layout.downloading_screen);
					ImageView loading = (ImageView) findViewById(R.id.loading_image);
					loading.setVisibility(View.VISIBLE);
					ImageManager.showLoading(loading);
					Button refreshButton  = ((Button) findViewById(R.id.refreshButton));
					refreshButton.setEnabled(false);
					final TextView downloadText = (TextView) findViewById(R.id.downloadingText);
					
					String format;
					if ( sqlManager.isNewsDownloaded() ) {
						format = getString(R.string.updatingingStories);
					}
					else {
						format = getString(R.string.downloadingStories);
					}
					
					List<IRPBOObject> stories = manager.getObjectsList();
					// The counter starts at 1 out of the story count, or 0 when no stories are
					// loaded.
					downloadText.setText(String.format(format, String.valueOf(1), String.valueOf(stories == null ? 0 : stories.size())));
					Button button = (Button) findViewById(R.id.cancelDownload);
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							view.setEnabled(false);
							downloadText.setText(getString(R.string.canceling));
							sqlManager.cancelCurrentTask();
							hideLoadingView();
						}
					});
					
					// The format is kept on the SQL manager so load can rebuild the counter after
					// the activity resumes.
					sqlManager.setStoriesFormat(format);
					sqlManager.setDownloadingStoriesText(downloadText);
					sqlManager.setContext(NewsActivity.this);
					sqlManager.saveTopStories();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		else if ( item instanceof TopStoriesNews  ) {
			AnalitycsManager.getInstance().trackClickEvent(this, "show_top_story", "");
			// The selection is passed through the singleton manager, not the Intent; the flag set
			// to true marks it as a top story rather than a market update.
			manager.setSelectedTopStory(manager.getObjectsList().indexOf(item));
			manager.setTopStory(true);
			 startActivity(new Intent(this, NewsDetailActivity.class));
		}
		else if ( item instanceof VideoNews ) {
			AnalitycsManager.getInstance().trackClickEvent(this, "show_video", "");
			VideoNews videoNews = (VideoNews) item;
			playVideo(this, videoNews.getLink());
		}	
		else if ( item instanceof TipstersListItem ) {
			AnalitycsManager.getInstance().trackClickEvent(this, "show_market_update", "");
			// Finds the first market-update list containing the item and stores both the item's
			// index within that list and the list's index.
			for ( IRPBOObject section : marketUpdatesManager.getObjectsList() ) {
				TipstersList tipstersList = (TipstersList)section;
				if ( tipstersList.getTipsters().contains(item) ) {
					manager.setSelectedTopStory(tipstersList.getTipsters().indexOf(item));
					manager.setTopStory(false);
					marketUpdatesManager.setSelectedSection(marketUpdatesManager.getObjectsList().indexOf(section));
					startActivity(new Intent(this, NewsDetailActivity.class));
					break;
				}
			}
		}
		
	}

	
	@Override
	public void hideLoading() {
		super.hideLoading();
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		// While a save runs, the menu is not opened.
		if ( sqlManager.isDownloadingNews() ) {
			return false;
		} else {
			return super.onMenuOpened(featureId, menu);
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Search is likewise refused while a save runs.
		if ( sqlManager.isDownloadingNews() ) {
			return false;
		} else {
			return super.onSearchRequested();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( sqlManager.isDownloadingNews() ) {
			// Only the back key is consumed during a save; other keys go to the default handling.
			switch (keyCode) {
		        case KeyEvent.KEYCODE_BACK:
		            return true;
		    }
		    
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
