/*
 * Builds the rows of a race card, one per Runner. initView splits on screen orientation. In
 * portrait a row shows the draw, the silk image, an optional comment and up to eight configurable
 * info fields, and a long press opens an options menu. Otherwise the row shows the number with the
 * draw, plus form, weight, trainer, jockey, RPR and position dividers. Both layouts then set the
 * name and number, a tap that opens horse details, and a price button that opens the bet slip.
 * State is shared through singleton managers. Menu choices are saved to shared preferences and the
 * CardDetailActivity is asked to redraw.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.activity.BetSlipActivity;
import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.HorseDetailActivity;
import com.fenrodex.activity.RunnerInfoActivity;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.CardsDetailedRace;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;
import com.fenrodex.data.BigRacesDataManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.HorseDetailDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.view.WebImageView;

import java.util.List;

public class CardDetailsAdapter extends BaseModelAdapter implements IWebViewAdapter
{

    /**
     * Singleton shared with the activity and the dialogs below. It holds the card settings, the
     * current race, the runner order and the betting objects each row reads.
     */
    private CardDataManager  manager = CardDataManager.getInstance();
    ContextHolder holder = ContextHolder.getInstance();
	public CardDetailsAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> items) {
		super(context, textViewResourceId, items);
        // Assigned after super() returns. Passing any Activity other than a CardDetailActivity
        // throws ClassCastException here.
        this.context = (CardDetailActivity)context;
	}

	@Override
	protected final View createView(IRPBOObject item) 
	{
		return View.inflate(getContext(), R.layout.card_detail_item, null);
	}

	@Override
	protected final void initView(View view, IRPBOObject item) 
	{
		final Runner runner = (Runner)item;

        // The same preferences name is used in showSortRunners and showOddsDisplay, so all three
        // settings go to one private (mode 0) preferences file.
        String PREFS_NAME = "RasingPostAppPrefs";
        final SharedPreferences settings = holder.getContext().getSharedPreferences(PREFS_NAME, 0);

        String number = "";
        // Whichever listener the orientation branch builds is attached later to both the main
        // layout and the horse-detail button.
        View.OnLongClickListener longClick = null;

        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            longClick = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View view = View.inflate(context, R.layout.card_options_cards, null);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    builder.setTitle(context.getString(R.string.cardOptions));
                    // The dialog is created and shown first. The handlers wired below then dismiss
                    // it from inside their own clicks.
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setView(view, 0, 0, 0, 0);
                    alertDialog.show();

                    TextView runnerInfo = (TextView) view.findViewById(R.id.runnerInfo);
                    runnerInfo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                            showRunnerInfo();
                        }
                    });

                    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.toggleShowHorseComments);
                    checkBox.setChecked(manager.isEnableHorseComment());

                    TextView horseComments = (TextView) view.findViewById(R.id.horseComments);
                    horseComments.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                            // The manager flag and the checkbox are both flipped. The saved
                            // preference then equals the new manager value, and refreshView
                            // rebuilds the rows so comments appear or disappear.
                            manager.setEnableHorseComment(!manager.isEnableHorseComment());
                            checkBox.setChecked(!checkBox.isChecked());
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("enableHorseComment", checkBox.isChecked());
                            editor.commit();
                            context.refreshView();
                        }
                    });

                    TextView sortRunner = (TextView) view.findViewById(R.id.sortRunner);
                    sortRunner.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showSortRunners();
                            alertDialog.dismiss();
                        }
                    });

                    TextView oddsDisplay = (TextView) view.findViewById(R.id.oddsDisplay);
                    oddsDisplay.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showOddsDisplay();
                            alertDialog.dismiss();
                        }
                    });
                    return true;
                }
            };

            TextView drawLabel = (TextView)view.findViewById(R.id.drawLabel);
            drawLabel.setText(runner.getDraw());

            ImageView imgView = (ImageView) view.findViewById(R.id.imageView);
            // The race id comes from the big-races manager when the card was opened from big
            // races, and from the card list otherwise.
            String selectedId = "";
            if (manager.isFromBigRaces())
            {
                selectedId = BigRacesDataManager.getInstance().getSelectedBigRaceId();
            }
            else
            {
                selectedId = CardListDataManager.getInstance().getSelectedRaceId();
            }
            // Online, and the race is not stored locally: the silk is fetched from its URL. In
            // every other case it is read from the Runner table blob.
            if (holder.isOnlineMode() && !SQLDataManager.getInstance().isRacePresent(selectedId))
            {

                String url = runner.getSilk();
                if (url != null)
                {
                    // The URL is tagged onto the view, and the WebImageView is registered with the
                    // adapter so removeImageView can unregister it later.
                    imgView.setTag(R.id.tagImageURL, url);
                    WebImageView viv = new WebImageView(imgView);
                    addWebImageView(viv);
                    ImageManager.getInstance().setImage(url, viv);
                }
            }
            else
            {
                // Offline or race stored locally: read the silk image from the database
                SQLiteDatabase db = SQLDataManager.getInstance().getDataBase();
                String projection[] = {"silk"};
                Cursor c = db.query("Runner", projection, "id = ?", new String[] {runner.getId()}, null, null, null);

                byte[] byteImageSilk = null;

                // If no row matches, or the blob is null, the image view is left as it was.
                if (c != null && c.getCount() > 0)
                {
                    c.moveToFirst();
                    byteImageSilk = c.getBlob(c.getColumnIndex("silk"));
                    if (byteImageSilk != null)
                    {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteImageSilk, 0, byteImageSilk.length);
                        imgView.setImageBitmap(bitmap);
                    }
                }
                c.close();
            }

            TextView comment = (TextView)view.findViewById(R.id.commentLabel);
            // The comment shows only when it is non-empty and horse comments are enabled.
            // Otherwise the separator above it is hidden as well.
            if (runner.getComment() != null && runner.getComment().length() > 0 && manager.isEnableHorseComment())
            {
                comment.setText(Html.fromHtml(runner.getComment()));
            }
            else
            {
                View sepBeforeComment = view.findViewById(R.id.sepBeforeComment);
                sepBeforeComment.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
            }

            // Each divider/block pair stays visible only once the include count reaches its
            // threshold of 2, 4, 6 or 8. For example, a count of 5 keeps pairs 1 and 2 and hides
            // pairs 3 and 4.
            int count = manager.getIncludesItems().size();
            if(count<2)
            {
                view.findViewById(R.id.dev1).setVisibility(View.GONE);
                view.findViewById(R.id.rel1).setVisibility(View.GONE);
            }

            if(count<4)
            {
                view.findViewById(R.id.dev2).setVisibility(View.GONE);
                view.findViewById(R.id.rel2).setVisibility(View.GONE);
            }

            if(count<6)
            {
                view.findViewById(R.id.dev3).setVisibility(View.GONE);
                view.findViewById(R.id.rel3).setVisibility(View.GONE);
            }

            if(count<8)
            {
                view.findViewById(R.id.dev4).setVisibility(View.GONE);
                view.findViewById(R.id.rel4).setVisibility(View.GONE);
            }

            Resources res = getContext().getResources();
            // Each included info item is written to the view named cardText plus its index plus
            // one. Index 0 maps to "cardText1". The index comes from indexOf, so duplicate entries
            // all resolve to the first index and write the same field.
            for (CardDataManager.RunnerInfo info : manager.getIncludesItems())
            {
                int index = manager.getIncludesItems().indexOf(info);
                int Id = res.getIdentifier(String.format("cardText%d", (index + 1)), "id", context.getPackageName());
                TextView textField = (TextView)view.findViewById(Id);

                textField.setText(manager.getTextForInfo(info, runner));

            }
            number = String.format("<b>%s</b>", runner.getNumber());
        }
        else
        {
            // In non-portrait layouts the long press is consumed and does nothing, so no options
            // menu appears.
            longClick = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    return true;
                }
            };

            // For example, number "5" with draw "3" gives "<b>5</b><small>(3)</small>". An empty
            // or null draw leaves just the bold number.
            number = String.format("<b>%s</b>", runner.getNumber());
            if (runner.getDraw() != null && runner.getDraw().length() > 0)
            {
                number += String.format("<small>(%s)</small>", runner.getDraw());
            }

            TextView formLabel = (TextView) view.findViewById(R.id.formLabel);
            if (runner.getForm() != null && runner.getForm().length() > 0)
            {
                formLabel.setText(Html.fromHtml(runner.getForm()));
            }
            else
            {
                // This branch runs only when not in portrait. A landscape row with no form stays
                // blank, while any other orientation shows the unraced text.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    formLabel.setText("");
                }
                else
                {
                    formLabel.setText(context.getString(R.string.unraced));
                }
            }

            TextView wgtLabel = (TextView) view.findViewById(R.id.wgtLabel);
            if (runner.getWeight() != null && runner.getWeight().length() > 0)
            {
                // A '|' in the weight becomes '-', so "9|7" shows as "9-7". A missing weight
                // leaves the label text untouched.
                wgtLabel.setText(runner.getWeight().replace("|", "-"));
            }

            TextView trainLabel = (TextView) view.findViewById(R.id.trainerLabel);
            if (runner.getTrainer() != null && runner.getTrainer().length() > 0)
            {
                trainLabel.setText(Html.fromHtml(runner.getTrainer()));
            }
            else
            {
                trainLabel.setText("");
            }

            TextView jockLabel = (TextView) view.findViewById(R.id.jockeyLabel);

            if (runner.getJockey() != null && runner.getJockey().length() > 0)
            {
                jockLabel.setText(Html.fromHtml(runner.getJockey()));
            }
            else
            {
                jockLabel.setText("");
            }

            TextView rprLabel = (TextView) view.findViewById(R.id.rprLabel);
            rprLabel.setText(Html.fromHtml(runner.getRpr()));

            View startDev = view.findViewById(R.id.startDiveder);
            View endDev = view.findViewById(R.id.endDiveder);
            View middleDev = view.findViewById(R.id.listDevider);

            // The first row shows the start and middle dividers. The last row shows only the end
            // divider. Every other row shows only the middle one. A list with one row matches the
            // first case.
            if (getPosition(item) == 0)
            {
                startDev.setVisibility(View.VISIBLE);
                endDev.setVisibility(View.GONE);
                middleDev.setVisibility(View.VISIBLE);
            }
            else if (getPosition(item) == getCount() - 1)
            {
                startDev.setVisibility(View.GONE);
                endDev.setVisibility(View.VISIBLE);
                middleDev.setVisibility(View.GONE);
            }
            else
            {
                startDev.setVisibility(View.GONE);
                endDev.setVisibility(View.GONE);
                middleDev.setVisibility(View.VISIBLE);
            }
        }
        // The name label is set only when the name is non-null. The betting key below is still
        // derived from the name either way.
        if (runner.getName() != null)
        {
            TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);
            nameLabel.setText(Html.fromHtml(runner.getName()));
        }

        TextView numberlabel = (TextView) view.findViewById(R.id.numderLabel);
        numberlabel.setText(Html.fromHtml(number));

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        mainLayout.setOnLongClickListener(longClick);

        LinearLayout openHorseButton = (LinearLayout) view.findViewById(R.id.openHorseDetailButton);
        openHorseButton.setOnLongClickListener(longClick);

        // The horse-detail manager state is set before the activity starts. The index is this
        // runner's position in the current race's runner list, or -1 if the runner is not in it.
        final View.OnClickListener goListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                HorseDetailDataManager.getInstance().setCurrentHorseId(runner.getId());
                CardsDetailedRace race = manager.getCurrentRace();
                HorseDetailDataManager.getInstance().setCurrentHorseIndex(race.getRunnerArrayList().indexOf(runner)) ;
                HorseDetailDataManager.getInstance().setFromSearch(false);

                manager.setChoisenTabHorse(CardDataManager.ChoisenTab.Card);
                getContext().startActivity(new Intent(getContext(), HorseDetailActivity.class));
            }
        };
        openHorseButton.setOnClickListener(goListener);

		//Button
		Button but = (Button) view.findViewById(R.id.rpPriceButton);
        LinearLayout priceButtonLayout = (LinearLayout) view.findViewById(R.id.rpPriceLayout);

        // The key is derived from the runner name and used to look up the runner's betting object,
        // both now and again when the button is clicked.
        final String horseId =  GlobalUtil.getHorseUniqueIdromName(runner.getName());

        BettingInfo currentBetObj = manager.getBettingObject(horseId);

        TextView gurented = (TextView)view.findViewById(R.id.guarented);

        // Three cases. With a betting object for this horse, the price is shown. With betting data
        // but none for this horse, a disabled dash is shown. With no betting data at all, the
        // whole price area is hidden.
        if (currentBetObj != null)
		{
            if (priceButtonLayout != null)
            {
                priceButtonLayout.setVisibility(View.VISIBLE);
            }
            if (gurented != null)
            {
                gurented.setVisibility(View.VISIBLE);
            }
            but.setVisibility(View.VISIBLE);
			// A suspended selection shows a disabled dash instead of a price.
			if (currentBetObj.isSuspend())
			{
				but.setText(Html.fromHtml("&mdash;"));
				but.setEnabled(false);
			}
			else
			{
				// A fraction equal to the SP text is shown as-is whatever the odds setting.
				// Otherwise the fractional or decimal price is chosen by the setting. A non-runner
				// or an empty fraction gives an empty, disabled button.
				if (!currentBetObj.isNoRunner() && !currentBetObj.getFraction().equals(""))
				{
                    String butText = "";
                    if (currentBetObj.getFraction().equals(getContext().getString(R.string.spText)))
                    {
                        butText = currentBetObj.getFraction();
                    }
                    else
                    {
                        if (manager.isFractionalOdds())
                        {
                            butText = currentBetObj.getFraction();
                        }
                        else
                        {
                            butText = currentBetObj.getDecimal();
                        }
                    }


					but.setText(butText);
				}
				else
				{
					but.setText("");
					but.setEnabled(false);
				}
			}
		}
		else if (manager.getBettingInfo() != null && manager.getBettingInfo().size() > 0)
		{
            if (priceButtonLayout != null)
            {
                priceButtonLayout.setVisibility(View.VISIBLE);
            }
			but.setVisibility(View.VISIBLE);
            but.setText(Html.fromHtml("&mdash;"));
			but.setEnabled(false);
		}
		else
		{
            if (priceButtonLayout != null)
            {
                priceButtonLayout.setVisibility(View.GONE);
            }
            if (gurented != null)
            {
                gurented.setVisibility(View.GONE);
            }
            but.setVisibility(View.GONE);
		}

		// The listener is attached in every case. It fetches the betting object again at click
		// time, so it uses current data and does nothing if the object is gone.
		but.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				BettingDataManager mnager = BettingDataManager.getInstance();
				// The stake is cleared and the bet-slip state is reset to a plain place bet before
				// BetSlipActivity starts.
				mnager.setStakeText("");
				
				BettingInfo obj = manager.getBettingObject(horseId);
				if (obj != null)
				{
					manager.setCurrentBettingInfo(obj);
					manager.setCurrentRunner(runner.getName());
					mnager.setPreviousPage(BettingDataManager.PreviousPage.Cards);
					mnager.setCurrentBetSlipPage(BettingDataManager.BetSlipPage.Place);
					mnager.setNeedValidateSel(true);
					mnager.setTakeSp(false);
					mnager.setEachWay(false);
					mnager.setFromPricewise(false);		
					getContext().startActivity(new Intent(getContext(),BetSlipActivity.class));
				}
			}
		});
	}

    /**
     * Finds the silk image view in a row container and has the base class unregister its web
     * image, if the row has one.
     */
    @Override
    public void removeImageView(View container)
    {
        View imView =  container.findViewById(R.id.imageView);
        if (imView != null)
        {
            super.removeWebImageView(imView);
        }
    }

    /**
     * Typed as CardDetailActivity so the dialogs can call refreshView and refreshBettingInfo on
     * it.
     */
    private CardDetailActivity context;

    public void showRunnerInfo()
    {
        // Starts RunnerInfoActivity with no extras.
        context.startActivity(new Intent(context, RunnerInfoActivity.class));
    }

    public void showSortRunners()
    {
        // Labels are built in enum order, so a dialog index equals a RunnerOrder ordinal, and the
        // preselected item is the current order's ordinal.
        int count = CardDataManager.RunnerOrder.values().length;
        CharSequence[] items = new CharSequence[count];

        for (int index = 0; index < count; index++)
        {
            items[index] = (CharSequence)manager.getMapOrderString().get(CardDataManager.RunnerOrder.values()[index]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.sortRunnersBy));
        builder.setSingleChoiceItems(items, manager.getRunnerOrder().ordinal(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // A re-sort is requested only when the chosen order differs from the current one.
                // Picking the current order sets needSort to false.
                if (!manager.getRunnerOrder().equals(CardDataManager.RunnerOrder.values()[item]))
                {
                    manager.setNeedSort(true);
                }
                else
                {
                    manager.setNeedSort(false);
                }
                manager.setRunnerOrder(CardDataManager.RunnerOrder.values()[item]);

                String PREFS_NAME = "RasingPostAppPrefs";
                SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                // The order is saved as its ordinal, so reordering the RunnerOrder constants would
                // change what saved values mean.
                editor.putInt("runnerOrder", manager.getRunnerOrder().ordinal());
                editor.commit();
                dialog.dismiss();
                // The list is sorted only after the choice is saved and the dialog dismissed, and
                // the rows are redrawn last.
                manager.sortList();
                context.refreshView();
            }
        });
        builder.show();
    }

    public void showOddsDisplay()
    {
        // Index 0 is fractional and index 1 is decimal. The preselected index follows the current
        // setting.
        CharSequence[] items = new CharSequence[2];

        items[0] = context.getString(R.string.fractionalOdds);
        items[1] = context.getString(R.string.decimalOdds);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.oddsDisplay));

        boolean fracodds = manager.isFractionalOdds();
        int selectedItem = 0;
        if (!fracodds)
        {
            selectedItem = 1;
        }
        builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // Choosing index 0 turns fractional odds on, and choosing index 1 turns them off.
                // The new value is then saved under the oddsDisplay key.
                manager.setFractionalOdds(item == 0);

                String PREFS_NAME = "RasingPostAppPrefs";
                SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("oddsDisplay", manager.isFractionalOdds());
                editor.commit();
                dialog.dismiss();
                // After saving and dismissing, the activity's refreshBettingInfo is called with -1
                // and null, not refreshView.
                context.refreshBettingInfo(-1, null);
            }
        });
        builder.show();
    }
}
