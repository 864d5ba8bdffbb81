/*
 * Builds a date-picker dialog that shows a loading list first and, once the date menu arrives, one
 * row per date. The first show() starts a DateMenuDataManager load for the URL and registers this
 * builder as a consumer. handleEvent then receives the list, fills the adapter, marks the builder
 * loaded and calls show() again so the real list appears. A row click goes through callActivity,
 * which passes the chosen date, or the big-race marker, to the activity's selectDate.
 */
package com.fenrodex.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.fenrodex.R;
import com.fenrodex.activity.BaseActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.adapter.LoadingViewAdapter;
import com.fenrodex.bo.DateMenu;
import com.fenrodex.data.DateMenuDataManager;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class DateSelectorAlertDialogBuilder extends AlertDialog.Builder implements DataConsumer{
	boolean isLoaded = false;
	private BaseActivity activity;
	List<DateMenu> retArray;
	private int dataEventType;
	private String url;
	public DateSelectorAlertDialogBuilder(BaseActivity act, String url, int dataEventType)
	{
		super(act);
		this.dataEventType = dataEventType;
		this.url = url;
		this.activity = act;
	}
	
	@Override
	public AlertDialog create() {
		return super.create();
	}

	@Override
	public void handleEvent(DataEvent event) {
		if(event.getType() == dataEventType)
		{	
			// The cast relies on the manager sending a List of DateMenu for this event type; the
			// list is kept so isEnabled and callActivity can map row positions back to entries.
			retArray= (List<DateMenu>)event.getData();
			int size = retArray.size();
			String dates[] ;
			
			// Card list screens get one extra trailing row: three dates give four labels, and
			// index 3 holds the big-races text.
			if(activity instanceof CardListActivity){
				dates = new String[size + 1];
			}
			else{
				dates = new String[size];
			}
			
			// Labels show the weekday, the full month name and the day in the default locale.
			DateFormat df = new SimpleDateFormat("EEE, MMMMM dd");
			
			for(int i = 0; i < size; i++)
			{
				dates[i] = df.format(retArray.get(i).getDate());
			}
			
			if(activity instanceof CardListActivity){
				dates[size] = activity.getString(R.string.listBigRaces);
			}
			
			BaseAdapter adapter = new ArrayAdapter<String>(activity,
	                R.layout.date_list_item, dates) {
            
				@Override
				public boolean areAllItemsEnabled() {
					return false;
				}
	
				@Override
				public boolean isEnabled(int position) {
					boolean retVal = true;
					// The extra row past the last date is always selectable; a date row is
					// selectable only when getAvailable() equals "1".
					if(activity instanceof CardListActivity){						
						if(position >= retArray.size()){
							return true;
						}
						else{
							DateMenu momo = retArray.get(position);
							retVal =  momo.getAvailable().equals("1")?true:false;
						}
					}
					else{
						DateMenu momo = retArray.get(position);
						retVal =  momo.getAvailable().equals("1")?true:false;
					}
					return retVal;
				}
				
			};
				
		   
			this.setAdapter(adapter, new DialogInterface.OnClickListener() {           
				
				@Override
                public void onClick(DialogInterface dialog, int which) {
                    callActivity(which);
               }

			});			
			// Marking the builder loaded first makes the show() call skip the data load and keep
			// the adapter just set.
			isLoaded = true;			
			show();
		}
	}
	
	public void callActivity(int which ){
		if(retArray != null) {
			int size = retArray.size();
			// An index equal to the list size is the extra big-races row; any other index sends
			// its date as yyyy-MM-dd.
			if(which == size){
				this.activity.selectDate("big_race");
			}
			else{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				this.activity.selectDate(df.format((retArray.get(which)).getDate()));
			}
		}
		else{
			// With no data yet, any click falls back to the big-race selection.
			this.activity.selectDate("big_race");
		}
	}
	
	@Override
	public AlertDialog show() {
		if(!isLoaded)
		{
			// Both the activity and this builder subscribe to the same event type; a loading
			// placeholder with a no-op click handler fills the list until handleEvent replaces it.
			DateMenuDataManager manager = new DateMenuDataManager(url); 
			manager.addConsumer(activity, dataEventType );
			manager.addConsumer(this, dataEventType);
			manager.loadData();
			LoadingViewAdapter adapter = new LoadingViewAdapter(activity);
            this.setAdapter(adapter, new DialogInterface.OnClickListener() {				
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
               }
			});
			
		}
		return super.show();
	}
	/**
	 * Left empty, because content is rebuilt only when handleEvent receives matching data.
	 */
	@Override
	public void invalidate() {
		
	}
}
