/*
 * Shows horse search results, one text line per HorseSearchRecord using its style name. A record
 * whose text equals the no-results string is shown but disabled, so the placeholder cannot be
 * selected.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.HorseSearchRecord;
import com.fenrodex.bo.IRPBOObject;

import java.util.List;

/**
 * List adapter used to generate and manage list of horse seatch result.
 *
 */
public class HorseSearchListAdapter extends BaseModelAdapter {
	
	public HorseSearchListAdapter(Activity activity, int textViewResourceId, List<IRPBOObject> items) {
		super(activity, textViewResourceId, items);
		
	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = null;
		view = View.inflate(getContext(), R.layout.horse_search_list_item, null);
		return view;
 	}
	
	@Override
	protected final void initView(View view, IRPBOObject model) {
		// Throws ClassCastException for any model that is not a HorseSearchRecord.
		HorseSearchRecord object = (HorseSearchRecord)model;
		TextView text = (TextView)view.findViewById(R.id.text);
		text.setText(object.getStyleName());
	}
	
	@Override 
	public boolean isEnabled(int position) {
		HorseSearchRecord record = (HorseSearchRecord)getItem(position);
		// Matching is done on the displayed text against the localized no-results string, so the
		// placeholder must use exactly that text.
		if (record.getStyleName().equals(getContext().getString(R.string.noResultsFound))) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}
}
