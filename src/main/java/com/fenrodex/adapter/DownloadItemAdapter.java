/*
 * Shows the list of download options, one row per DownloadItem with an icon and a label. getView
 * reuses the recycled view or inflates download_item, then initView chooses the icon and text from
 * the item's id. Ids select the row kind: an empty id is the news entry, "-1" is a text-only row,
 * and any other id is a card set whose local state decides between the download and update icons.
 */
package com.fenrodex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.DownloadItem;
import com.fenrodex.data.SQLDataManager;

import java.util.List;

/**
 * Download item adapter used to display download options.
 *
 */
public class DownloadItemAdapter extends ArrayAdapter {
	/**
	 * The same list handed to the superclass, kept here for typed lookup by position.
	 */
	private List<DownloadItem> items;	
	
	public DownloadItemAdapter(Context context, int textViewResourceId, List<DownloadItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadItem item = items.get(position);
		View view;
		if (convertView == null) {
			view = createView(item);
		} else {
			view = convertView;
		}
		initView(view, item);
		return view;
	}
	
	private View createView(DownloadItem item) {
		View view = null;
		view = View.inflate(getContext(), R.layout.download_item, null);
		return view;
	}

	protected final void initView(View view, DownloadItem item) {
		TextView text = (TextView)view.findViewById(R.id.downloadText);
		ImageView imageView = (ImageView)view.findViewById(R.id.downloadIcon);
		// Visibility is reset on each bind because "-1" rows hide the icon and views are recycled.
		imageView.setVisibility(View.VISIBLE);
		// The news entry shows the update icon and text once news is downloaded, and the download
		// ones before that.
		if (item.getId().equals(""))
		{
			if (SQLDataManager.getInstance().isNewsDownloaded()) // if data downloaded
			{
				imageView.setBackgroundResource(R.drawable.update_icon); // icon as update
			}else{
				imageView.setBackgroundResource(R.drawable.download_icon); // else dowload icon
			}
			
			if (SQLDataManager.getInstance().isNewsDownloaded()) // if we already downloaded 
			{
				text.setText(getContext().getString(R.string.newsUpdateText)); // we will update
			}else{
				text.setText(getContext().getString(R.string.newsDownloadText)); // or download
			}
			
		}else if (item.getId().equals("-1"))
		{
			// INVISIBLE hides the icon but keeps its space, so this row's text lines up with the
			// others.
			imageView.setVisibility(View.INVISIBLE);
			text.setText(item.getText());
		}
		else
		{
			// Any other id is treated as a card id; a card already stored locally gets the update
			// icon.
			if (SQLDataManager.getInstance().isCardsDownloaded(item.getId())) // if we already downloaded 
			{
				imageView.setBackgroundResource(R.drawable.update_icon); // we will update
			}else{
				imageView.setBackgroundResource(R.drawable.download_icon); // or download
			}
			
			text.setText(item.getText());
		}
	}

}
