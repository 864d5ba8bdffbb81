package com.fenrodex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;

import java.util.List;

/**
 * The single "next race off" row on top of the card list. It has no model, so callers pass null
 * items; the click is handled by the list's owner.
 */
public class NextRaceOffAdapter extends BaseAdapter {
	private Activity activity;

	public NextRaceOffAdapter(Activity activity, int textViewResourceId, List<IRPBOObject> items) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		return View.inflate(activity, R.layout.next_race_off_item, null);
	}
}
