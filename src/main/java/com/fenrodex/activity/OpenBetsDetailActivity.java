/*
 * Shows the bet chosen on the list screen. initHeader reads the selected bet from
 * BettingDataManager and picks the single layout for type "SGL", an exact case-sensitive match
 * unlike the list's test, or the multiple layout otherwise. It then calls initViews, which
 * branches on contentView and so must run after the layout is set. The selected bet must be stored
 * before this activity starts.
 */
package com.fenrodex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.OpenBet;
import com.fenrodex.bo.OpenBetSelection;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;

import java.util.List;

public class OpenBetsDetailActivity extends BaseActivity {

	BettingDataManager manager = BettingDataManager.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initHeader();

	}

	@Override
	public void handleEvent(DataEvent event) {
	}

	/**
	 * Replaces the content with the loading screen and starts its animation.
	 */
	protected void showLoadingView() {
		setContentView(R.layout.loading_screen);
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		loading.setVisibility(View.VISIBLE);
		ImageManager.showLoading(loading);
	}

	protected void initHeader() {
		// The custom title must be requested before setContentView and set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		BettingDataManager manager = BettingDataManager.getInstance();
		OpenBet bet = manager.getSelectedBet();

		if (bet.getBetType().equals("SGL")) {
			setContentView(R.layout.open_bets_details);
		} else {
			setContentView(R.layout.open_bets_multiple_details);
		}

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.open_bets_detail_header);

		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.betDetails));

		initViews();
	}

	public void initViews() {

		BettingDataManager manager = BettingDataManager.getInstance();
		OpenBet bet = manager.getSelectedBet();

		// Every layout except the single-bet one takes this branch. It fills receipt, stakes, type
		// and modifier, then adds one table row and separator per selection.
		if (contentView != R.layout.open_bets_details) {
			
			TextView receiptIdView = (TextView) findViewById(R.id.receiptID);
			receiptIdView.setText(bet.getReceiptId());

			TextView unitStakeView = (TextView) findViewById(R.id.unitStacke);
			unitStakeView.setText(String.format("%s %s", GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), bet.getUnitStake()));
			
			TextView betTypeView = (TextView) findViewById(R.id.betType);
			betTypeView.setText(bet.getBetType());

			TextView winOrEachWayView = (TextView) findViewById(R.id.winOrEachWay);
			winOrEachWayView.setText(bet.getBetModifier().equalsIgnoreCase("W") ? getString(R.string.winText) : getString(R.string.eachWayText));

			List<OpenBetSelection> selections = bet.getSelections();
			TableLayout selectionsLayout = (TableLayout) findViewById(R.id.selections);

			// selections must be non-null here, since the loop dereferences it.
			for (OpenBetSelection selection : selections) {
				View selectionView = View.inflate(this, R.layout.open_bets_multiple_item, null);

				TextView horseNameView = (TextView) selectionView.findViewById(R.id.horseName);
				horseNameView.setText(selection.getSelectionDesc());

				TextView eventDescView = (TextView) selectionView.findViewById(R.id.horseDescrText);
				eventDescView.setText(selection.getEventDesc());

				eventDescView = (TextView) selectionView.findViewById(R.id.horseDescrText);
				eventDescView.setText(selection.getEventDesc());

				TextView fractionalView = (TextView) selectionView.findViewById(R.id.fractionalText);
				
				// A denominator of "0" shows the SP text; otherwise the row always shows num/den,
				// whatever the fractional-odds preference.
				if (selection.getPriceDen().equals("0")) {
					fractionalView.setText(getString(R.string.spText));
				}
				else {
					fractionalView.setText(String.format("%s/%s", selection.getPriceNum(), selection.getPriceDen()));
				}

				View separator = View.inflate(this, R.layout.separator, null);

				selectionsLayout.addView(selectionView);
				selectionsLayout.addView(separator);

			}

			TextView totalStakeView = (TextView) findViewById(R.id.totalStake);
			totalStakeView.setText(String.format("%s %s", GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), bet.getTotalStake()));

			TextView estimatedReturnsView = (TextView) findViewById(R.id.estimatedReturns);
			
			// Returns matching any of the three resource strings, ignoring case, are shown as not
			// available; any other value gets the currency symbol in front.
			if (bet.getEstimatedReturns().equalsIgnoreCase(getString(R.string.nan)) || bet.getEstimatedReturns().equalsIgnoreCase(getString(R.string.notAvailable)) || bet.getEstimatedReturns().equalsIgnoreCase(getString(R.string.zeroDotZero))) {
				estimatedReturnsView.setText(getString(R.string.notAvailable));
			}
			else {
				estimatedReturnsView.setText(String.format("%s %s", GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), bet.getEstimatedReturns()));
			}
			
			
			TextView betPlacedView = (TextView) findViewById(R.id.betPlaced);
			// The placed date is shown as received, without the reformatting the list applies.
			betPlacedView.setText(bet.getBetDateTime());

		} else {
			// The single layout reads only the first selection, so the list must hold at least
			// one.
			OpenBetSelection selection = bet.getSelections().get(0);
			
			TextView receiptIdView = (TextView) findViewById(R.id.receiptID);
			receiptIdView.setText(bet.getReceiptId());

			TextView unitStakeView = (TextView) findViewById(R.id.unitStacke);
			unitStakeView.setText(String.format("%s %s", GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), bet.getUnitStake()));

			TextView winOrEachWayView = (TextView) findViewById(R.id.winOrEachWay);
			winOrEachWayView.setText(bet.getBetModifier().equalsIgnoreCase("W") ? getString(R.string.winText) : getString(R.string.eachWayText));

			TextView priceView = (TextView) findViewById(R.id.price);
			
			// The same price rule as the list's single-bet rows: SP, then num/den when fractional
			// or when the decimal is "0.0", else the decimal.
			if (selection.getPriceDen().equals("0")) {
				priceView.setText(getString(R.string.spText));
			}
			else if (CardDataManager.getInstance().isFractionalOdds())
			{
				priceView.setText(String.format("%s/%s", selection.getPriceNum(), selection.getPriceDen()));
			}
			else if ("0.0".equals(selection.getPriceDec()))
			{
				priceView.setText(String.format("%s/%s", selection.getPriceNum(), selection.getPriceDen()));
			}
			else
			{
				priceView.setText(selection.getPriceDec());
			}
			
			TextView selectionDescView = (TextView) findViewById(R.id.selection);
			selectionDescView.setText(selection.getSelectionDesc());
			
			TextView raceView = (TextView) findViewById(R.id.race);
			raceView.setText(selection.getEventDesc());

			TextView totalStakeView = (TextView) findViewById(R.id.totalStake);
			totalStakeView.setText(String.format("%s %s", GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), bet.getTotalStake()));

			TextView estimatedReturnsView = (TextView) findViewById(R.id.estimatedReturns);
			
			if (bet.getEstimatedReturns().equalsIgnoreCase(getString(R.string.nan)) || bet.getEstimatedReturns().equalsIgnoreCase(getString(R.string.notAvailable)) || bet.getEstimatedReturns().equalsIgnoreCase(getString(R.string.zeroDotZero))) {
				estimatedReturnsView.setText(getString(R.string.notAvailable));
			}
			else {
				estimatedReturnsView.setText(String.format("%s %s", GlobalUtil.getCurrencySymbol(manager.getUserCurrency()), bet.getEstimatedReturns()));
			}
			
			
			TextView betPlacedView = (TextView) findViewById(R.id.betPlaced);
			betPlacedView.setText(bet.getBetDateTime());

		}

	}

	@Override
	public void invalidate() {
	}

	@Override
	protected final void onResume() {
		super.onResume();
		
	}
}
