package com.fenrodex.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.fenrodex.R;

import java.util.ArrayList;

/**
 * Card details tips tab text adapter: one text_item row per string (the verdict or the key
 * stats). The given resource id is the list's, so rows use text_item instead.
 */
public class CardDetailsTextAdapter extends ArrayAdapter<String> {

	public CardDetailsTextAdapter(Activity activity, int textViewResourceId, ArrayList<String> items) {
		super(activity, R.layout.text_item, items);
	}
}
