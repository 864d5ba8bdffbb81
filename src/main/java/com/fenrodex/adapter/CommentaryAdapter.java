/*
 * Builds the whole commentary block of one Commentaries item inside createView. The block is a
 * LinearLayout holding an upcoming-race heading, a separator, one text view per comment and a
 * blank padding view at the end. Comments with a "<c>" marker or a known race-status phrase are
 * styled as blue bold headings with separators. initView does nothing, so all content is set when
 * the view is created.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.Commentaries;
import com.fenrodex.bo.IRPBOObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter used to generate and manage list of commentaries data on a commentary view
 *
 */
public class CommentaryAdapter extends BaseModelAdapter {
	
	public CommentaryAdapter(Activity activity, int textViewResourceId, List<IRPBOObject> items) {
		super(activity, textViewResourceId, items);
		
	}

	@Override
	protected final View createView(IRPBOObject model) {
		LinearLayout layout = null;
		layout = (LinearLayout)View.inflate(getContext(), R.layout.only_linear, null);
		Commentaries commentariesObject = (Commentaries)model;
		
		// Works on a copy of the comments, so the model's list is not iterated directly.
		List<String> commentaries = new ArrayList<String>();  
		commentaries.addAll(commentariesObject.getCommentaries());
		TextView textView;
		View separator;
		textView = new TextView(getContext());
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(Color.BLACK);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
		textView.setPadding(7, 7, 7, 7);
		textView.setLayoutParams(params);
		textView.setText(ContextHolder.getInstance().getContext().getString(R.string.raceUpcoming));
		textView.setTextColor(Color.BLUE);
		textView.setTextSize(18);
		textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
		layout.addView(textView);
		separator = View.inflate(getContext(), R.layout.separator, null);
		layout.addView(separator);
		for (String comment : commentaries) {
			// Empty bold pairs are skipped and produce no row.
			if(!comment.equals("<b></b>")) {
				textView = new TextView(getContext());
				textView.setBackgroundColor(Color.WHITE);
				textView.setTextColor(Color.BLACK);
				params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
				textView.setPadding(7, 7, 7, 7);
				textView.setLayoutParams(params);
	
				// Each comment is URL-decoded and then rendered as HTML.
				textView.setText(Html.fromHtml(URLDecoder.decode(comment)));
				// A raw comment containing "<c>" is a heading, and its separator is added before
				// the text.
				if (comment.indexOf("<c>") != -1) {
					separator = View.inflate(getContext(), R.layout.separator, null);
					layout.addView(separator);
					textView.setTextColor(Color.BLUE);
					textView.setTextSize(18);
					textView.setTypeface(textView.getTypeface(), Typeface.BOLD);				}
				layout.addView(textView);
				// These race-status phrases are matched case-insensitively and also styled as
				// headings, but their separator is added after the text because the text view is
				// already in the layout.
				if (comment.equalsIgnoreCase("at the post") || comment.equalsIgnoreCase("going behind") ||
					comment.equalsIgnoreCase("going down") || comment.equalsIgnoreCase("loading") ||
					comment.equalsIgnoreCase("off and running")) {
					separator = View.inflate(getContext(), R.layout.separator, null);
					layout.addView(separator);
					textView.setTextColor(Color.BLUE);
					textView.setTextSize(18);
					textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
				}
			}
		}
		
		// Empty view with 8px vertical padding that leaves space below the last comment.
		textView = new TextView(getContext());
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(Color.BLACK);
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
		textView.setPadding(7, 8, 7, 8);
		textView.setLayoutParams(params);

		textView.setText("");
		layout.addView(textView);
		
		return layout;
	}
	
	@Override
	protected final void initView(View view, IRPBOObject model) {		
	}
	

}
