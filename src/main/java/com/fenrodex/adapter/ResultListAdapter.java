/*
 * Shows each race result as a row with its time, a fast-result indicator and one text line per
 * runner giving position, name and rate. createView pre-inflates one runner line per runner of the
 * race it is first built for. initView then adds or removes lines to match the race being bound,
 * so a reused view lines up with a different runner count. Winners' labels keep the colours saved
 * on first bind, and all other runners are drawn grey.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ResultRace;
import com.fenrodex.bo.ResultRunner;
import com.fenrodex.util.GlobalUtil;

import java.util.List;

public class ResultListAdapter extends BaseModelAdapter {

	public ResultListAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = View.inflate(getContext(), R.layout.result_list_item, null);

		if (model != null && model instanceof ResultRace) {

			ResultRace object = (ResultRace) model;

			final List<ResultRunner> runners = object.getResultRunners();

			LinearLayout racerLayout = (LinearLayout) view
					.findViewById(R.id.racesLayout);

			// Pre-inflating here means a freshly created view needs no extra lines when initView
			// first binds the same race.
			for (int i = 0, runnersCount = runners.size(); i < runnersCount; i++) {
				View viewL = View.inflate(getContext(),
						R.layout.result_list_item_text, null);
				racerLayout.addView(viewL);
			}
		}

		return view;
	}

	@Override
	protected final void initView(View view, IRPBOObject model) {

		if (model != null && model instanceof ResultRace) {

			ResultRace object = (ResultRace) model;

			TextView text = (TextView) view.findViewById(R.id.timeTextView);
			text.setText(object.getTime());

			ImageView indicator = (ImageView) view
					.findViewById(R.id.resultIndicator);

			// The indicator is hidden only when fastResult is exactly "1"; a null or any other
			// value shows it.
			if (object.getFastResult() != null
					&& object.getFastResult().equals("1"))
				indicator.setVisibility(View.GONE);
			else
				indicator.setVisibility(View.VISIBLE);

			final List<ResultRunner> runners = object.getResultRunners();

			LinearLayout racerLayout = (LinearLayout) view
					.findViewById(R.id.racesLayout);

			// match the number of runner rows to the runners of this race
			while (racerLayout.getChildCount() > runners.size())
				racerLayout.removeViewAt(racerLayout.getChildCount() - 1);

			while (racerLayout.getChildCount() < runners.size()) {
				View viewL = View.inflate(getContext(),
						R.layout.result_list_item_text, null);
				racerLayout.addView(viewL);
			}

			// place pairs each runner, in list order, with the runner line at the same index.
			int place = 0;

			for (ResultRunner runner : runners) {
				String position = GlobalUtil.getOrderNumber(runner
						.getPosition());

				// A runner named A with rate B shows "A B" in the name label.
				String string = String.format("%s %s", runner.getName(),
						runner.getRate());

				LinearLayout layout = (LinearLayout) racerLayout
						.getChildAt(place);

				TextView positionLabel = (TextView) layout
						.findViewById(R.id.positionLabel);
				positionLabel.setText(position);

				TextView nameLabel = (TextView) layout
						.findViewById(R.id.nameLabel);
				nameLabel.setText(string);

				// Keep each label's original colours so a reused row can restore them.
				if (positionLabel.getTag(R.id.positionLabel) == null)
					positionLabel.setTag(R.id.positionLabel, positionLabel.getTextColors());
				if (nameLabel.getTag(R.id.nameLabel) == null)
					nameLabel.setTag(R.id.nameLabel, nameLabel.getTextColors());

				// Non-winners turn grey. The winner's row gets its original colours back.
				if (!runner.getPosition().equals("1")) {
					positionLabel.setTextColor(0xFFAAAAAA);
					nameLabel.setTextColor(0xFFAAAAAA);
				} else {
					positionLabel.setTextColor((ColorStateList) positionLabel.getTag(R.id.positionLabel));
					nameLabel.setTextColor((ColorStateList) nameLabel.getTag(R.id.nameLabel));
				}

				place++;
			}
		}
	}
}
