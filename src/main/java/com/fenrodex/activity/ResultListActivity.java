/*
 * Shows race results for one day as a list sectioned by meeting, fetched through the shared
 * ResultDataManager. onCreate sets the calendar to the server date and shows either a spinner or
 * the list layout. onResume calls load(), which either redraws data the manager already holds or
 * registers for GET_RESULT_LIST_DATA and asks for the calendar's day. handleEvent then builds the
 * list, or, when the day came back empty, steps the calendar back and loads again until the retry
 * counter reaches its limit. Refresh and selectDate restart this cycle with the counter at zero,
 * and tapping a race stores its indexes in the managers and opens the detail screen.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.Intent;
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
import com.fenrodex.adapter.ResultListAdapter;
import com.fenrodex.adapter.SectionedAdapter;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ResultMeeting;
import com.fenrodex.bo.ResultRace;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.ResultDataManager;
import com.fenrodex.data.ResultDetailsDataManager;
import com.fenrodex.dialog.DateSelectorAlertDialogBuilder;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ResultListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	
	/**
	 * Shared singleton whose list, selected date and consumer registration outlive this activity,
	 * which is why initHeader and load() check what it already holds.
	 */
	ResultDataManager manager = ResultDataManager.getInstance();
	/**
	 * Day being requested: moved back one day for each empty answer and reset by selectDate.
	 */
	Calendar calendar = Calendar.getInstance();	
	Date currentDate = ConfigurationManager.getInstance().getAppServerDate();
	
	// how many earlier days are tried before showing "no results"
	private static final int maxLoadingDataCount = 6;
	/**
	 * Counts the empty days stepped over since the last refresh or date pick; handleEvent compares
	 * it with maxLoadingDataCount.
	 */
	private int loadingDataCount = 0;
	
	/**
	 * Kept so that handleEvent, hideLoading and loseConnection can close the date picker.
	 */
	AlertDialog chooseDateDialog;
	
	/**
	 * Trace with the counter at 0 and day N empty: the else branch moves to N-1, calls load(),
	 * which fetches N-1, and raises the counter to 1. If days N to N-6 all come back empty, the
	 * event for N-6 arrives with the counter at 6 and the no-results row is shown. The counter
	 * test comes first, so at 6 that row is shown even when the event brought data.
	 */
	@Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
			
			if (manager.getObjectsList() != null && manager.getObjectsList().size() != 0 || loadingDataCount >= maxLoadingDataCount) {
				if (loadingDataCount >= maxLoadingDataCount) {
					// The screen may still be the spinner layout; it is replaced by the list
					// layout before initNoResults looks up resultListView.
					if (contentView == R.layout.loading_screen) {
			        	ImageView loading = (ImageView) findViewById(R.id.loading_image);
				        ImageManager.hideLoading(loading);
				        loading.setVisibility(ImageView.INVISIBLE);
				        
				        setContentView(R.layout.result_list); 
					}
					initNoResults();
					enableTopBarButtons();
				} else {
					// Only the type this activity registers with addConsumer(this, DataEvent.GET_RESULT_LIST_DATA) builds the
					// list. Other types with data change nothing here.
					if (event.getType() == DataEvent.GET_RESULT_LIST_DATA) {
				        if (contentView == R.layout.loading_screen) {
				        	ImageView loading = (ImageView) findViewById(R.id.loading_image);
					        ImageManager.hideLoading(loading);
					        loading.setVisibility(ImageView.INVISIBLE);
					        
					        setContentView(R.layout.result_list); 
						}
				        
						initViews();
						enableTopBarButtons();
					} 
				}
			} else {

					// nothing for this day yet, step back one day and reload
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					// Any event type reaches this branch while the list is empty and the limit
					// isn't reached.
					ImageView loading = (ImageView) findViewById(R.id.loading_image);
			        ImageManager.hideLoading(loading);
					load();
					loadingDataCount++;
			}
			// A date-menu event closes the picker dialog opened by showDateMenu.
			if (event.getType() == DataEvent.GET_DATE_MENU_DATA) {
				chooseDateDialog.dismiss();
			}
	}


    @Override
    public void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Starts from the server's date, not the device clock; load() in onResume uses it when the
    	// manager holds nothing.
    	calendar.setTime(currentDate);
    	initHeader();
    	
    }

	/**
	 * Called from showLoadingView; enableTopBarButtons turns both buttons back on once the list,
	 * the no-results row or a failure is shown.
	 */
	protected void disableTopBarButtons() {
	        Button button = (Button)findViewById(R.id.chooseDateButton);
	        button.setEnabled(false);

	        button = (Button)findViewById(R.id.refreshButton);
	        button.setEnabled(false);
	}
	
	protected void enableTopBarButtons() {
		Button button = (Button)findViewById(R.id.chooseDateButton);
		button.setEnabled(true);
		
		button = (Button)findViewById(R.id.refreshButton);
		button.setEnabled(true);
	}
		
	
	/**
	 * Reads the manager's selected date, so setSelectedDate must run first; "MMM d" gives a short
	 * month name and an unpadded day number. The click listener is set again on each call,
	 * replacing the earlier one.
	 */
	private void updateDateButton () {
		   Button button = (Button)findViewById(R.id.chooseDateButton);
		   SimpleDateFormat sdf = new SimpleDateFormat("MMM d");

		   Date dateToButton = manager.getSelectedDate();
		   button.setText(sdf.format(dateToButton));
		   
		   button.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(ResultListActivity.this, "show_date_menu", "");
				showDateMenu();
				}
		   });
	}
	
	private void initHeader() {	
    	// Android needs the window feature requested before setContentView, and setFeatureInt
    	// below only after it.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	
    	// A null list means nothing was fetched yet, so the spinner shows; an empty but non-null
    	// list gets the list layout, and load() then fetches.
    	if (manager.getObjectsList() == null) {
    		setContentView(R.layout.loading_screen);
	        ImageView loading = (ImageView) findViewById(R.id.loading_image);
	        ImageManager.showLoading(loading);
	        
    	} else {
    		setContentView(R.layout.result_list);
    	}
    	
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.result_list_header);        
    	// Refresh drops the cached objects and fetches the selected date again with the counter
    	// back at zero; calendar is left as it is, so empty answers step back from its current
    	// day.
    	Button button = (Button)findViewById(R.id.refreshButton);
       	button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View arg0) {
         		AnalitycsManager.getInstance().trackClickEvent(ResultListActivity.this, "refresh", "");
         		showLoadingView();
         		loadingDataCount = 0;
         		manager.removeConsumer(ResultListActivity.this);
    	   		manager.invalidateDataObjects();
    	   		manager.addConsumer(ResultListActivity.this, DataEvent.GET_RESULT_LIST_DATA);
    	       	manager.loadData();
    	   	}
    	});
        
        button = (Button)findViewById(R.id.chooseDateButton);
       	// Stays off until enableTopBarButtons runs after a fetch ends.
       	button.setEnabled(false);
		
	}
    
    
	private void showDateMenu () {
		// show() builds and shows a fresh dialog from the builder, so the field ends up holding
		// the one on screen, not the one from create().
		DateSelectorAlertDialogBuilder builder  = new DateSelectorAlertDialogBuilder(ResultListActivity.this, ConfigurationManager.getInstance().getResultsDateMenuUrl(), 22);
		
		builder.setTitle(getString(R.string.chooseDate));
		chooseDateDialog = builder.create();
		chooseDateDialog = builder.show();
	}
	
	public void initViews() {
		// Each item is cast to ResultMeeting; every meeting becomes one section whose header is
		// its name and whose rows are its races.
		List<IRPBOObject> meetings = manager.getObjectsList(); 
		
		ListView table = (ListView)findViewById(R.id.resultListView);

		SectionedAdapter secAdapter = new SectionedAdapter() {
			// Reuses convertView when the list recycles a header, and inflates header_list_item
			// only when there is none.
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
		        TextView result = (TextView) convertView;
		        
		        if (convertView == null) {
		             result = (TextView) getLayoutInflater().inflate(R.layout.header_list_item, null);
		        }
		        
		        result.setText(caption);
		        return result;
		        }	
		};
		
		for (IRPBOObject meeting: meetings) {	
			
			ResultMeeting met = (ResultMeeting)meeting;
	        ResultListAdapter adapter = new ResultListAdapter(ResultListActivity.this, R.id.resultListView,  							
	        			 					   				  met.getResultRaces());
	        
	        secAdapter.addSection(met.getName(), adapter);
		}

		table.setAdapter(secAdapter);
		table.setOnItemClickListener(this);
		
	}
	
	/**
	 * With data already held it refreshes the screen, swapping out the spinner layout and reusing
	 * the adapter when one is set. With a null or empty list it re-registers for
	 * GET_RESULT_LIST_DATA, sets the selected date from calendar and starts the fetch, leaving
	 * handleEvent to draw the result.
	 */
	final private void load() {
		
		boolean isContentEmpty;
		
		isContentEmpty = manager.getObjectsList() == null || manager.getObjectsList().size() == 0;
		
		if (!isContentEmpty) {
			updateDateButton();
			if(contentView == R.layout.loading_screen) {
	        	ImageView loading = (ImageView) findViewById(R.id.loading_image);
				ImageManager.hideLoading(loading);
				loading.setVisibility(ImageView.INVISIBLE);
	        	
	        	setContentView(R.layout.result_list);
	        	
	        	// After this call the adapter check below finds one and only notifies it.
	        	initViews();
			}
			
			ListView tm = (ListView)findViewById(R.id.resultListView);
			if (tm.getAdapter() != null)
				((SectionedAdapter)tm.getAdapter()).notifyDataSetChanged();
			else 
				initViews();
			
			enableTopBarButtons();
		} else {

			manager.removeConsumer(this);
    		manager.invalidateDataObjects();
    		manager.addConsumer(this, DataEvent.GET_RESULT_LIST_DATA);
    		// The manager fetches whichever date is selected, so this must come before loadData;
    		// updateDateButton then shows the same day.
    		manager.setSelectedDate(calendar.getTime());
    		updateDateButton();
    		manager.loadData();
			
		}
	}
	
	/**
	 * Shows one placeholder row, a ResultMeeting named with the no-results text, in a section with
	 * that same caption. onItemClick opens nothing for it, since it isn't a ResultRace.
	 */
	public void initNoResults() {
		
		List<IRPBOObject> meetings;
		
		ListView table = (ListView)findViewById(R.id.resultListView);
	
		meetings = new ArrayList<IRPBOObject>(0);
		
		ResultMeeting record = new ResultMeeting();
		record.setName(getString(R.string.noResultsFound));
		
		meetings.add(record);
		
		SectionedAdapter secAdapter = new SectionedAdapter() {
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
		        TextView result = (TextView) convertView;
		        
		        if (convertView == null) {
		             result = (TextView) getLayoutInflater().inflate(R.layout.header_list_item, null);
		        }
		        
		        result.setText(caption);
		        return result;
		        }	
		};
		
        ResultListAdapter adapter = new ResultListAdapter(ResultListActivity.this, R.id.resultListView,  							
    			 					   				  meetings);
        
        secAdapter.addSection(getString(R.string.noResultsFound), adapter);

		table.setAdapter(secAdapter);
		table.setOnItemClickListener(this);
        
	}
	
	
	@Override
	public void invalidate() {
		// Stops the running fetch and unregisters before the base class handles invalidation, so
		// the manager no longer delivers events here.
		manager.cancel();
		manager.removeConsumer(this);
		super.invalidate();		
	}

	
	@Override
    protected final void onResume() {
		// Only a hint to the runtime. load() then runs on every resume, either redrawing held data
		// or fetching the calendar's day.
		System.gc();
		super.onResume();
		load();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Section headers are items too, so the type test filters them out; races whose fast
		// result is "1" don't open details.
		SectionedAdapter sectionAdapter = (SectionedAdapter)parent.getAdapter(); 
        Object viewItem = sectionAdapter.getItem(position);
        
        if (viewItem instanceof ResultRace) {

        	ResultRace item = (ResultRace)sectionAdapter.getItem(position);
		        	
        	if (item != null && !"1".equals(item.getFastResult())) {
        		// Searches the meetings for the one holding the tapped race, stores the meeting
        		// index, race index and runner count in the managers, and stops at the first match
        		// before opening the detail screen.
        		List<IRPBOObject> meetingsList = manager.getObjectsList();

        		for (IRPBOObject meetingObj : meetingsList) {
    				ResultMeeting meeting = (ResultMeeting)meetingObj;
    				
    				if (meeting.getResultRaces().contains(item)) {
    					ResultDetailsDataManager.getInstance().setRunnersInSelectedRace(item.getResultRunners().size());
    					manager.setSelectedMeetingIndex(manager.getObjectsList().indexOf(meetingObj));
    					manager.setSelectedRaceIndex(meeting.getResultRaces().indexOf(item));
    					
        				break;
    				}
        		}
    			
    			Intent intent = new Intent(this, ResultDetailActivity.class);			
    			startActivity(intent);
        	}
        }
	}
	
	
	private void showLoadingView () {
		disableTopBarButtons();
		
		setContentView(R.layout.loading_screen);
		ImageView image = (ImageView) findViewById(R.id.loading_image);		
    	ImageManager.showLoading(image);
	}
	
	@Override
	public void selectDate(String dateString) {
		// The spinner and disabled buttons come first. The string must parse as yyyy-MM-dd; on a
		// parse error only the stack trace is printed.
		showLoadingView();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = df.parse(dateString);
			calendar.setTime(date);
			// With the counter back at zero, up to six earlier days are tried from the picked one.
			loadingDataCount = 0;
			manager.setSelectedDate(date);			
			updateDateButton();
			manager.removeConsumer(ResultListActivity.this);
			manager.invalidateDataObjects();
			manager.addConsumer(ResultListActivity.this, DataEvent.GET_RESULT_LIST_DATA);
			manager.loadData();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends a fetch: cancels it, unregisters, stops the spinner if it is still up, turns the
	 * buttons back on and closes any open date dialog. The spinner layout itself stays in place.
	 */
	@Override
	public void hideLoading() {
		super.hideLoading();
		
		manager.cancel();
		manager.removeConsumer(this);
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(ImageView.INVISIBLE);
		}
		enableTopBarButtons();
		if (chooseDateDialog != null && chooseDateDialog.isShowing()) {
			chooseDateDialog.dismiss();
			chooseDateDialog = null;
		}
	}
	
	/**
	 * Same steps as hideLoading, after the base class reacts to the lost connection.
	 */
	@Override
	public void loseConnection() {
		super.loseConnection();
		
		manager.cancel();
		manager.removeConsumer(this);
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(ImageView.INVISIBLE);
		}
		enableTopBarButtons();
		if (chooseDateDialog != null && chooseDateDialog.isShowing()) {
			chooseDateDialog.dismiss();
			chooseDateDialog = null;
		}
	}

}
