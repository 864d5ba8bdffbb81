/*
 * Binds each runner of a race result to a detail row whose fields and formatting depend on screen
 * orientation. Portrait rows show the position with a GlobalUtil.getOrder label, a bold age with a
 * "-y-o" suffix, a stones-and-pounds weight and the close-up comment. Landscape rows show a
 * compact position, plain age and weight, and hide dividers according to the row's place in the
 * list. Both orientations fill name, distance, rating, jockey and trainer, and wire a button that
 * records the runner in HorseDetailResultDataManager before starting ResultHorseDetailActivity.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.activity.ResultHorseDetailActivity;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ResultDetails;
import com.fenrodex.bo.ResultDetailsRunner;
import com.fenrodex.data.HorseDetailResultDataManager;
import com.fenrodex.data.ResultDetailsDataManager;
import com.fenrodex.util.GlobalUtil;

import java.util.List;
import java.util.regex.Pattern;

public class ResultDetailsAdapter extends BaseModelAdapter implements IWebViewAdapter {

	public ResultDetailsAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = View.inflate(getContext(), R.layout.result_detail_item,
				null);
		return view;
	}

	@Override
	protected final void initView(View view, IRPBOObject model) {

		// Orientation is read from the ContextHolder's context, while the adapter's own context
		// supplies resources and strings and starts the activity.
		Context context = ContextHolder.getInstance().getContext();

		final ResultDetailsRunner runner = (ResultDetailsRunner) model;

		View openHorseDetail = view.findViewById(R.id.openHorseDetailButton);

		openHorseDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ResultDetailsDataManager manager = ResultDetailsDataManager
						.getInstance();

				// All three values are set before startActivity, so they are in place when the
				// detail activity starts. The index is the runner's place in the runner list of
				// the first ResultDetails held by ResultDetailsDataManager, and indexOf gives -1
				// if the runner is not in that list.
				HorseDetailResultDataManager.getInstance().setCurrentHorseId(
						runner.getId());

				HorseDetailResultDataManager.getInstance().setCurrentHorseIndex(
						((ResultDetails) manager.getObjectsList().get(0))
								.getResultDetailsRunners().indexOf(runner));

				HorseDetailResultDataManager.getInstance().setFromSearch(false);

				getContext().startActivity(
						new Intent(getContext(),
								ResultHorseDetailActivity.class));
			}
		});

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			TextView numberlabel = (TextView) view
					.findViewById(R.id.numberLabel);
			numberlabel.setText(runner.getPosition());

			TextView order = (TextView) view.findViewById(R.id.orderLabel);
			// Only all-digit positions such as "3" get an order label; a position like "PU" leaves
			// orderLabel untouched.
			if (Pattern.matches("\\d+", runner.getPosition()))
				order.setText(GlobalUtil.getOrder(runner.getPosition()));

			TextView ageLabel = (TextView) view.findViewById(R.id.rpAge);
			// For an age of "4", this renders a bold 4 followed by "-y-o".
			ageLabel.setText(Html.fromHtml(String.format("<b>%s</b>-y-o",
					runner.getAge())));

			TextView weightLabel = (TextView) view.findViewById(R.id.rpWeight);

			Resources res = getContext().getResources();

			// weight is given as "stones-pounds"
			String[] tempWeight = runner.getWeight().split("-");
			// For a weight of "10-3", this gives a bold 10, a grey st string, a space, a bold 3
			// and a grey lbs string. For "10", only the bold 10 and the grey st are shown.
			if (tempWeight[0] != null) {
				SpannableString strWeight = new SpannableString(tempWeight[0]);
				strWeight.setSpan(new StyleSpan(Typeface.BOLD), 0,
						strWeight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString st = new SpannableString(getContext().getString(
						R.string.st));
				st.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)),
						0, st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (tempWeight.length > 1 && tempWeight[1] != null) {
					SpannableString lbsWeight = new SpannableString(
							tempWeight[1]);
					lbsWeight.setSpan(new StyleSpan(Typeface.BOLD), 0,
							lbsWeight.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					SpannableString lbs = new SpannableString(getContext()
							.getString(R.string.lbs));
					lbs.setSpan(
							new ForegroundColorSpan(res.getColor(R.color.grey)),
							0, lbs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					weightLabel.setText(TextUtils.concat(strWeight, st, " ",
							lbsWeight, lbs));
				} else
					weightLabel.setText(TextUtils.concat(strWeight, st));
			}

			TextView commentLabel = (TextView) view
					.findViewById(R.id.commentLabel);
			// With comment X and betting moves Y, the label shows "X (Y)". With no comment, the
			// label and the divider above it are set to GONE, so they take no space.
			if ((runner.getRpCloseUpCmnt() != null)
					&& (runner.getRpCloseUpCmnt().length() > 0)) {
				String comment = runner.getRpCloseUpCmnt();
				if ((runner.getRpBettingMoves() != null)
						&& (runner.getRpBettingMoves().length() > 0))
					comment += String.format(" (%s)",
							runner.getRpBettingMoves());
				commentLabel.setText(Html.fromHtml(comment));
			} else {
				commentLabel.setVisibility(View.GONE);

				view.findViewById(R.id.deviderBeforeComment).setVisibility(
						View.GONE);
			}

		} else {

			TextView numberlabel = (TextView) view
					.findViewById(R.id.numberLabel);
			// Numeric positions go through GlobalUtil.getOrderNumber; any other position text is
			// shown as given.
			if (Pattern.matches("\\d+", runner.getPosition()))
				numberlabel.setText(GlobalUtil.getOrderNumber(runner
						.getPosition()));
			else
				numberlabel.setText(runner.getPosition());

			// Rows whose index is below getRunnersInSelectedRace get a bold number here and a bold
			// name further down.
			if (getPosition(model) < ResultDetailsDataManager
					.getInstance().getRunnersInSelectedRace())
				numberlabel.setTypeface(null, Typeface.BOLD);

			TextView ageLabel = (TextView) view.findViewById(R.id.rpAge);
			ageLabel.setText(runner.getAge());

			TextView weightLabel = (TextView) view.findViewById(R.id.rpWeight);
			if ((runner.getWeight() != null) && (runner.getWeight().length() > 0))
				weightLabel.setText(runner.getWeight());

			View start = view.findViewById(R.id.startDiveder);
			View end = view.findViewById(R.id.endDiveder);
			View devider = view.findViewById(R.id.listDevider);

			// The first row hides the list divider and gets a white background. The last row hides
			// the list divider and the start divider. Middle rows hide the start and end dividers.
			// A single-row list takes the first-row branch.
			if (getPosition(model) == 0) {
				devider.setVisibility(View.GONE);
				view.setBackgroundResource(R.color.white);

			} else if (getPosition(model) == getCount() - 1) {
				devider.setVisibility(View.GONE);
				start.setVisibility(View.GONE);

			} else {
				end.setVisibility(View.GONE);
				start.setVisibility(View.GONE);
			}
		}

		if (runner.getName() != null) {
			TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);

			if (getPosition(model) < ResultDetailsDataManager
					.getInstance().getRunnersInSelectedRace())
				nameLabel.setTypeface(null, Typeface.BOLD);

			nameLabel.setText(Html.fromHtml(runner.getName()));
		}

		TextView rpDstDescLabel = (TextView) view
				.findViewById(R.id.rpDstDescLabel);
		rpDstDescLabel.setText(Html.fromHtml(runner.getRpDstDesc()));

		// The rating label is only written when a rating exists.
		if (runner.getRate() != null) {
			TextView rate = (TextView) view.findViewById(R.id.rpRating);
			rate.setText(Html.fromHtml(runner.getRate()));
		}

		TextView jockeyLabel = (TextView) view.findViewById(R.id.jockeyLabel);
		jockeyLabel.setText(runner.getJockey());

		TextView trainerOwner = (TextView) view.findViewById(R.id.trainerLabel);
		trainerOwner.setText(runner.getTrainer());
	}

	@Override
	public void removeImageView(View view) {
		View child = view.findViewById(R.id.imageView);
		if (child != null) 
			removeWebImageView(child);
	}
}
