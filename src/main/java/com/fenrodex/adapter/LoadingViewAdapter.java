/*
 * Acts as a list adapter with exactly one row, a loading_screen layout whose image
 * ImageManager.showLoading starts, so a list shows a spinner while its real rows load; no item
 * lies behind that row.
 */
package com.fenrodex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrodex.R;
import com.fenrodex.activity.BaseActivity;
import com.fenrodex.data.ImageManager;

/**
 * A list holding one loading row, shown while the real rows are loaded.
 */
public class LoadingViewAdapter extends BaseAdapter {
	private BaseActivity activity;

	public LoadingViewAdapter(BaseActivity activity) {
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
		// convertView is ignored, so each call inflates a new row and starts a new spinner.
		View view = View.inflate(activity, R.layout.loading_screen, null);
		ImageManager.showLoading((ImageView) view.findViewById(R.id.loading_image));
		return view;
	}
}
