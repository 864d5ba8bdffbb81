/*
 * Shows the detail page for one runner of a race result and lets the user step to the previous or
 * next runner, wrapping around at either end. Navigation state lives in the
 * HorseDetailResultDataManager singleton: the current index, the current and previous horse id,
 * and the from-search flag. The runner list and its count come from the first object held by
 * ResultDetailsDataManager. onCreate puts up a loading screen and the custom title bar. onResume
 * calls load, which either redraws from cached details or registers for GET_HORSE_DETAIL_DATA and
 * starts a fetch; when that event arrives, handleEvent swaps in the detail layout and initViews
 * rebuilds every row.
 */
package com.fenrodex.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.bo.HorseDetails;
import com.fenrodex.bo.HorseDetailsRecord;
import com.fenrodex.bo.HorseDetailsResult;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ResultDetails;
import com.fenrodex.bo.ResultDetailsRunner;
import com.fenrodex.data.HorseDetailResultDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.ResultDetailsDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.view.WebImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ResultHorseDetailActivity extends BaseActivity {
	/**
	 * Shared singleton, so the selected index and ids written here are still there when the
	 * activity is resumed or recreated.
	 */
	HorseDetailResultDataManager manager = HorseDetailResultDataManager.getInstance();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why it comes before
        // showLoadingView; setFeatureInt then installs the header layout whose title and buttons
        // initHeader looks up.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        showLoadingView();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.horse_detail_header);
        initHeader();
    }

    @Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
		// Only events of the type this activity registered for with addConsumer(this, DataEvent.GET_HORSE_DETAIL_DATA) rebuild
		// the screen.
		if (event.getType() == DataEvent.GET_HORSE_DETAIL_DATA) {
			// The loading image exists only while the loading screen is the content view; if it is
			// not found, the detail layout is already showing and only its rows are rebuilt.
			ImageView imageView = (ImageView)findViewById(R.id.loading_image);
			if (imageView != null) {
				imageView.setVisibility(View.INVISIBLE);
				imageView.clearAnimation();
				setContentView(R.layout.horse_detail);
			}
			initViews();
		}
	}
	
	/**
	 * Replaces the whole content with the loading screen and starts the animation on its image;
	 * every path that fetches new data calls this first, and hideLoading or loseConnection stop
	 * the animation again.
	 */
	protected void showLoadingView() {
        setContentView(R.layout.loading_screen);
		ImageView imageView = (ImageView)findViewById(R.id.loading_image);
        imageView.setVisibility(View.VISIBLE);
        ImageManager.showLoading(imageView);
	}
    
    protected void initHeader() {
    	TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
    	// The zero-based index is shown one-based against the runner count, so index 2 out of 8
    	// runners reads "3 of 8". Unlike the button handlers and initViews, this sets the title
    	// even when the details were opened from search.
    	String titleStr = String.format("%s of %s", manager.getCurrentHorseIndex() + 1, ((ResultDetails)ResultDetailsDataManager.getInstance().getObjectsList().get(0)).getResultDetailsRunners().size());
		titleLabel.setText(titleStr);
    	
    	Button previousButton = (Button)findViewById(R.id.turnUpButton);
    	previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(ResultHorseDetailActivity.this, "turn_up", "");
				List<IRPBOObject> runners = ((ResultDetails)ResultDetailsDataManager.getInstance().getObjectsList().get(0)).getResultDetailsRunners();
				// Stepping back from the first runner wraps to the last: with 6 runners, index 0
				// becomes 5 and the title reads "6 of 6".
				if (manager.getCurrentHorseIndex() == 0) {
					manager.setCurrentHorseIndex(runners.size() - 1);
				} else {
					manager.setCurrentHorseIndex(manager.getCurrentHorseIndex() - 1);
				}
				// The order is: unregister, store the new runner's id as both current and
				// previous, clear cached details, show the loading screen, re-register and load.
				// Because the two ids now match, a later onResume reuses these details instead of
				// fetching again.
				manager.removeConsumer(ResultHorseDetailActivity.this);
				ResultDetailsRunner runner = (ResultDetailsRunner)runners.get(manager.getCurrentHorseIndex());
				manager.setCurrentHorseId(runner.getId());
				manager.setPreviousHorseId(runner.getId());
				manager.invalidateDataObjects();
				// When opened from search, the title text is left unchanged.
				if(!manager.isFromSearch()){
					TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
					String tempStr = String.format("%s of %s", manager.getCurrentHorseIndex() + 1, ((ResultDetails)ResultDetailsDataManager.getInstance().getObjectsList().get(0)).getResultDetailsRunners().size());
					titleLabel.setText(tempStr);
				}
				showLoadingView();
				manager.addConsumer(ResultHorseDetailActivity.this, DataEvent.GET_HORSE_DETAIL_DATA);
				manager.loadData();
			}
		});
    	
    	Button nextButton = (Button)findViewById(R.id.turnDownButton);
    	nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(ResultHorseDetailActivity.this, "turn_down", "");
				List<IRPBOObject> runners = ((ResultDetails)ResultDetailsDataManager.getInstance().getObjectsList().get(0)).getResultDetailsRunners();
				// Stepping forward from the last runner wraps to the first: with 6 runners, index
				// 5 becomes 0 and the title reads "1 of 6". The rest of the handler follows the
				// same steps as the previous-button handler.
				if (manager.getCurrentHorseIndex() == runners.size() - 1) {
					manager.setCurrentHorseIndex(0);
				} else {
					manager.setCurrentHorseIndex(manager.getCurrentHorseIndex() + 1);
				}
				manager.removeConsumer(ResultHorseDetailActivity.this);
				ResultDetailsRunner runner = (ResultDetailsRunner)runners.get(manager.getCurrentHorseIndex());
				manager.setCurrentHorseId(runner.getId());
				manager.setPreviousHorseId(runner.getId());
				manager.invalidateDataObjects();
				if(!manager.isFromSearch()){
					TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
					String tempStr = String.format("%s of %s", manager.getCurrentHorseIndex() + 1, ((ResultDetails)ResultDetailsDataManager.getInstance().getObjectsList().get(0)).getResultDetailsRunners().size());
					titleLabel.setText(tempStr);
				}
				showLoadingView();
				manager.addConsumer(ResultHorseDetailActivity.this, DataEvent.GET_HORSE_DETAIL_DATA);
				manager.loadData();
			}
		});
    }
	
	/**
	 * Reads only the first HorseDetails object from the manager and fills the horse_detail layout.
	 * It needs that layout to be the content view and the manager to hold data, since every view
	 * here is looked up in that layout.
	 */
	public void initViews() {
		HorseDetails horseDetails = (HorseDetails)manager.getObjectsList().get(0);
		if(!manager.isFromSearch()){
			TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
			String tempStr = String.format("%s of %s", manager.getCurrentHorseIndex() + 1, ((ResultDetails)ResultDetailsDataManager.getInstance().getObjectsList().get(0)).getResultDetailsRunners().size());
			titleLabel.setText(tempStr);
		}
		TextView headerLabel = (TextView)findViewById(R.id.headerLabel);
		String tempStr;
		if (horseDetails.getHorseName() != null) {
			tempStr = horseDetails.getHorseName();
		} else {
			// With no name, the header falls back to "0". A country is appended in parentheses, so
			// name X with country Y gives "X (Y)".
			tempStr = "0";
		}
		if (horseDetails.getHorseCountry() != null) {
			tempStr += String.format(" (%s)", horseDetails.getHorseCountry());
		}
		headerLabel.setText(tempStr);
		
		ImageView imageView = (ImageView)findViewById(R.id.imageView);
		String url = horseDetails.getSilk();
		if (url != null) {
			// The URL is stored on the view under R.id.tagImageURL before loading is handed to
			// ImageManager through a WebImageView wrapper; with no silk URL, the image keeps
			// whatever the layout gives it.
			imageView.setTag(R.id.tagImageURL, url);
			WebImageView webImageView = new WebImageView(imageView);
			ImageManager.getInstance().setImage(url, webImageView);
		}
		
		LinearLayout mainTable = (LinearLayout)findViewById(R.id.mainTable);
		// Clears earlier rows so that calling this again, from handleEvent or from load, does not
		// stack a second copy of the table.
		mainTable.removeAllViewsInLayout();
		
		// Each fixed row is a full-width, one-pixel separator followed by a title/value item
		// inflated from horse_detail_main_table_item.
		View separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		mainTable.addView(separator);
		
		View mainTableItem = View.inflate(this, R.layout.horse_detail_main_table_item, null);
		mainTableItem.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		TextView titleLabel = (TextView)mainTableItem.findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.pedigree));
		TextView valueLabel = (TextView)mainTableItem.findViewById(R.id.valueLabel);
		// Pattern with two-digit day, abbreviated month name in the default locale and two-digit
		// year, with no separators; the date stays empty when the birth date is null.
		DateFormat dateFormat = new SimpleDateFormat("ddMMMyy");
		String dateStr = "";
		if (horseDetails.getHorseBirthDate() != null) {
			dateStr = dateFormat.format(horseDetails.getHorseBirthDate());
		}
		// Null fields become empty strings, so the brackets always appear; with everything missing
		// the value is " (  )".
		tempStr = String.format("%s (%s %s %s)", 
				horseDetails.getHorseAge() != null ? horseDetails.getHorseAge() : "",
				dateStr,
				horseDetails.getHorseColour() != null ? horseDetails.getHorseColour() : "",
				horseDetails.getHorseSex() != null ? horseDetails.getHorseSex() : ""
				);
		valueLabel.setText(tempStr);
		mainTable.addView(mainTableItem);
		
		separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		mainTable.addView(separator);
		
		mainTableItem = View.inflate(this, R.layout.horse_detail_main_table_item, null);
		titleLabel = (TextView)mainTableItem.findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.sire));
		
		// The value is built as name, then " (country)", then " " plus the average, each part
		// added only when present; with no name, the string starts with the country part.
		if (horseDetails.getHorseSirName() != null) {
			tempStr = horseDetails.getHorseSirName();
		} else tempStr = "";
		if (horseDetails.getHorseSirCountry() != null) {
			tempStr += String.format(" (%s)", horseDetails.getHorseSirCountry());
		}
		if (horseDetails.getHorseSirAvg() != null) {
			tempStr += String.format(" %s", horseDetails.getHorseSirAvg());
		}
		valueLabel = (TextView)mainTableItem.findViewById(R.id.valueLabel);
		valueLabel.setText(tempStr);
		mainTable.addView(mainTableItem);
		
		separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		mainTable.addView(separator);
		
		mainTableItem = View.inflate(this, R.layout.horse_detail_main_table_item, null);
		titleLabel = (TextView)mainTableItem.findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.dam));
		
		// Same name, country and average pattern as the sire row, applied to the dam fields.
		if (horseDetails.getHorseDamName() != null) {
			tempStr = horseDetails.getHorseDamName();
		} else tempStr = "";
		if (horseDetails.getHorseDamCountry() != null) {
			tempStr += String.format(" (%s)", horseDetails.getHorseDamCountry());
		}
		if (horseDetails.getHorseDamAvg() != null) {
			tempStr += String.format(" %s", horseDetails.getHorseDamAvg());
		}
		valueLabel = (TextView)mainTableItem.findViewById(R.id.valueLabel);
		valueLabel.setText(tempStr);
		mainTable.addView(mainTableItem);
		
		separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		mainTable.addView(separator);
		
		mainTableItem = View.inflate(this, R.layout.horse_detail_main_table_item, null);
		titleLabel = (TextView)mainTableItem.findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.damsire));
		
		// Same pattern again, using the DamSir fields.
		if (horseDetails.getDamSirName() != null) {
			tempStr = horseDetails.getDamSirName();
		} else tempStr = "";
		if (horseDetails.getDamSirCountry() != null) {
			tempStr += String.format(" (%s)", horseDetails.getDamSirCountry());
		}
		if (horseDetails.getDamSirAvg() != null) {
			tempStr += String.format(" %s", horseDetails.getDamSirAvg());
		}
		valueLabel = (TextView)mainTableItem.findViewById(R.id.valueLabel);
		valueLabel.setText(tempStr);
		mainTable.addView(mainTableItem);
		
		separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		mainTable.addView(separator);
		
		mainTableItem = View.inflate(this, R.layout.horse_detail_main_table_item, null);
		titleLabel = (TextView)mainTableItem.findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.siresire));
		
		// Same pattern again, using the SireSir fields.
		if (horseDetails.getSireSirName() != null) {
			tempStr = horseDetails.getSireSirName();
		} else tempStr = "";
		if (horseDetails.getSireSirCountry() != null) {
			tempStr += String.format(" (%s)", horseDetails.getSireSirCountry());
		}
		if (horseDetails.getSireSirAvg() != null) {
			tempStr += String.format(" %s", horseDetails.getSireSirAvg());
		}
		valueLabel = (TextView)mainTableItem.findViewById(R.id.valueLabel);
		valueLabel.setText(tempStr);
		mainTable.addView(mainTableItem);
		
		separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		mainTable.addView(separator);
		
		// The trainer, owner and breeder rows each show an empty value when the field is null.
		mainTableItem = View.inflate(this, R.layout.horse_detail_main_table_item, null);
		titleLabel = (TextView)mainTableItem.findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.trainerFull));
		valueLabel = (TextView)mainTableItem.findViewById(R.id.valueLabel);
		valueLabel.setText(horseDetails.getTrainer() != null ? horseDetails.getTrainer() : "");
		mainTable.addView(mainTableItem);
		
		separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		mainTable.addView(separator);
		
		mainTableItem = View.inflate(this, R.layout.horse_detail_main_table_item, null);
		titleLabel = (TextView)mainTableItem.findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.owner));
		valueLabel = (TextView)mainTableItem.findViewById(R.id.valueLabel);
		valueLabel.setText(horseDetails.getOwner() != null ? horseDetails.getOwner() : "");
		mainTable.addView(mainTableItem);
		
		separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		mainTable.addView(separator);
		
		mainTableItem = View.inflate(this, R.layout.horse_detail_main_table_item, null);
		titleLabel = (TextView)mainTableItem.findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.breeder));
		valueLabel = (TextView)mainTableItem.findViewById(R.id.valueLabel);
		valueLabel.setText(horseDetails.getBreeder() != null ? horseDetails.getBreeder() : "");
		mainTable.addView(mainTableItem);
		
		// The records header and rows are added only when at least one record exists.
		if (horseDetails.getHorseDetailRecords().size() > 0) {
			View recordsHeader = View.inflate(this, R.layout.horse_detail_records_header, null);
			recordsHeader.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			mainTable.addView(recordsHeader);
		
			for (IRPBOObject recordObj : horseDetails.getHorseDetailRecords()) {
				HorseDetailsRecord record = (HorseDetailsRecord)recordObj;
				// A separator goes before every record except the one at index 0, so separators
				// sit between records and not under the header.
				if (horseDetails.getHorseDetailRecords().indexOf(recordObj) != 0) {
					View separator1 = View.inflate(this, R.layout.separator, null);
					separator1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
					mainTable.addView(separator1);
				}
			
				View recordItem = View.inflate(this, R.layout.horse_detail_records_item, null);
				recordItem.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
				TextView typeLabel = (TextView)recordItem.findViewById(R.id.typeLabel);
				typeLabel.setText(record.getType());
			
				TextView winsLabel = (TextView)recordItem.findViewById(R.id.winsLabel);
				winsLabel.setText(record.getWins());
			
				TextView secondsLabel = (TextView)recordItem.findViewById(R.id.secondsLabel);
				// The inflated record layout may have no view with this id, so the seconds count
				// is only set when the view is found.
				if (secondsLabel != null) {
					secondsLabel.setText(record.getSecondPlaces());
				}
			
				TextView runsLabel = (TextView)recordItem.findViewById(R.id.runsLabel);
				runsLabel.setText(record.getStarts());
			
				TextView earningsLabel = (TextView)recordItem.findViewById(R.id.earningsLabel);
				// Html.fromHtml turns the entity into a pound sign prefixed to the raw earnings
				// string.
				earningsLabel.setText(Html.fromHtml(String.format("&pound;%s", record.getEarning())));
			
				TextView bestRprLabel = (TextView)recordItem.findViewById(R.id.bestRprLabel);
				// A best RPR of "0" or an empty string is shown as an em dash; any other value is
				// passed through Html.fromHtml.
				if (record.getRpr().equals("0") || (record.getRpr().length() == 0)) {
					bestRprLabel.setText(Html.fromHtml("&mdash;"));
				} else {
					bestRprLabel.setText(Html.fromHtml(record.getRpr()));
				}
				
				TextView bestOrLabel = (TextView)recordItem.findViewById(R.id.bestOrLabel);
				if (record.getOr().equals("0") || (record.getOr().length() == 0)) {
					bestOrLabel.setText(Html.fromHtml("&mdash;"));
				} else {
					bestOrLabel.setText(Html.fromHtml(record.getOr()));
				}
			
				TextView bestTslabel = (TextView)recordItem.findViewById(R.id.bestTsLabel);
				// The TS view may be absent from the record layout; when present, it uses the same
				// "0"-or-empty-to-dash rule.
				if (bestTslabel != null) {
					if (record.getTs().equals("0") || (record.getTs().length() == 0)) {
						bestTslabel.setText(Html.fromHtml("&mdash;"));
					} else {
						bestTslabel.setText(Html.fromHtml(record.getTs()));
					}
				}
				mainTable.addView(recordItem);
		
			}
		}
		
		// Results get a header and one row each, in list order and with no separators, only when
		// the list is non-empty.
		if (horseDetails.getHorseDetailResults().size() > 0) {
			View resultsHeader = View.inflate(this, R.layout.horse_detail_results_header, null);
			resultsHeader.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			mainTable.addView(resultsHeader);
		
			for (IRPBOObject resultObj : horseDetails.getHorseDetailResults()) {
				HorseDetailsResult result = (HorseDetailsResult)resultObj;
			
				View resultItem = View.inflate(this, R.layout.horse_detail_results_item, null);
				resultItem.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
				// With no race date, the label keeps the text from the layout; otherwise it uses
				// the spaced "dd MMM yy" pattern in the default locale.
				if (result.getRaceDate() != null) {
					TextView dateLabel = (TextView)resultItem.findViewById(R.id.dateLabel);
					DateFormat dateFormat1 = new SimpleDateFormat("dd MMM yy");
					dateLabel.setText(dateFormat1.format(result.getRaceDate()));
				}
			
				TextView crsLabel = (TextView)resultItem.findViewById(R.id.crsLabel);
				crsLabel.setText(result.getCourse());
			
				TextView distLabel = (TextView)resultItem.findViewById(R.id.distLabel);
				distLabel.setText(String.format("%s %s", result.getDistance(), result.getGoing()));
			
				TextView typeLabel = (TextView)resultItem.findViewById(R.id.typeLabel);
				typeLabel.setText(result.getRaceType());
	
				TextView wgtLabel = (TextView)resultItem.findViewById(R.id.wgtLabel);
				wgtLabel.setText(result.getWeight());
			
				TextView posLabel = (TextView)resultItem.findViewById(R.id.posLabel);
				// The finishing position is bold over the field size, so position 3 in a 12-runner
				// race shows "3/12" with the 3 in bold.
				posLabel.setText(Html.fromHtml(String.format("<b>%s</b>/%s", result.getOutcomePosition(), result.getNoRunners())));
			
				TextView jockeyLabel = (TextView)resultItem.findViewById(R.id.jockeyLabel);
				// The jockey and OR views may be missing from the result layout, so each is filled
				// only when found.
				if (jockeyLabel != null) {
					jockeyLabel.setText(result.getJockeyName());
				}
			
				TextView orLabel = (TextView)resultItem.findViewById(R.id.orLabel);
				if (orLabel != null) {
					orLabel.setText(Html.fromHtml(result.getOr()));
				}
				mainTable.addView(resultItem);
			}
		}
	}
    
    /**
     * Detaches both title-bar button listeners and stops receiving manager events; initHeader sets
     * the listeners again the next time load runs on resume.
     */
    public void invalidate() {
		super.invalidate();
		
    	Button previousButton = (Button)findViewById(R.id.turnUpButton);
    	Button nextButton = (Button)findViewById(R.id.turnDownButton);
		previousButton.setOnClickListener(null);
		nextButton.setOnClickListener(null);
		manager.removeConsumer(this);
    }
    @Override
	protected final void onResume() {
		// load runs on every resume, including the first one right after onCreate, so the initial
		// fetch starts here and not in onCreate.
		System.gc();
		super.onResume();
		load();
	}

	// Reuses the loaded details while the same horse is selected, otherwise reloads them
	private final void load() {
		// Cached details are reused only if the list is non-empty and the previous and current
		// horse ids are equal, for example when the user comes back to the same runner.
		if(manager.getObjectsList() != null && !manager.getObjectsList().isEmpty() && manager.getPreviousHorseId().equals(manager.getCurrentHorseId())) {
			ImageView imageView = (ImageView)findViewById(R.id.loading_image);
			if (imageView != null) {
				imageView.setVisibility(View.INVISIBLE);
				imageView.clearAnimation();
				setContentView(R.layout.horse_detail);
			}
			initViews();
			// initHeader runs again to refresh the title and reattach the button listeners;
			// setOnClickListener replaces any earlier listener, so the listeners do not pile up.
			initHeader();
		}
		else{
			showLoadingView();
			initHeader();
			// Records the id being fetched, so the next resume with the same horse takes the reuse
			// branch. The consumer is removed before the cache is cleared and added back just
			// before loadData.
			manager.setPreviousHorseId(manager.getCurrentHorseId());
			manager.removeConsumer(this);
			manager.invalidateDataObjects();
			manager.addConsumer(this, DataEvent.GET_HORSE_DETAIL_DATA);
			manager.loadData();
		}
	}
    

	
	public void hideLoading() {
		super.hideLoading();
		// contentView is the field recording the current layout; the loading image exists only in
		// the loading screen, so its animation is stopped only while that screen is showing.
		if (contentView == R.layout.loading_screen) {
			ImageView imageView = (ImageView)findViewById(R.id.loading_image);
			ImageManager.hideLoading(imageView);
			imageView.setVisibility(View.INVISIBLE);
	    }
	}
	
	public void loseConnection() {
		super.loseConnection();
		// On a lost connection, the loading animation is stopped and hidden under the same
		// loading-screen check as hideLoading.
		if (contentView == R.layout.loading_screen) {
			ImageView imageView = (ImageView)findViewById(R.id.loading_image);
			ImageManager.hideLoading(imageView);
			imageView.setVisibility(View.INVISIBLE);
		}
	}
	

}
