/*
 * Fills the race card list, which can mix race rows (CardsConcreteRace) with a live-reporter row
 * (ReporterHelper), each type using its own layout. getView replaces plain view reuse with a type
 * check, createView picks the layout, and initView fills the fields for whichever type it
 * receives.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ReporterHelper;
import com.fenrodex.data.ImageManager;

import java.util.List;

/**
 * List adapter used to generate and manage list of Race Card data on a Card List view.
 *
 */
public class CardListAdapter extends BaseModelAdapter {
	
	public CardListAdapter(Activity activity, int textViewResourceId, List<IRPBOObject> items) {
		super(activity, textViewResourceId, items);
	}

	@Override
	protected void initView(View view, IRPBOObject model) {
		if (model instanceof CardsConcreteRace) {
			CardsConcreteRace object = (CardsConcreteRace) model;
			TextView timeView = (TextView) view.findViewById(R.id.timeTextView);
			timeView.setText(((CardsConcreteRace)model).getTime());
			TextView description = (TextView)view.findViewById(R.id.titleLabel);
			description.setText(Html.fromHtml(((CardsConcreteRace)model).getTitle()));
			TextView groupDistLabel = (TextView)view.findViewById(R.id.groupDisTextView);
			// An empty group shows only the distance; otherwise both are joined, so group "Class
			// 4" and distance "2m" give "Class 4 - 2m".
			if(object.getGroup().length() == 0) {
				groupDistLabel.setText(((CardsConcreteRace)model).getDistance());
			} else {
				groupDistLabel.setText(String.format("%s - %s", ((CardsConcreteRace)model).getGroup(), ((CardsConcreteRace)model).getDistance()));
			}
		} else if (model instanceof ReporterHelper) {
			final ReporterHelper reporterHelper = (ReporterHelper) model;
			ImageView imageView = (ImageView) view.findViewById(R.id.leftImage);
			// A placeholder background is set before ImageManager loads the byline picture, and
			// the adapter is passed along with the view.
			imageView.setBackgroundResource(R.drawable.racetime_next_push);
			String url = reporterHelper.getByLinePic();
			if (url != null) {
				imageView.setTag(R.id.tagImageURL, url);	
				ImageManager.getInstance().setImage(url, imageView, this);
			}	
			TextView name = (TextView)view.findViewById(R.id.nameLiveReporter);
			name.setText(reporterHelper.getByLine());
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;    
		IRPBOObject model = getItem(position);
		// A recycled view is kept only if its layout suits the position: a race layout is not
		// reused at position 0, and a reporter layout is not reused anywhere else, so the checks
		// assume any reporter row sits first.
		if (view == null || (view.findViewById(R.id.timeTextView) != null && position == 0) ||
				(view.findViewById(R.id.leftImage) != null && position != 0)) {
			view = createView(model);
		}
		initView(view, model);
		return view;
	}

	@Override
	protected View createView(IRPBOObject model) {
		View view = null;
		// Any other model type yields a null view.
		if (model instanceof CardsConcreteRace) {
			view = View.inflate(getContext(), R.layout.card_list_item, null);
		} else if (model instanceof ReporterHelper) {
			view = View.inflate(getContext(), R.layout.live_reporter_list_item, null);
 		}
		return view;
	}

}
