/*
 * Builds each row of the race card tips tab from a Runner, showing its name, number, draw, silk,
 * tip count and a price button. BaseModelAdapter inflates the row through createView and fills it
 * through initView. initView wires a long press to an options dialog that leads to
 * showOddsDisplay, a tap on the horse area to HorseDetailActivity, and the price button to
 * BetSlipActivity. State passes through singletons: CardDataManager supplies the current race, the
 * betting objects and the odds format, and the horse-detail and betting managers are primed before
 * each activity starts. The hosting activity must be a CardDetailActivity, because the constructor
 * casts to it and showOddsDisplay calls its refreshBettingInfo.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;
import com.fenrodex.data.BigRacesDataManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardDataManager.ChoisenTab;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.HorseDetailDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.data.betting.BettingDataManager.BetSlipPage;
import com.fenrodex.data.betting.BettingDataManager.PreviousPage;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.view.WebImageView;

import java.util.List;

/**
 * Card details tips tab list adapter.
 *
 */
public class CardDetailsTipsAdapter extends BaseModelAdapter implements IWebViewAdapter{
	
	private CardDataManager manager = CardDataManager.getInstance();
	ContextHolder holder = ContextHolder.getInstance(); 
	/**
	 * Hosting activity, used for dialogs, strings, shared preferences and the betting refresh
	 * after the odds format changes.
	 */
	private CardDetailActivity context;
	
	public CardDetailsTipsAdapter(Activity activity, int textViewResourceId, List<IRPBOObject> items) {
		super(activity, textViewResourceId, items);
		
		// Throws ClassCastException if any other activity type is passed in.
		context = (CardDetailActivity) activity;
	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = null;
		view = View.inflate(getContext(), R.layout.card_detail_tips_item, null);
		return view;
	}

