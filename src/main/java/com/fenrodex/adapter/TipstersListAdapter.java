/*
 * Shows each tipster entry as a row holding only its headline: createView inflates the tipsters
 * item layout, and initView writes the model's headline into textLabel.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.TipstersListItem;

import java.util.List;

public class TipstersListAdapter extends BaseModelAdapter {

	public TipstersListAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = View.inflate(getContext(), R.layout.tipsters_list_item,
				null);
		return view;
	}

	@Override
	protected final void initView(View view, IRPBOObject model) {

		// The cast requires every model in this adapter to be a TipstersListItem; any other type
		// throws ClassCastException when bound.
		TipstersListItem object = (TipstersListItem) model;
		
		TextView text = (TextView) view.findViewById(R.id.textLabel);
		text.setText(object.getHeadLine());
	}

}
