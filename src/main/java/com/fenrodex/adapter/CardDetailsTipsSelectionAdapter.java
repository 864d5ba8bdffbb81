/*
 * Fills the rows of the tipsters' selections list, where each TipstersSelection shows the
 * tipster's source and the runner it picked. Every row ends with a separator: a plain one for all
 * rows but the last, and a 1dp border one under the last. removeImageView meets IWebViewAdapter by
 * releasing any web image view the row holds.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.TipstersSelection;
import com.fenrodex.util.GlobalUtil;

import java.util.List;

/**
 * Card details tips tab selection list adapter.
 * 
 */
public class CardDetailsTipsSelectionAdapter extends BaseModelAdapter implements IWebViewAdapter{

	
	public CardDetailsTipsSelectionAdapter(Activity activity, int textViewResourceId, List<IRPBOObject> items) {
		super(activity, textViewResourceId, items);

	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = null;
		view = View.inflate(getContext(), R.layout.card_detail_tips_selection_item, null);
		return view;
	}

	@Override
	protected final void initView(View view, IRPBOObject model) {
		// The item layout's root must be a LinearLayout, because separators are appended to it.
		LinearLayout mainLayout = (LinearLayout) view; 
		final TipstersSelection selection = (TipstersSelection)model;
		TextView text = (TextView)mainLayout.findViewById(R.id.tipsterLabel);
		text.setText(selection.getSource());
		TextView text1 = (TextView)view.findViewById(R.id.selectionLabel);
		text1.setText(selection.getRunnerName());
		// The last row gets a border separator fixed at 1dp so the list closes with a visible
		// edge.
		if(this.getPosition(model)!=this.getCount()-1) {
			View separator = View.inflate(getContext(), R.layout.separator, null);
			separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			mainLayout.addView(separator);
		} else {
			View separator = View.inflate(getContext(), R.layout.separator_border, null);
			separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, GlobalUtil.convertDpiToPixels(getContext(), 1)));
			mainLayout.addView(separator);
		}
 	}

	/**
	 * Releases a web-loaded image view only if the row contains one.
	 */
	public void removeImageView(View view) {
		View child = view.findViewById(R.id.imageView);
		if (child != null) {
			super.removeWebImageView(child);
		}
	}
	
	
}