	@Override
	protected final void initView(View view, IRPBOObject model) {
		final Runner runner = (Runner)model;
		// Create context menu
		OnLongClickListener longClickListener = new OnLongClickListener() {

	        // One listener serves the row, the horse area and the price button, and offers a
	        // single odds-display option; returning true consumes the long press so no click
	        // follows it.
	        public boolean onLongClick(View v) {
				CharSequence[] items = {context.getString(R.string.oddsDisplay)};        
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.cardOptions));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	showOddsDisplay();
				    }
				});
				builder.show();			   	
		    	
	            return true;
	        }
	    };
		LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
		mainLayout.setOnLongClickListener(longClickListener);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.openHorseDetailButton);
		linearLayout.setOnLongClickListener(longClickListener);
		linearLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Sets the horse id, then scans the current race's runners for the same id to
				// record its index; if no runner matches, the index is left as it was.
				HorseDetailDataManager.getInstance().setCurrentHorseId(runner.getId());
				CardsDetailedRace race = manager.getCurrentRace();
				List<IRPBOObject> raceRunners = race.getRunnerArrayList();
				int arraySize = raceRunners.size();
				for (int i = 0; i < arraySize; i++) {
					if (((Runner) raceRunners.get(i)).getId().equals(runner.getId())) {
						HorseDetailDataManager.getInstance().setCurrentHorseIndex(i);
						break;
					}
				}
				HorseDetailDataManager.getInstance().setFromSearch(false);
				manager.setChoisenTabHorse(ChoisenTab.Tips);
				
				getContext().startActivity(new Intent(getContext(), HorseDetailActivity.class));
			}
		});
		// Names may carry HTML entities; a null name leaves the label as inflated.
		if (runner.getName() != null) {
			TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);
			nameLabel.setText(Html.fromHtml(runner.getName()));
		}
		TextView numberlabel = (TextView) view.findViewById(R.id.numderLabel);
		numberlabel.setText(runner.getNumber());
		TextView drawLabel = (TextView) view.findViewById(R.id.drawLabel);
		drawLabel.setText(runner.getDraw());
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		
		// The race whose local storage is checked comes from the big-races manager or the
		// card-list manager, depending on where the card was opened from.
		String selectedId = "";
		if (manager.isFromBigRaces())
			selectedId = BigRacesDataManager.getInstance().getSelectedBigRaceId();
		else
			selectedId = CardListDataManager.getInstance().getSelectedRaceId();
		// The silk is fetched over the network only when online and the race is not stored
		// locally; offline, or for a downloaded race, it is read from the Runner table by runner
		// id.
		if (holder.isOnlineMode() && !SQLDataManager.getInstance().isRacePresent(selectedId)) {
			String url = runner.getSilk();
			if (url != null) {
				imageView.setTag(R.id.tagImageURL, url);
				WebImageView viv = new WebImageView(imageView);
				addWebImageView(viv);
				ImageManager.getInstance().setImage(url, viv);
			}
		}else{
			SQLiteDatabase database = SQLDataManager.getInstance().getDataBase();
			String[] args = new String[] { runner.getId() };
			byte[] silk = null;
			String[] projection = new String[] {"silk"};
			Cursor cursor = database.query("Runner", projection, "id = ?", args, null, null, null);
			
			// Uses the first matching row, and decodes the silk blob into a bitmap only when it is
			// non-null.
			if (cursor != null && cursor.getCount()>0) { // if cursor is not null we will find data 
				cursor.moveToFirst();
				silk = cursor.getBlob(cursor.getColumnIndex("silk"));
				if(silk!=null){
					Bitmap bmp = BitmapFactory.decodeByteArray(silk, 0, silk.length);
					imageView.setImageBitmap(bmp);
				}
			} 
			cursor.close();
		}
		TextView textV = (TextView) view.findViewById(R.id.tipsText);
		// Only a count of exactly "1" gets the singular label; any other value, including null,
		// gets the plural.
		if ("1".equals(runner.getTipsQuantity())) {
			textV.setText(getContext().getString(R.string.tip));
 		} else {
 			textV.setText(getContext().getString(R.string.tips));
		}
		TextView textV1 = (TextView) view.findViewById(R.id.tipsValue);
		textV1.setText(runner.getTipsQuantity());
		
		Button but = (Button) view.findViewById(R.id.rpPriceButton);
		LinearLayout priceLayout = (LinearLayout)view.findViewById(R.id.rpPriceLayout);
		// Betting objects are keyed by an id derived from the runner's name, not by the runner id.
		final String horseId = GlobalUtil.getHorseUniqueIdromName(runner.getName());
		final BettingInfo currentBetObj = manager.getBettingObject(horseId);
		TextView textView = (TextView) view.findViewById(R.id.guarented);
		
		// With a betting object the price area is shown: a disabled dash when suspended, the odds
		// when the runner is running and has a non-empty fraction, otherwise a blank disabled
		// button.
		if (currentBetObj != null) { 
			priceLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			but.setVisibility(View.VISIBLE);
			
			if (currentBetObj.isSuspend()) { // if suspended
				but.setText(Html.fromHtml("&mdash;"));
				but.setEnabled(false);
			} else if (!currentBetObj.isNoRunner() && !currentBetObj.getFraction().equals("")) { // if non-runner show blank, else show odds.
				String butText="";
				// A starting-price value is shown as it is; real odds follow the user's fractional
				// or decimal choice.
				if(currentBetObj.getFraction().equals(getContext().getString(R.string.spText))) {
					butText = currentBetObj.getFraction();
				} else {
					if (manager.isFractionalOdds()) {
						butText = currentBetObj.getFraction();
					} else {
						butText = currentBetObj.getDecimal();
					}
				}
				but.setText(butText);
			} else{
				but.setText("");
				but.setEnabled(false);
			}
		} else{
			// No object for this horse while the race has other betting info gives a disabled
			// dash; no betting info at all hides the whole price area.
			if(manager.getBettingInfo()!=null && manager.getBettingInfo().size()>0) {
				priceLayout.setVisibility(View.VISIBLE);
				but.setText(Html.fromHtml("&mdash;"));
				but.setVisibility(View.VISIBLE);
				but.setEnabled(false);
			} else {
				priceLayout.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				but.setVisibility(View.GONE);
			}
		}
		
		// The betting object is fetched again at click time, so a price updated after binding is
		// used; if none exists the click does nothing apart from clearing the stake text.
		but.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				BettingDataManager betManager = BettingDataManager.getInstance();
				betManager.setStakeText("");
				BettingInfo betObj = manager.getBettingObject(horseId);
				if (betObj != null) {
					manager.setCurrentBettingInfo(betObj);
					manager.setCurrentRunner(runner.getName());
					// Primes the bet slip for a plain single: the Place page, return to Cards,
					// selection validation on, and starting price, each-way and pricewise off.
					betManager.setCurrentBetSlipPage(BetSlipPage.Place);
					betManager.setPreviousPage(PreviousPage.Cards);
					betManager.setNeedValidateSel(true);
					betManager.setTakeSp(false);
					betManager.setEachWay(false);
					betManager.setFromPricewise(false);
					getContext().startActivity(new Intent(getContext(), BetSlipActivity.class));
				}				
			}
		});
		but.setOnLongClickListener(longClickListener);
		// The first row gets a 1dp border separator inserted at its top, and every row but the
		// last gets a plain separator appended at its bottom.
		if (getPosition(model) == 0) {
			View separator = View.inflate(getContext(), R.layout.separator_border, null);
			separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, GlobalUtil.convertDpiToPixels(getContext(), 1)));
			mainLayout.addView(separator, 0);
		}
		
		if (getPosition(model) != getCount() - 1) {
			View separator = View.inflate(getContext(), R.layout.separator, null);
			separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			mainLayout.addView(separator);
		}
	}
	

	/**
	 * Releases the row's silk image view from the web-image tracking in the base adapter, if the
	 * row has one.
	 */
	public void removeImageView(View view) {
		View child = view.findViewById(R.id.imageView);
		if (child != null) {
			super.removeWebImageView(child);
		}
	}

	/**
	 * Single-choice dialog in which index 0 means fractional and 1 means decimal, preselected from
	 * the current setting.
	 */
	public void showOddsDisplay() {
		CharSequence[] items = {context.getString(R.string.fractionalOdds), context.getString(R.string.decimalOdds)};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.oddsDisplay));
		boolean frOdds = manager.isFractionalOdds();
		builder.setSingleChoiceItems(items, frOdds? 0 : 1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Updates the manager, persists the choice under "oddsDisplay", dismisses the
		    	// dialog and asks the activity to refresh betting info so the price buttons are
		    	// rebound in the new format.
		    	boolean currentFractionalOdds = which == 0;
		    	manager.setFractionalOdds(currentFractionalOdds);
		    	String prefName = "RasingPostAppPrefs";
				SharedPreferences settings = context.getSharedPreferences(prefName, 0); // open shared preferences file
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("oddsDisplay", manager.isFractionalOdds()); // fractional odds
				editor.commit();
				dialog.dismiss(); 
				context.refreshBettingInfo(-1, null);
		    }
		});
		builder.show();	
	}
}
