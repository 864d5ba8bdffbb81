/*
 * Binds live report entries to list rows. createView inflates the live report item layout, and
 * initView fills its time, headline and story labels from the bound model. The model is cast to
 * LiveReport, so this adapter must only be given LiveReport objects.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.LiveReport;

import java.util.List;

public class LiveReportsListAdapter extends BaseModelAdapter {

	public LiveReportsListAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected View createView(IRPBOObject model) {
		return View.inflate(getContext(), R.layout.live_reports_list_item, null);
	}

	@Override
	protected void initView(View view, IRPBOObject model) {
	
		LiveReport liveReport = (LiveReport) model;
		
		TextView timeView = (TextView) view.findViewById(R.id.timeLabel);
		timeView.setText(liveReport.getCreatedOn());
		
		TextView headLineView = (TextView) view.findViewById(R.id.headLineLabel);
		headLineView.setText(liveReport.getHeadLine());
		
		// The story's strong tags become b tags before Html.fromHtml renders it, so emphasised
		// text shows as bold; both patterns contain no regex metacharacters, so replaceAll matches
		// them literally.
		String textStr = liveReport.getStory().replaceAll("<strong>", "<b>");
		textStr = textStr.replaceAll("</strong>", "</b>");
		
		TextView storyView = (TextView) view.findViewById(R.id.storyLabel);
		storyView.setText(Html.fromHtml(textStr));
	}

}
