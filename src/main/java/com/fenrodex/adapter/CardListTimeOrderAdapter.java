/*
 * Fills the time-ordered race card list, where each CardsConcreteRace row shows its time, meeting
 * name, title and a group-and-distance line. createView inflates the time-order layout and
 * initView sets the fields, so every item must be a CardsConcreteRace.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.IRPBOObject;

import java.util.List;

/**
 * List adapter used to generate and manage list of Race Card data on a Card List view.
 *
 */
public class CardListTimeOrderAdapter extends BaseModelAdapter {
	
	public CardListTimeOrderAdapter(Activity activity, int textViewResourceId, List<IRPBOObject> items) {
		super(activity, textViewResourceId, items);
	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = null;
		view = View.inflate(getContext(), R.layout.card_list_item_time_order, null);
		return view;
	}

	@Override
	protected final void initView(View view, IRPBOObject model) {
		// Throws ClassCastException for any model that is not a CardsConcreteRace.
		CardsConcreteRace object = (CardsConcreteRace) model;
		TextView timeView = (TextView) view.findViewById(R.id.timeTextView);
		timeView.setText(((CardsConcreteRace)model).getTime());
		TextView meetingLabel = (TextView)view.findViewById(R.id.meetingLabel);
		// Meeting name and title are parsed as HTML so their entities are rendered.
		meetingLabel.setText(Html.fromHtml(((CardsConcreteRace)model).getMeetingName()));
		TextView description = (TextView)view.findViewById(R.id.titleLabel);
		description.setText(Html.fromHtml(((CardsConcreteRace)model).getTitle()));
		TextView dateLabel = (TextView)view.findViewById(R.id.groupDisTextView);
		// An empty group shows only the distance; otherwise the line reads "group - distance".
		if(object.getGroup().length() == 0) {
			dateLabel.setText(((CardsConcreteRace)model).getDistance());
		} else {
			dateLabel.setText(String.format("%s - %s", ((CardsConcreteRace)model).getGroup(), ((CardsConcreteRace)model).getDistance()));
		}
	}
}
