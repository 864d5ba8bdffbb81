/*
 * Fills one race-card row per runner: name, number, draw, an optional info line, the silk image, a
 * price button and up to a set number of past form results. The silk comes from the network
 * through ImageManager when online and the race is not stored locally; otherwise it comes from the
 * stored Runner table. The price button looks up betting data by a key built from the runner's
 * name, then prepares BettingDataManager and opens the bet slip. A long press on the row, the
 * horse button or the price button opens a three-item options menu. Each dialog in that menu
 * changes a shared CardDataManager setting, saves it to SharedPreferences and asks the owning
 * CardDetailActivity to redraw.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.activity.BetSlipActivity;
import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.HorseDetailActivity;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.CardsDetailedRace;
import com.fenrodex.bo.FormResult;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;
import com.fenrodex.data.BigRacesDataManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.HorseDetailDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.util.Constants;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.view.WebImageView;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class CardDetailsFormAdapter extends BaseModelAdapter implements
IWebViewAdapter{

	/**
	 * Shared singleton that supplies the current race, betting data and the display settings (form
	 * lines, runner order, odds format) that the dialogs change.
	 */
	private CardDataManager manager;
	ContextHolder holder;
	/**
	 * Same Activity given to the base class, kept with its concrete type so the dialogs can call
	 * refreshView and refreshBettingInfo on it.
	 */
	private CardDetailActivity context;
	
	public CardDetailsFormAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> objects) {
		super(context, textViewResourceId, objects);
		this.manager = CardDataManager.getInstance();
		this.holder = ContextHolder.getInstance();
		// The cast throws ClassCastException if the adapter is built with any Activity other than
		// CardDetailActivity.
		this.context = (CardDetailActivity)context;
	}

	@Override
	protected final View createView(IRPBOObject modelItem) {		
		// Inflates a fresh row with no parent; initView then binds the runner to it.
		return View.inflate(getContext(), R.layout.card_detail_form_row, null);
	}

	@Override
	protected final void initView(View view, IRPBOObject model){
		final Runner runner = (Runner)model;	

		// One listener is shared by the row, the horse button and the price button, so a long
		// press on any of them opens the same menu.
		View.OnLongClickListener runnerLongClick = new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				CharSequence[] items = { context.getString(R.string.formLines),
						context.getString(R.string.sortRunners), context.getString(R.string.oddsDisplay) };

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.cardOptions));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The clicked index follows the order of items: 0 opens form lines, 1
						// opens sort order, 2 opens odds display.
						if (item == 0)
							showFormLines();
						else
							if (item == 1)
								showSortRunners();							
							else 
								if (item == 2)
									showOddsDisplay();
					}
				});

				builder.show();
				// Returning true consumes the long press, so the view's click action does not also
				// run.
				return true;
			}
		};
		
		LinearLayout runnerDetails = (LinearLayout) view
                .findViewById(R.id.mainLinearLayout);
		runnerDetails.setOnLongClickListener(runnerLongClick);
		
		LinearLayout openHorseDetailButton = (LinearLayout)view.findViewById(R.id.openHorseDetailButton);
		openHorseDetailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// Searches the current race's runner list by id so the detail screen knows this
				// runner's position. If no id matches, the stored index is left unchanged.
				HorseDetailDataManager.getInstance().setCurrentHorseId(runner.getId());
				CardsDetailedRace race = manager.getCurrentRace();
				List<IRPBOObject> raceRunners = race.getRunnerArrayList();
				int arraySize  = raceRunners.size();
				for (int i = 0; i < arraySize; i++)
					if (((Runner)raceRunners.get(i)).getId().equals(runner.getId()))
					{
						HorseDetailDataManager.getInstance().setCurrentHorseIndex(i);
						break;
					}
				// Marks the detail screen as opened from the card rather than from search, with
				// the Form tab preselected.
				HorseDetailDataManager.getInstance().setFromSearch(false);			
				manager.setChoisenTabHorse(CardDataManager.ChoisenTab.Form);				
				getContext().startActivity(new Intent(getContext(), HorseDetailActivity.class));
			}
		});	
		openHorseDetailButton.setOnLongClickListener(runnerLongClick);
		
		LinearLayout layout;

		if (runner.getName() != null) {
			TextView nameText = (TextView) view.findViewById(R.id.nameLabel);
			nameText.setText(Html.fromHtml(runner.getName()));
		}

		TextView numberText = (TextView) view.findViewById(R.id.numderLabel);
		numberText.setText(runner.getNumber());
		TextView drawText = (TextView) view.findViewById(R.id.drawLabel);
		drawText.setText(runner.getDraw());
		// Only the first selected include item is shown, in cardText1.
		if (!manager.getIncludesItems().isEmpty())		
		{
			TextView nameText = (TextView) view.findViewById(R.id.cardText1);
			nameText.setText(manager.getTextForInfo(manager.getIncludesItems().get(0), runner));
		}
		
		// Silk images
		ImageView silkImage = (ImageView) view.findViewById(R.id.imageView);

		String raceId;
		// The race id comes from the big-races or the card-list manager, depending on where the
		// card was opened. It decides below whether the silk is read from the local database.
		if (manager.isFromBigRaces())
			raceId = BigRacesDataManager.getInstance().getSelectedBigRaceId();
		else
			raceId = CardListDataManager.getInstance().getSelectedRaceId();
		
		// The online, not-stored case loads the silk URL asynchronously. The WebImageView is
		// registered with the adapter so that removeImageView can later detach it from this row.
		if (holder.isOnlineMode() && !SQLDataManager.getInstance().isRacePresent(raceId))
		{
			String imageURL = runner.getSilk();
			if (imageURL != null) {
				silkImage.setTag(R.id.tagImageURL,imageURL);
				WebImageView imgView = new WebImageView(silkImage);
				this.addWebImageView(imgView);
				ImageManager.getInstance().setImage(imageURL,imgView);
			}
		}
		else
		{		
			// Reads the silk blob for this runner id. If there is no row or the blob is null, the
			// ImageView keeps whatever it showed before.
			SQLiteDatabase db = SQLDataManager.getInstance().getDataBase();
			String[] columns = new String[] {"silk"};
			Cursor cursor = db.query("Runner", columns, "id = ?", new String[] {runner.getId()},
					null, null, null);
			if (cursor != null)
				if (cursor.getCount() > 0)
				{

					cursor.moveToFirst();

					byte[] outImage = cursor.getBlob(cursor.getColumnIndex("silk"));
					if (outImage != null)
					{
						Bitmap bmp = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
						silkImage.setImageBitmap(bmp);
					}				
				}
			cursor.close();
		}

		// Betting info
		Button priceButton = (Button) view.findViewById(R.id.rpPriceButton);
		LinearLayout priceLayout = (LinearLayout) view.findViewById(R.id.rpPriceLayout);

		// Betting data is keyed by an id derived from the runner's name, not by runner.getId().
		final String horseId = GlobalUtil.getHorseUniqueIdromName(runner.getName());

		BettingInfo currentBetObj = manager.getBettingObject(horseId);
		
		TextView guarentedLabel = (TextView) view.findViewById(R.id.guarented);

		// There are three cases. This runner has a price: show it. The race has prices but not for
		// this runner: show a disabled dash. The race has no prices at all: hide the price area.
		if (currentBetObj != null) {
			priceLayout.setVisibility(View.VISIBLE);	
			guarentedLabel.setVisibility(View.VISIBLE);
			priceButton.setVisibility(View.VISIBLE);
			// A suspended market shows a disabled dash instead of a price.
			if (currentBetObj.isSuspend()) {
				priceButton.setText(Html
						.fromHtml("&mdash;"));
				priceButton.setEnabled(false);
			}
			else
			{				
				// A non-runner, or an empty fraction, gives a blank disabled button. A
				// starting-price text is shown as is whatever the odds setting; any other price is
				// shown as a fraction or a decimal according to isFractionalOdds.
				if (!currentBetObj.isNoRunner() && !currentBetObj.getFraction().equals("")) {
					String butText;
					if (currentBetObj.getFraction().equals(getContext().getString(R.string.spText)))
						butText = currentBetObj.getFraction();
					else
					{
						if (manager.isFractionalOdds())
							butText = currentBetObj.getFraction();
						else
							butText = currentBetObj.getDecimal();
					}
					priceButton.setText(butText);
				} else {
					priceButton.setText("");
					priceButton.setEnabled(false);
				}
			}
		} else { 
			if (manager.getBettingInfo() != null && manager.getBettingInfo().size() > 0)
			{
				priceLayout.setVisibility(View.VISIBLE);
				priceButton.setVisibility(View.VISIBLE);
				priceButton.setText(Html.fromHtml("&mdash;"));
				priceButton.setEnabled(false);
			}
			else
			{
				priceLayout.setVisibility(View.GONE);
				guarentedLabel.setVisibility(View.GONE);
				priceButton.setVisibility(View.GONE);
			}
		}
		
		
		// on price button click
		priceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This local variable hides the adapter field of the same name, so the card
				// manager is reached through CardDetailsFormAdapter.this.manager.
				BettingDataManager manager = BettingDataManager.getInstance();
				manager.setStakeText("");

				// The betting object is fetched again at click time, so the bet slip gets the
				// price held then, not the one drawn with the row. If none exists, the click does
				// nothing.
				BettingInfo betObj = CardDetailsFormAdapter.this.manager.getBettingObject(horseId);
				if (betObj != null) {
					CardDetailsFormAdapter.this.manager.setCurrentBettingInfo(betObj);
					CardDetailsFormAdapter.this.manager.setCurrentRunner(runner.getName());
					// Opens the slip on the Place page with Cards as the page to return to. The
					// SP, each-way and pricewise flags are cleared and selection checks are
					// requested.
					manager.setCurrentBetSlipPage(BettingDataManager.BetSlipPage.Place);
					manager.setPreviousPage(BettingDataManager.PreviousPage.Cards);
					manager.setNeedValidateSel(true);
					manager.setTakeSp(false);
					manager.setEachWay(false);
					manager.setFromPricewise(false);
					getContext().startActivity(new Intent(getContext(), BetSlipActivity.class));
				}
			}
		});

		priceButton.setOnLongClickListener(runnerLongClick);
		
		// Forms

		layout = (LinearLayout) view.findViewById(R.id.formsLayout);
		// With no form results, both the form list and the separator above it are hidden.
		if (runner.getResults() == null || runner.getResults().isEmpty()) {
			View separator = view.findViewById(R.id.sepBeforeComment);
			separator.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}
		else
		{
			Iterator <IRPBOObject> it = runner.getResults().iterator();
			while (it.hasNext()) {
				IRPBOObject result = it.next();
				// Stops once a result's list index reaches the form-lines setting. For example,
				// with formLines 3, results 0 to 2 are shown.
				if (runner.getResults().indexOf(result) == manager.getFormLines()) 
					break;

				FormResult formResult = (FormResult)result;

				View formView = View.inflate(getContext(), R.layout.card_detail_form_item,
						null);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				formView.setLayoutParams(lp);

				TextView dateText = (TextView) formView.findViewById(R.id.dateLabel);
				// Shows the race date as day, short month name and two-digit year.
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
				dateText.setText(sdf.format(formResult.getRaceDate()));

				TextView courseText = (TextView) formView.findViewById(R.id.crsLabel);
				courseText.setText(formResult.getCourse());

				TextView distText = (TextView) formView.findViewById(R.id.distLabel);
				String formDist = String.format("%s %s", formResult.getDistance(),
						formResult.getGoing());				
				distText.setText(formDist);

				TextView formType = (TextView) formView.findViewById(R.id.typeLabel);
				formType.setText(formResult.getRaceType());

				TextView wgtLabel = (TextView) formView.findViewById(R.id.wgtLabel);
				wgtLabel.setText(formResult.getWeight());

				TextView posLabel = (TextView) formView.findViewById(R.id.posLabel);
				// Shows the finishing position in bold over the field size, so "<b>2</b>/9" reads
				// as 2 of 9.
				String position = String.format("<b>%s</b>/%s",
						formResult.getOutcomePosition(), formResult.getNoRunners());
				posLabel.setText(Html.fromHtml(position));

				TextView rprLabel = (TextView) formView.findViewById(R.id.rprLabel);
				rprLabel.setText(Html.fromHtml(formResult.getRpr()));

				layout.addView(formView);
			}
		}
	}

	@Override
	public void removeImageView(View convertView)
	{
		// Finds the silk ImageView and hands it to the base class so the WebImageView registered
		// for it in initView can be removed.
		View v = convertView.findViewById(R.id.imageView);
		if (v != null)
			super.removeWebImageView(v);
	}
	
	/**
	 * The dialog's options are offset by two from the stored value. The checked index is formLines
	 * minus 2 and a choice stores item plus 2, so the first option means two form lines. The value
	 * is saved under "formLines" and the activity then redraws.
	 */
	public void showFormLines() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.formLines));

		builder.setSingleChoiceItems(Constants.formLines,
				manager.getFormLines() - 2, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						manager.setFormLines(item + 2);

						String PREFS_NAME = "RasingPostAppPrefs";
						SharedPreferences settings = context
								.getSharedPreferences(PREFS_NAME, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("formLines", manager
								.getFormLines());
						editor.commit();

						dialog.dismiss();
						context.refreshView();
					}
				});

		builder.show();
	}
	
	
	public void showSortRunners() {
		// Labels are built in enum declaration order, so each list index equals the RunnerOrder
		// ordinal used for the checked item and for the saved value.
		int arraySize = CardDataManager.RunnerOrder.values().length;
		CharSequence[] runnerOrderArray = new CharSequence[arraySize];
		for (int i = 0; i < arraySize; i++)
			runnerOrderArray[i] = manager.getMapOrderString().get(CardDataManager.RunnerOrder.values()[i]);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.sortRunnersBy));

		builder.setSingleChoiceItems(runnerOrderArray,
				manager.getRunnerOrder().ordinal(), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						// needSort is set only when the chosen order differs from the current one,
						// so sortList can skip reordering when the user picks the same option.
						if (!manager.getRunnerOrder().equals(CardDataManager.RunnerOrder.values()[item]))		
							manager.setNeedSort(true);
						else
							manager.setNeedSort(false);
						
						manager.setRunnerOrder(CardDataManager.RunnerOrder.values()[item]);

						String PREFS_NAME = "RasingPostAppPrefs";
						SharedPreferences settings = context
								.getSharedPreferences(PREFS_NAME, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("runnerOrder", manager
								.getRunnerOrder().ordinal());
						editor.commit();

						dialog.dismiss();
						manager.sortList();
						// Sorting runs before refreshView, so the redraw shows the new order.
						context.refreshView();
					}
				});

		builder.show();
	}
	
	
	/**
	 * Index 0 means fractional and 1 means decimal, both for the checked item and for the choice.
	 */
	public void showOddsDisplay() {
		CharSequence[] oddsArray = { context.getString(R.string.fractionalOdds),
				context.getString(R.string.decimalOdds) };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.oddsDisplay));

		boolean frOdds = manager.isFractionalOdds();
		builder.setSingleChoiceItems(oddsArray, (frOdds) ? 0 : 1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						manager.setFractionalOdds((item == 0) ? true
								: false);

						String PREFS_NAME = "RasingPostAppPrefs";
						SharedPreferences settings = context
								.getSharedPreferences(PREFS_NAME, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("oddsDisplay",
								 manager.isFractionalOdds());
						editor.commit();

						dialog.dismiss();
						// After saving "oddsDisplay", only the betting info is refreshed, since
						// the odds format changes only the price button text.
						context.refreshBettingInfo(-1, null);						
					}

				});

		builder.show();
	}
}
