/*
 * Binds big-race items to list rows. createView inflates the big_races_item layout, and initView
 * fills that row's day, title and meeting labels from one BigRace. The title and meeting text is
 * parsed as HTML.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.BigRace;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.util.GlobalUtil;

import java.util.List;

public class BigRacesAdapter extends BaseModelAdapter 
{

	
	public BigRacesAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	protected final View createView(IRPBOObject item) 
	{
		return View.inflate(getContext(), R.layout.big_races_item, null);
	}

	@Override
	protected final void initView(View view, IRPBOObject item) 
	{
		// The cast assumes every item in this adapter's list is a BigRace. Any other IRPBOObject
		// makes initView throw ClassCastException.
		BigRace race = (BigRace)item;
		
		TextView dayLabel = (TextView)view.findViewById(R.id.dayLabel);
		// The number from the date's getDate() is turned into a string before
		// GlobalUtil.getOrderNumber formats it for the day label.
		dayLabel.setText(GlobalUtil.getOrderNumber(String.valueOf(race.getDate().getDate())));
		
		TextView titleLabel = (TextView)view.findViewById(R.id.titleLabel);
		titleLabel.setText(Html.fromHtml(race.getTitle()));
		
		TextView meetingLabel = (TextView)view.findViewById(R.id.meetingLabel);
		meetingLabel.setText(Html.fromHtml(race.getMeetingName()));
	}

}
