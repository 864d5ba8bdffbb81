/*
 * Shows the details of one race result: a scrolling runners list, a header with date, meeting and
 * time, position dots, and a subtitle button that toggles between two texts. On each resume,
 * load() either reuses details already held by ResultDetailsDataManager, when its race id matches
 * the race selected in ResultDataManager, or invalidates them and reloads; handleEvent then builds
 * the list and subtitle once GET_RESULT_DETAILS_DATA arrives. The previous and next buttons step
 * the selected race index in ResultDataManager round the meeting and run the same reload. Both
 * managers come from getInstance(), so selection, cached details and subtitle mode are shared
 * state. onPause detaches listeners and the adapter, and invalidate stops data delivery.
 */
package com.fenrodex.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.adapter.BunnerAdapter;
import com.fenrodex.adapter.ResultDetailsAdapter;
import com.fenrodex.adapter.SectionedAdapter;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ResultDetails;
import com.fenrodex.data.ResultDataManager;
import com.fenrodex.data.ResultDetailsDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.view.BannerImageView;
import com.fenrodex.view.RPScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ResultDetailActivity extends BaseActivity{
	RPScrollView scrollView;
	Button subtitleButton;
	/**
	 * Holds the loaded details for one race id, the subtitle mode counter, dot counts and the ads
	 * delay.
	 */
	ResultDetailsDataManager manager = ResultDetailsDataManager.getInstance();
	/**
	 * Holds the current selection: date, meeting, race index and race id.
	 */
	ResultDataManager resultDataManager = ResultDataManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
	  // Android requires a window feature to be requested before setContentView, and setFeatureInt
	  // below must come after it.
	  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      setContentView(R.layout.result_detail);
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.result_detail_header);
      scrollView = (RPScrollView)findViewById(R.id.mainList);
      scrollView.setHeaderView(R.layout.result_carusel);
      // The bottom padding is 46dp in portrait and 5dp in landscape, converted to pixels for the
      // current screen.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    	  scrollView.setPaddingBotom(GlobalUtil.convertDpiToPixels(this, 46));
      } else {
    	  scrollView.setPaddingBotom(GlobalUtil.convertDpiToPixels(this, 5));
      }
	}
	
	@Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
		// Other event types are left to the base class; only the details event builds the list and
		// subtitle.
		if (event.getType() == DataEvent.GET_RESULT_DETAILS_DATA) {
			initViews();
			initSubtitle();
		}
	}
	
	protected void showLoadingView() {
		// The loading view fills the screen height minus fixed chrome: the pixel size of 206dp in
		// portrait or 146dp in landscape is subtracted from the display height.
		Display disp=((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
		int screenHeight = disp.getHeight();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			 screenHeight -= GlobalUtil.convertDpiToPixels(this, 206);
		} else {
			 screenHeight -= GlobalUtil.convertDpiToPixels(this, 146);
		}
		scrollView.showLoadingView(screenHeight);
	}	
	
	private void initViews() {
		// Assumes the first object in the manager's list is a ResultDetails; an empty list would
		// throw here.
		ResultDetails result = (ResultDetails)manager.getObjectsList().get(0);
		List<IRPBOObject> list = result.getResultDetailsRunners();
		// Every section is added with an empty caption, and each header is inflated from an empty
		// layout, so no section heading is visible.
		SectionedAdapter secAdapter = new SectionedAdapter(){
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				convertView = ResultDetailActivity.this.getLayoutInflater().inflate(R.layout.empty_view, null);
				return convertView;
		    }
		};
		final ResultDetailsAdapter adapter = new ResultDetailsAdapter(this, R.id.mainlist, list);
		secAdapter.addSection("", adapter);
		// The banner section is appended after the runners only when online and in landscape, and
		// it uses the manager's ads delay.
		if (holder.isOnlineMode() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final BunnerAdapter bunnerAdapter = new BunnerAdapter(this, R.id.mainlist, new Integer[]{manager.getAddsDelay()});
			secAdapter.addSection("", bunnerAdapter);
		}
		scrollView.setAdapter(secAdapter);
		// The scroll view is given the combined item count reported by the sectioned adapter
		// before it builds its rows.
		scrollView.setArraySize(secAdapter.getCount());
		scrollView.initViews();
		// The bottom banner may not exist in the current layout, hence the null check.
		BannerImageView banner =  (BannerImageView)findViewById(R.id.bottomBanner);
		if (banner != null) {
			banner.setDelay(manager.getAddsDelay());
			banner.loadBannerData();
		}
	}
	
	protected void initHeader() {
		TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
		// Formats the selected date like "Mar 5" in the default locale.
		DateFormat sdf = new SimpleDateFormat("MMM d");
		String time = resultDataManager.getSelectedRace().getTime();
		String title;
		// Portrait shows the race time in its own label and refreshes the dots; landscape appends
		// the time to the title.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			title = String.format("%s - %s", sdf.format(ResultDataManager.getInstance().getSelectedDate()), resultDataManager.getSelectedMeeting().getName());
			TextView timeLabel = (TextView)findViewById(R.id.resultTimeLabel);
			timeLabel.setText(time);
			initDots();
		} else {
			title = String.format("%s - %s - %s", sdf.format(ResultDataManager.getInstance().getSelectedDate()), resultDataManager.getSelectedMeeting().getName(), time);
		}
		titleLabel.setText(title);
		Button previousButton = (Button)findViewById(R.id.previousRace);
		// Each initHeader call replaces the button listeners, so the recursive initHeader calls
		// below do not stack them.
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(ResultDetailActivity.this, "previous_race", "");
				// Wraps around: with 8 races, index 0 moves to 7.
				if (resultDataManager.getSelectedRaceIndex() == 0 ) {
					resultDataManager.setSelectedRaceIndex(resultDataManager.getSelectedMeeting().getResultRaces().size()-1);
				} else {
					resultDataManager.setSelectedRaceIndex(resultDataManager.getSelectedRaceIndex()-1);
				}
		        // The subtitle stays hidden until handleEvent shows it again for the new race.
		        subtitleButton.setVisibility(View.GONE);
				showLoadingView();
				initHeader();
				// A race whose fast result is "1" is skipped: onClick runs again and steps one
				// more race in the same direction.
				if (! "1".equals(resultDataManager.getSelectedRace().getFastResult())) {
					manager.setRunnersInSelectedRace(resultDataManager.getSelectedRace().getResultRunners().size());
					manager.setSelectedRaceId(resultDataManager.getSelectedRaceId());
					// Removing before adding keeps this activity registered once, and invalidating
					// drops the old race's details before loading.
					manager.removeConsumer(ResultDetailActivity.this);
					manager.invalidateDataObjects();
					manager.addConsumer(ResultDetailActivity.this, DataEvent.GET_RESULT_DETAILS_DATA);
					manager.loadData();
				} else {
					onClick(v);
				}
			}
		});
		Button nextButton = (Button)findViewById(R.id.nextRace);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(ResultDetailActivity.this, "next_race", "");
				// Wraps around: the last index moves to 0.
				if (resultDataManager.getSelectedRaceIndex() == resultDataManager.getSelectedMeeting().getResultRaces().size()-1) {
					resultDataManager.setSelectedRaceIndex(0);
				} else {
					resultDataManager.setSelectedRaceIndex(resultDataManager.getSelectedRaceIndex()+1);
				}
		        subtitleButton.setVisibility(View.GONE);
				showLoadingView();
				initHeader();
				if (! "1".equals(resultDataManager.getSelectedRace().getFastResult())) {
					manager.setRunnersInSelectedRace(resultDataManager.getSelectedRace().getResultRunners().size());
					manager.setSelectedRaceId(resultDataManager.getSelectedRaceId());
					manager.removeConsumer(ResultDetailActivity.this);
					manager.invalidateDataObjects();
					manager.addConsumer(ResultDetailActivity.this, DataEvent.GET_RESULT_DETAILS_DATA);
					manager.loadData();
				} else {
					onClick(v);
				}
			}
		});
		Button subTitleButton = (Button)findViewById(R.id.subtitle);
		subTitleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(ResultDetailActivity.this, "race_title_button", "");
				// The counter toggles between 0, the HTML race title, and 1, the distance, class,
				// group and going line.
				if (manager.getSubtitleCounter() == 1) {
					manager.setSubtitleCounter(0);
				} else {
					manager.setSubtitleCounter(1);
				}
				initSubtitle();
			}
		});
	}
	
	/**
	 * Each side has six dots. Left dot i is visible when i is below the left count; right dots
	 * fill from the end, so a right count of 2 shows children 5 and 4. INVISIBLE keeps each dot's
	 * space, and visibility is only set when it differs.
	 */
	private void initDots() {
		LinearLayout leftDotsParent = (LinearLayout)findViewById(R.id.leftDotsParent);
		LinearLayout rightDotsParent = (LinearLayout)findViewById(R.id.rightDotsParent);
		int lc = manager.getLeftCount();
		int rc = manager.getRightCount();
		for (int i = 0; i < 6; i++) {
			if (lc > i) {
				if (leftDotsParent.getChildAt(i).getVisibility() != View.VISIBLE) {
					leftDotsParent.getChildAt(i).setVisibility(View.VISIBLE);
				}
			} else {
				if (leftDotsParent.getChildAt(i).getVisibility() != View.INVISIBLE) {
					leftDotsParent.getChildAt(i).setVisibility(View.INVISIBLE);
				}
			}
			if (rc > i) {
				if (rightDotsParent.getChildAt(5-i).getVisibility() != View.VISIBLE) {
					rightDotsParent.getChildAt(5-i).setVisibility(View.VISIBLE);
				}
			} else {
				if (rightDotsParent.getChildAt(5-i).getVisibility() != View.INVISIBLE) {
					rightDotsParent.getChildAt(5-i).setVisibility(View.INVISIBLE);
				}
			}
		}			
	}
	
	private void initSubtitle() {
		// Looked up again because handleEvent can call this method before load has run on a new
		// instance.
		subtitleButton = (Button)findViewById(R.id.subtitle); 
		subtitleButton.setVisibility(View.VISIBLE);
		String	subtitleStr = "";
		if (manager.getSubtitleCounter() == 0) {
			subtitleButton.setText(Html.fromHtml(manager.getCurrentResult().getRaceTitle()));
		}
		
		if (manager.getSubtitleCounter() == 1) {
			if (manager.getCurrentResult().getRaceClass() != null && !manager.getCurrentResult().getRaceClass().equals("")) {
				// For example, distance "1m2f", class "3", group "Group 1" and going "Good" give
				// "1m2f Cl3 - Group 1 - Good"; empty or null parts are left out.
				subtitleStr = String.format("%s Cl%s", manager.getCurrentResult().getDistance(), manager.getCurrentResult().getRaceClass());
			} else {
				subtitleStr = manager.getCurrentResult().getDistance();
			}
			if (manager.getCurrentResult().getGroup() != null && manager.getCurrentResult().getGroup().length() > 0) {
				subtitleStr += String.format(" - %s", manager.getCurrentResult().getGroup());
			}
			if (manager.getCurrentResult().getGoing() != null && manager.getCurrentResult().getGoing().length() > 0) {
				subtitleStr += String.format(" - %s", manager.getCurrentResult().getGoing());
			}
			subtitleButton.setText(subtitleStr);
		}
	}
	
	@Override
	protected final void onResume() {
		System.gc();
		super.onResume();
		// Every resume reruns load, which rebuilds the list that onPause tore down.
		load();
	}
	
	@Override
	protected void onPause() {
		// Detaches click listeners throughout the tree and the adapter; the list is rebuilt from
		// the manager on the next resume.
		clearListeners(scrollView);
		scrollView.setAdapter(null);
		super.onPause();
	}
	
	/**
	 * Walks the view tree depth first, clearing each view's click listener; a view that is not a
	 * group ends the recursion.
	 */
	public void clearListeners (View view) {
		view.setOnClickListener(null);
        // Clear listeners for all child views
        if (view instanceof ViewGroup) {
        	int i = 0;
            int count = ((ViewGroup) view).getChildCount();
            while (count > i) {
                View child = ((ViewGroup) view).getChildAt(i);
                clearListeners(child);
                i++;
            }
        } else {
        	return;
        }		
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		// Stops this activity from receiving further details events and disconnects the bottom
		// banner if present.
		manager.removeConsumer(this);		
		BannerImageView banner =  (BannerImageView)findViewById(R.id.bottomBanner);
		if (banner != null) {
			banner.disconnect();
		}
	}
	
	private void load() {
		// When the result list has been refreshed, this detail screen closes instead of showing
		// details.
		if (resultDataManager.isRefreshed()) {
			finish();
		} else {
			showLoadingView();
			subtitleButton = (Button)findViewById(R.id.subtitle);
			// Cached details are reused only when they exist and belong to the selected race id;
			// otherwise they are invalidated and reloaded.
			if (manager.getObjectsList() != null && resultDataManager.getSelectedRaceId().equals(manager.getSelectedRaceId())) {
				scrollView.scrollTo(0, 0);
				initViews();
				initSubtitle();
			} else {
		        subtitleButton.setVisibility(View.GONE);
				manager.setSelectedRaceId(resultDataManager.getSelectedRaceId());
				manager.removeConsumer(this);
				manager.invalidateDataObjects();
				manager.addConsumer(this, DataEvent.GET_RESULT_DETAILS_DATA);				
				manager.loadData();
			}			
			// The header is built in both branches, so the date, title and buttons appear while
			// details load.
			initHeader();
		}
	}
	
	@Override
	public void hideLoading() {
		super.hideLoading();
		// After the base class handles hideLoading, the scroll view shows the no-details message.
		scrollView.initNoData(getString(R.string.noDetailsAvailable));
	}
	@Override
	public void loseConnection() {
		super.loseConnection();
		// A lost connection also leaves the scroll view showing the no-details message.
		scrollView.initNoData(getString(R.string.noDetailsAvailable));
	}
}
