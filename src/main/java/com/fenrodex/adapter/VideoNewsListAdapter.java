/*
 * Binds VideoNews items to video rows with a title, thumbnail, description and publication date.
 * Unlike the news list, it has no offline path: every thumbnail with a URL is requested through
 * ImageManager, which receives the ImageView and this adapter.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.VideoNews;
import com.fenrodex.data.ImageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class VideoNewsListAdapter extends BaseModelAdapter {

	public VideoNewsListAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = View.inflate(getContext(), R.layout.video_news_item, null);

		return view;
	}

	@Override
	protected final void initView(View view, IRPBOObject model) {

		VideoNews object = (VideoNews) model;

		TextView text = (TextView) view.findViewById(R.id.videoTitleLabel);
		text.setText(object.getTitle());

		ImageView imageView = (ImageView) view.findViewById(R.id.videoImage);
		// The background drawable is set before the request, so it stays behind the image
		// ImageManager supplies.
		imageView.setBackgroundResource(R.drawable.racetime_next_push);
		String url = object.getImage();
		if (url != null) {
			// The URL is stored under tagImageURL before the request; an item with no URL gets
			// photo_missing straight away.
			imageView.setTag(R.id.tagImageURL, url);
			ImageManager.getInstance().setImage(url, imageView, this);
		} else
			imageView.setImageResource(R.drawable.photo_missing);

		TextView discription = (TextView) view
				.findViewById(R.id.videoDiscLabel);
		discription.setText(object.getDescription());

		TextView date = (TextView) view.findViewById(R.id.videoDateTimeLabel);

		// A null publication date clears the label, so a reused row does not show the previous
		// video's date.
		if (object.getPubDate() != null) {
			DateFormat df = new SimpleDateFormat("E, dd MMM yyyy HH:mm");
			date.setText(df.format(object.getPubDate()));
		} 
		else
			date.setText("");
	}
}
