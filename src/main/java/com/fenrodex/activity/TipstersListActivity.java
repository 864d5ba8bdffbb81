/*
 * Lists tipsters grouped by section, followed by a video section, and loads data in two steps:
 * tipsters first, then videos. load runs on every resume and requests whichever list is still
 * null. handleEvent chains the tipster result into the video request and builds the list once
 * videos arrive. While loading, a loading layout with a spinner replaces the list and the refresh
 * button stays disabled; hideLoading, loseConnection and a finished load enable it again. A tap on
 * a tipster stores the selected section and index in the data managers and opens
 * NewsDetailActivity, and a tap on a video hands its link to the system.
 */
package com.fenrodex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.adapter.SectionedAdapter;
import com.fenrodex.adapter.TipstersListAdapter;
import com.fenrodex.adapter.VideoNewsListAdapter;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.TipstersList;
import com.fenrodex.bo.TipstersListItem;
import com.fenrodex.bo.VideoNews;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.ResultDetailsDataManager;
import com.fenrodex.data.TipstersDataManager;
import com.fenrodex.data.TipstersVideoNewsDataManager;
import com.fenrodex.data.TopStoriesNewsDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.view.BannerImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TipstersListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * load and initHeader treat a null objects list from either manager as data not yet loaded.
	 */
	TipstersDataManager tipstersManager = TipstersDataManager.getInstance();		
	TipstersVideoNewsDataManager videoManager = TipstersVideoNewsDataManager.getInstance();
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initHeader();
	}
	
	@Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
		// Tipster data arriving starts the video load, so the list is built only after both have
		// loaded.
		if (event.getType() == DataEvent.GET_TIPSTERS_LIST_DATA) {
			videoManager.removeConsumer(this);
			videoManager.invalidateDataObjects();
			videoManager.addConsumer(this, DataEvent.GET_TIPSTERS_VIDEO_DATA);
			videoManager.loadData();
		}
		
		if (event.getType() == DataEvent.GET_TIPSTERS_VIDEO_DATA) {
			// contentView is inherited from BaseActivity; the loading layout is swapped for the
			// list layout only once.
			if (contentView == R.layout.loading_screen) {
				ImageView loading = (ImageView) findViewById(R.id.loading_image);
				ImageManager.hideLoading(loading);
				loading.setVisibility(View.INVISIBLE);
				Button refreshButton = (Button) findViewById(R.id.refreshButton);
				refreshButton.setEnabled(true);
				setContentView(R.layout.tipsters_list);
			}
			initViews();
		}
	}

	protected void initHeader(){
		
		// The custom title must be requested before any setContentView. The layout shown depends
		// on whether tipster data is already present.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (tipstersManager.getObjectsList() == null) {
			setContentView(R.layout.loading_screen);
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			loading.setVisibility(View.VISIBLE);
			ImageManager.showLoading(loading);
		} else {
			setContentView(R.layout.tipsters_list);
		}
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.news_list_header);
		final Button refreshButton = (Button) findViewById(R.id.refreshButton);
		// Stays disabled until a load ends; load, hideLoading and loseConnection enable it.
		refreshButton.setEnabled(false);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(TipstersListActivity.this, "refresh", "");
				// Refresh shows the spinner again and reloads tipsters. The resulting
				// GET_TIPSTERS_LIST_DATA event then reloads the videos through handleEvent.
				setContentView(R.layout.loading_screen);
				ImageView loading = (ImageView) findViewById(R.id.loading_image);
				loading.setVisibility(View.VISIBLE);
				ImageManager.showLoading(loading);

				refreshButton.setEnabled(false);
				
				// The consumer is removed before it is added again with the tipster event type,
				// and only then is loading started.
				tipstersManager.removeConsumer(TipstersListActivity.this);
				tipstersManager.invalidateDataObjects();
				tipstersManager.addConsumer(TipstersListActivity.this, DataEvent.GET_TIPSTERS_LIST_DATA);
				tipstersManager.loadData();
			}
		});
	}
	
	public void initViews() {
		List<IRPBOObject> tipsters = tipstersManager.getObjectsList();
		if ( tipsters == null ) {
			// Null is treated as an empty list, so the adapter is still set and any videos still
			// show.
			tipsters = new ArrayList<IRPBOObject>();
		}
		ListView listView = (ListView) findViewById(R.id.newsListView);
		listView.requestFocus();
		SectionedAdapter secAdapter = new SectionedAdapter() {
			
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				
				// Reuses convertView as the header TextView and inflates a new one only when there
				// is none to recycle.
				TextView result = (TextView) convertView;
				
				if (convertView == null) {
					result = (TextView) getLayoutInflater().inflate(
							R.layout.header_list_item, null);
				}	
				
				result.setText(caption);
				
				return result;
			}
		};
		
		Iterator<IRPBOObject> sections = tipsters.iterator();
		
		while (sections.hasNext()) {
			IRPBOObject section = sections.next();
			// Every entry is cast to TipstersList. Empty sections are skipped so that no header
			// appears without rows.
			TipstersList tipstersList = (TipstersList)section;
			if (tipstersList.getTipsters().isEmpty()) {
				continue;
			}
			TipstersListAdapter adapter = new TipstersListAdapter(this, 
					R.id.newsListView, tipstersList.getTipsters());
			secAdapter.addSection(tipstersList.getName(), adapter);
		}
		
		

		// Videos form the last section, added only when the list is non-empty.
		if (videoManager.getObjectsList() != null && !videoManager.getObjectsList().isEmpty()) {
			VideoNewsListAdapter videoNewsListAdapter = new VideoNewsListAdapter(this, R.id.newsListView,
					videoManager.getObjectsList());
			secAdapter.addSection(getString(R.string.videos), videoNewsListAdapter);
		}
		listView.setAdapter(secAdapter);
		listView.setOnItemClickListener(this);
		BannerImageView banner = (BannerImageView) findViewById(R.id.bottomBanner);
		// The banner is optional, and layouts without it are skipped.
		if (banner != null){
			banner.setDelay(ResultDetailsDataManager.getInstance().getAddsDelay());
			banner.loadBannerData();
		}
	}
	
	public static void playVideo(final Context context, final String link) {
		// ACTION_VIEW lets the system choose an app for the link; startActivity throws
		// ActivityNotFoundException if none handles it.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
	    context.startActivity(intent);
	 }
	
	@Override
	public void invalidate() {
		super.invalidate();
		// Detaches from both managers so that later data events are not delivered to this
		// activity.
		tipstersManager.removeConsumer(this);
		videoManager.removeConsumer(this);
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		load();
	}
	
	private final void load() {
		// On a first visit, tipsters are requested. If tipsters are cached but videos are not,
		// only videos are requested. When both are cached, the list is rebuilt without a request.
		if (tipstersManager.getObjectsList() == null) {
			tipstersManager.removeConsumer(this);
			tipstersManager.invalidateDataObjects();
			tipstersManager.addConsumer(this, DataEvent.GET_TIPSTERS_LIST_DATA);
			tipstersManager.loadData();
		} else if (videoManager.getObjectsList() == null) {		
			videoManager.removeConsumer(this);
			videoManager.invalidateDataObjects();
			videoManager.addConsumer(this, DataEvent.GET_TIPSTERS_VIDEO_DATA);
			videoManager.loadData();
		} else {
			if (contentView == R.layout.loading_screen) {
				ImageView loading = (ImageView) findViewById(R.id.loading_image);
				ImageManager.hideLoading(loading);
				loading.setVisibility(View.INVISIBLE);
				setContentView(R.layout.tipsters_list);
			}
			Button refreshButton = (Button) findViewById(R.id.refreshButton);
			refreshButton.setEnabled(true);
			initViews();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Logged for every tap, including video taps and taps with no item.
		AnalitycsManager.getInstance().trackClickEvent(this, "show_tipster_story", "");
		
		SectionedAdapter sectionAdapter = (SectionedAdapter)parent.getAdapter();
		Object item = sectionAdapter.getItem(position);
		if (item != null) {
			if (item instanceof TipstersListItem) {
				// Finds the section whose tipsters contain the tapped item, using equals. For
				// example, the third item of the second section stores a selected story of 2 and a
				// section of 1; break stops at the first match.
				Iterator<IRPBOObject> iterator = tipstersManager.getObjectsList().iterator();
				while (iterator.hasNext()) {
					IRPBOObject meeting = iterator.next();
					TipstersList tipstersList = (TipstersList)meeting;
					if (tipstersList.getTipsters().contains(item)) {
						TopStoriesNewsDataManager newsDataManager = TopStoriesNewsDataManager.getInstance();
						newsDataManager.setSelectedTopStory(tipstersList.getTipsters().indexOf(item));
						newsDataManager.setTopStory(false);
						tipstersManager.setSelectedSection(tipstersManager.getObjectsList().indexOf(meeting));
						
						Intent intent = new Intent(this, NewsDetailActivity.class);
						intent.putExtra(NewsDetailActivity.EXTRA_TIPSTERS, true);
						startActivity(intent);
						break;
					}
				}
			} 
			
			if (item instanceof VideoNews) {
				VideoNews videoNews = (VideoNews)item;
				playVideo(this, videoNews.getLink()); 
			}
		}		
	}
	
	@Override
	public void hideLoading() {
		// Both this method and loseConnection stop the spinner and re-enable refresh, so the user
		// can retry.
		super.hideLoading();
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		Button refreshButton = (Button) findViewById(R.id.refreshButton);
		refreshButton.setEnabled(true);
	}
	
	@Override
	public void loseConnection() {
		super.loseConnection();
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		Button refreshButton = (Button) findViewById(R.id.refreshButton);
		refreshButton.setEnabled(true);
	}
	
	
}
