/*
 * Shows one horse's details: a loading screen first, then a header with name and silk image and a
 * table of pedigree, connections, record summaries and past results. Data comes from the local
 * SQLite store (offline mode, or when the runner is stored locally) or from HorseDetailDataManager
 * over the network, and handleEvent builds the screen when either of two data events arrives. When
 * opened from a race card rather than from search, the header's arrow buttons step circularly
 * through that race's runners, resetting the manager's shared index and ids and reloading each
 * time. onResume calls load, which reuses the manager's cached objects only when they exist and
 * belong to the current horse id.
 */
package com.fenrodex.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.HorseDetails;
import com.fenrodex.bo.HorseDetailsRecord;
import com.fenrodex.bo.HorseDetailsResult;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.HorseDetailDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.view.WebImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * HorseDetailActivity presents activity screen in app. Screen shows all information about particular horse.
 */
public class HorseDetailActivity extends BaseActivity {
    /**
     * Shared singletons: the current horse index, current and previous ids, the fetched objects
     * and the from-search flag live in this manager rather than in the activity.
     */
    HorseDetailDataManager manager = HorseDetailDataManager.getInstance();
    ContextHolder holder = ContextHolder.getInstance();
    SQLDataManager sqlManager = SQLDataManager.getInstance();

	/**
	 * The custom title must be requested before any content is set, so requestWindowFeature
	 * precedes showLoadingView (which calls setContentView). The title layout is installed only
	 * afterwards, so the arrow buttons do not yet exist during that first showLoadingView call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		showLoadingView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.horse_detail_header);
	}
	
	/**
	 * Both event types replace the loading screen with the detail layout only while the loading
	 * image is still found, meaning the loading screen is the current content; otherwise the
	 * existing layout is refilled in place. Only LOAD_HORSE_DETAILS also rebuilds the header; for
	 * GET_HORSE_DETAIL_DATA the header is set up before the fetch starts.
	 */
	@Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
		
		if(event.getType() == DataEvent.GET_HORSE_DETAIL_DATA){
			ImageView imageView = (ImageView) findViewById(R.id.loading_image);
			
			if(imageView != null){
				imageView.setVisibility(View.INVISIBLE);
				imageView.clearAnimation();
				
				setContentView(R.layout.horse_detail);
			}	
			
			initViews();
		}
		
		if(event.getType() == DataEvent.LOAD_HORSE_DETAILS){
			ImageView imageView = (ImageView) findViewById(R.id.loading_image);
			
			if(imageView != null){
				imageView.setVisibility(View.INVISIBLE);
				imageView.clearAnimation();
				
				setContentView(R.layout.horse_detail);
			}
			
			initViews();
			initHeader();
		}
	}
	
	/**
	 * Shows loading view 
	 */
	protected void showLoadingView() {
		// In offline mode the arrows are disabled while loading so the user cannot step to another
		// runner mid-load; initHeader enables them again. Null checks matter because on the first
		// call from onCreate the title layout holding the buttons is not installed yet.
		if(!holder.isOnlineMode()) {
			Button turnUpButton = (Button)findViewById(R.id.turnUpButton);
			Button turnDownButton = (Button)findViewById(R.id.turnDownButton);
			
			if(turnUpButton != null) {
				turnUpButton.setEnabled(false);
			}
			
			if(turnDownButton != null) {
				turnDownButton.setEnabled(false);
			}
		}
		
		// The loading layout must contain loading_image, since the result is used without a null
		// check.
		setContentView(R.layout.loading_screen);
		
		ImageView imageView = (ImageView) findViewById(R.id.loading_image);
		imageView.setVisibility(View.VISIBLE);			
		
		ImageManager.showLoading(imageView);
	}
	
	/**
	 * Initializes activity's header
	 */
	protected void initHeader() {
		final TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		final Button turnUpButton = (Button)findViewById(R.id.turnUpButton);
		final Button turnDownButton = (Button)findViewById(R.id.turnDownButton);
		
		if(!holder.isOnlineMode()) {
			if(turnUpButton != null) {
				turnUpButton.setEnabled(true);
			}
			
			if(turnDownButton != null) {
				turnDownButton.setEnabled(true);
			}
		}
		
		final String titleStr;
		
		// Opened from search there is no runner list to step through: a generic title is shown and
		// the arrows are hidden. Menu items 3 and 2 are enabled in opposite ways in the two
		// branches; menu stays null until the options menu exists, hence the check.
		if(manager.isFromSearch()){
			titleLabel.setFocusable(true);
			titleStr = getString(R.string.horseDetail);
			
			turnUpButton.setVisibility(View.INVISIBLE);
			turnDownButton.setVisibility(View.INVISIBLE);
			
			if(menu != null) {
				menu.findItem(3).setEnabled(false);
				menu.findItem(2).setEnabled(true);
			}
		}
		else{
			titleLabel.setFocusable(false);
			
			if(menu != null) {
				menu.findItem(3).setEnabled(true);
				menu.findItem(2).setEnabled(false);
			}
			
			// Both click listeners below close over this one list, captured when the header is
			// built, and index into it with the manager's current index.
			final ArrayList<IRPBOObject> runners = (ArrayList<IRPBOObject>)CardDataManager.getInstance().getCurrentRaceHorse().getRunnerArrayList();
						
			// The stored index is zero-based, so index 0 of 8 runners displays as "1 of 8".
			titleStr = String.format("%s of %s", manager.getCurrentHorseIndex() + 1, runners.size());
			
			turnUpButton.setVisibility(View.VISIBLE);
			turnDownButton.setVisibility(View.VISIBLE);
			
			turnUpButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(HorseDetailActivity.this, "turn_up", "");
					
					// Stepping up wraps around: from index 0 with 8 runners it moves to index 7,
					// shown as "8 of 8".
					if(manager.getCurrentHorseIndex() == 0) {
						manager.setCurrentHorseIndex(runners.size() - 1);
					}
					else {
						manager.setCurrentHorseIndex(manager.getCurrentHorseIndex() - 1);
					}
					
					// The activity is detached from the manager before the ids change; the online
					// branch below attaches it again only for the new horse's fetch.
					manager.removeConsumer(HorseDetailActivity.this);
				
					final Runner currentRunner= (Runner)runners.get(manager.getCurrentHorseIndex());
					
					// Current and previous ids are set to the same value, so a later load() from
					// onResume does not treat the horse as changed once its data has arrived.
					manager.setCurrentHorseId(currentRunner.getId());
					manager.setPreviousHorseId(currentRunner.getId());
					
					manager.invalidateDataObjects();
					
					final TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
					final String titleStr = String.format("%s of %s", manager.getCurrentHorseIndex() + 1, runners.size());
					
					titleLabel.setText(titleStr);
					
					showLoadingView();
					
					// Same source choice as in load(): local store when offline or when the runner
					// is stored locally, otherwise a network fetch whose completion arrives as
					// GET_HORSE_DETAIL_DATA.
					if(!holder.isOnlineMode() || sqlManager.isRunnerPresent(manager.getCurrentHorseId())) {
						sqlManager.loadHorseDetails(manager.getCurrentHorseId(), HorseDetailActivity.this);
					}
					else {
						manager.addConsumer(HorseDetailActivity.this, DataEvent.GET_HORSE_DETAIL_DATA);
						manager.loadData();
					}
				}
			});
			
			turnDownButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					AnalitycsManager.getInstance().trackClickEvent(HorseDetailActivity.this, "turn_down", "");
					
					// Stepping down wraps from the last index back to 0, the mirror of the up
					// button.
					if(manager.getCurrentHorseIndex() == runners.size() - 1) {
						manager.setCurrentHorseIndex(0);
					}
					else {
						manager.setCurrentHorseIndex(manager.getCurrentHorseIndex() + 1);
					}
					
					manager.removeConsumer(HorseDetailActivity.this);
					
					final Runner currentRunner= (Runner)runners.get(manager.getCurrentHorseIndex());
					
					manager.setCurrentHorseId(currentRunner.getId());
					manager.setPreviousHorseId(currentRunner.getId());
					
					manager.invalidateDataObjects();
					
					final TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
					final String titleStr = String.format("%s of %s", manager.getCurrentHorseIndex() + 1, runners.size());
					
					titleLabel.setText(titleStr);
										
					showLoadingView();
					
					if(!holder.isOnlineMode() || sqlManager.isRunnerPresent(manager.getCurrentHorseId())) {
						sqlManager.loadHorseDetails(manager.getCurrentHorseId(), HorseDetailActivity.this);
					}
					else {
						manager.addConsumer(HorseDetailActivity.this, DataEvent.GET_HORSE_DETAIL_DATA);
						manager.loadData();
					}
				}
			});
		}
		
		// titleStr is assigned in exactly one branch above, so it is always set here.
		titleLabel.setText(titleStr);		
	}
	
	/**
	 * Initializes views to show data about particular horse.
	 */
	public void initViews(){
		// Builds the detail screen from the first object in the manager's list, which must be a
		// HorseDetails. With an empty list the else branch hides the borders and colour layout
		// instead.
		if(!manager.getObjectsList().isEmpty()) {
			final HorseDetails horse = (HorseDetails)manager.getObjectsList().get(0);
			
			if(!manager.isFromSearch()) {
				final TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
				// The title is recomputed here because initViews can run without initHeader, as
				// after GET_HORSE_DETAIL_DATA.
				final String tempStr = String.format("%s of %s", manager.getCurrentHorseIndex() + 1, CardDataManager.getInstance().getCurrentRaceHorse().getRunnerArrayList().size());
				
				titleLabel.setText(tempStr);
			}
			
			final TextView headerLabel = (TextView) findViewById(R.id.headerLabel);
			
			String tempStr = "";
			
			// Header reads "Name (COUNTRY)". With a null name but a country set it becomes "
			// (COUNTRY)" with a leading space.
			if(horse.getHorseName() != null){
				tempStr = horse.getHorseName();
			}			
			
			if(horse.getHorseCountry() != null){
				tempStr += String.format(" (%s)", horse.getHorseCountry());
			}
			
			headerLabel.setText(tempStr);
			
			final ImageView imageView = (ImageView) findViewById(R.id.imageView);
			
			// The silk comes from the same source as the data. Locally it is a blob in the silk
			// column of the Runner row with this id, decoded to a bitmap. Otherwise it is the URL
			// from the details, handed to ImageManager through a WebImageView wrapper.
			if(!holder.isOnlineMode() || sqlManager.isRunnerPresent(manager.getCurrentHorseId())) {
				final SQLiteDatabase database = SQLDataManager.getInstance().getDataBase();
				
				final String[] columns = {"silk"};
				
				final Cursor cursor = database.query("Runner", columns, "id = ?", new String[]{manager.getCurrentHorseId()}, null, null, null);
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					
					final byte[] byteArray =  cursor.getBlob(cursor.getColumnIndex("silk"));
				
					if(byteArray != null) {
						final Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
						
						imageView.setImageBitmap(bitmap);
					}
				}
				
				cursor.close();
			}
			else {
				final String imageUrl = horse.getSilk();
				
				if(imageUrl != null){
					// The URL is stored as a tag on the image view before ImageManager is asked to
					// load it.
					imageView.setTag(R.id.tagImageURL, imageUrl);				
		
					final WebImageView viv = new WebImageView(imageView);						
					final ImageManager imgManager = ImageManager.getInstance();				
					imgManager.setImage(imageUrl, viv);
				}				
			}
			
			final LinearLayout mainTable = (LinearLayout) findViewById(R.id.mainTable);
			// Old rows are cleared because initViews runs again on the same layout for each new
			// horse or event.
			mainTable.removeAllViewsInLayout();
			
			// Separators are full-width rows one pixel tall, placed between the table items.
			View v = View.inflate(this, R.layout.separator, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.horse_detail_main_table_item, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			titleLabel.setText(getString(R.string.pedigree));
			
			TextView valueLabel = (TextView)v.findViewById(R.id.valueLabel);
			
			// Birth date is shown as a two-digit day, short month name and two-digit year with no
			// separators; a null date leaves it empty.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyy");
			String dateStr = "";
			
			if(horse.getHorseBirthDate() != null) {
				dateStr = dateFormat.format(horse.getHorseBirthDate());
			}
			
			String ageStr = "";
			if(horse.getHorseAge() != null) {
				ageStr = horse.getHorseAge();
			}
			
			// A bare age gains the suffix, so "4" becomes "4-y-o". A value already containing
			// "y-o" is kept as is, and an empty age stays empty.
			if(!ageStr.equals("") && ageStr.indexOf("y-o") == -1){
				ageStr += "-y-o";
			}
			
			String colourStr = "";
			if(horse.getHorseColour() != null) {
				colourStr = horse.getHorseColour();
			}
			
			String sexStr = "";
			if(horse.getHorseSex() != null) {
				sexStr = horse.getHorseSex();
			}
			
			// Empty parts still keep their spaces: age "4-y-o" with colour "b" and sex "g" but no
			// date gives "4-y-o ( b g)", and all parts empty give " (  )".
			tempStr = String.format("%s (%s %s %s)", ageStr, dateStr, colourStr, sexStr);
			valueLabel.setText(tempStr);
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.separator, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			
			mainTable.addView(v);
					
			v = View.inflate(this, R.layout.horse_detail_main_table_item, null);
			
			titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			titleLabel.setText(getString(R.string.sire));
			
			// Sire row reads "Name (COUNTRY) avg", each part added only when non-null; the dam,
			// dam-sire and sire-sire rows below follow the same pattern.
			tempStr = "";
			
			if(horse.getHorseSirName() != null) {
				tempStr = horse.getHorseSirName();
			}
			
			if(horse.getHorseSirCountry() != null) {
				tempStr += String.format(" (%s)", horse.getHorseSirCountry());
			}
			
			if(horse.getHorseSirAvg() != null) {
				tempStr += String.format(" %s", horse.getHorseSirAvg());
			}
			
			valueLabel = (TextView)v.findViewById(R.id.valueLabel);
			valueLabel.setText(tempStr);
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.separator, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.horse_detail_main_table_item, null);
			
			titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			titleLabel.setText(getString(R.string.dam));
			
			tempStr = "";
			
			if(horse.getHorseDamName() != null) {
				tempStr = horse.getHorseDamName();
			}
			
			if(horse.getHorseDamCountry() != null) {
				tempStr += String.format(" (%s)", horse.getHorseDamCountry());
			}
			
			if(horse.getHorseDamAvg() != null) {
				tempStr += String.format(" %s", horse.getHorseDamAvg());
			}
			
			valueLabel = (TextView)v.findViewById(R.id.valueLabel);
			valueLabel.setText(tempStr);
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.separator, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.horse_detail_main_table_item, null);
			
			titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			titleLabel.setText(getString(R.string.damsire));
			
			tempStr = "";
			
			if(horse.getDamSirName() != null) {
				tempStr = horse.getDamSirName();
			}
			
			if(horse.getDamSirCountry() != null) {
				tempStr += String.format(" (%s)", horse.getDamSirCountry());
			}
			
			if(horse.getDamSirAvg() != null) {
				tempStr += String.format(" %s", horse.getDamSirAvg());
			}
			
			valueLabel = (TextView)v.findViewById(R.id.valueLabel);
			valueLabel.setText(tempStr);			
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.separator, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.horse_detail_main_table_item, null);
			
			titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			titleLabel.setText(getString(R.string.siresire));
			
			tempStr = "";
			
			if(horse.getSireSirName() != null) {
				tempStr = horse.getSireSirName();
			}
			
			if(horse.getSireSirCountry() != null) {
				tempStr += String.format(" (%s)", horse.getSireSirCountry());
			}
			
			if(horse.getSireSirAvg() != null) {
				tempStr += String.format(" %s", horse.getSireSirAvg());
			}
			
			valueLabel = (TextView)v.findViewById(R.id.valueLabel);
			valueLabel.setText(tempStr);
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.separator, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.horse_detail_main_table_item, null);
			
			titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			titleLabel.setText(getString(R.string.trainerFull));
			
			final TextView valueLabel1 = (TextView)v.findViewById(R.id.valueLabel);
			
			// Trainer, owner and breeder fall back to an empty string when null.
			valueLabel1.setText((horse.getTrainer() != null) ? horse.getTrainer() : "");
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.separator, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.horse_detail_main_table_item, null);
			
			titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			titleLabel.setText(getString(R.string.owner));
			
			TextView valueLabel2 = (TextView)v.findViewById(R.id.valueLabel);
			
			valueLabel2.setText((horse.getOwner() != null) ? horse.getOwner() : "");
			
			mainTable.addView(v);
			
			v = View.inflate(this, R.layout.separator, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			
			mainTable.addView(v);

			v = View.inflate(this, R.layout.horse_detail_main_table_item, null);
			
			titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			titleLabel.setText(getString(R.string.breeder));
			
			valueLabel2 = (TextView)v.findViewById(R.id.valueLabel);
			
			valueLabel2.setText((horse.getBreeder() != null) ? horse.getBreeder() : "");
			
			mainTable.addView(v);
			
			// The records section with its header is added only when the list is non-null and has
			// at least one entry.
			if((horse.getHorseDetailRecords() != null) && horse.getHorseDetailRecords().size() > 0) {
				View headerView = View.inflate(this, R.layout.horse_detail_records_header, null);
				headerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				mainTable.addView(headerView);
				
				for(final IRPBOObject obj : horse.getHorseDetailRecords()) {
					final HorseDetailsRecord record = (HorseDetailsRecord)obj;
					
					// A separator goes before every record except the one indexOf reports at
					// position 0, giving separators only between records.
					if(horse.getHorseDetailRecords().indexOf(obj) != 0) {
						final View v1 = View.inflate(this, R.layout.separator, null);
						v1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
						
						mainTable.addView(v1);
					}
					
					final View recordView = View.inflate(this, R.layout.horse_detail_records_item, null);
					recordView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					
					final TextView typeLabel = (TextView)recordView.findViewById(R.id.typeLabel);
					typeLabel.setText(record.getType());
					
					final TextView winsLabel = (TextView)recordView.findViewById(R.id.winsLabel);
					winsLabel.setText(record.getWins());
					
					final TextView secondsLabel = (TextView)recordView.findViewById(R.id.secondsLabel);
					// Filled only when the inflated record layout contains this view; the best TS
					// label below is handled the same way.
					if(secondsLabel != null) {
						secondsLabel.setText(record.getSecondPlaces());
					}
					
					final TextView runsLabel = (TextView)recordView.findViewById(R.id.runsLabel);
					runsLabel.setText(record.getStarts());
					
					final TextView earningsLabel = (TextView)recordView.findViewById(R.id.earningsLabel);
					// Html.fromHtml turns the entity into a pound sign, so an earning of "1200"
					// shows as "£1200".
					earningsLabel.setText(Html.fromHtml(String.format("&pound;%s", record.getEarning())));
					
					final TextView bestRprLabel = (TextView)recordView.findViewById(R.id.bestRprLabel);
					// A rating of "0" or an empty string is shown as an em dash instead of a
					// number; the OR and TS columns below use the same rule.
					if(record.getRpr().equals("0") || record.getRpr().length() == 0){
						bestRprLabel.setText(Html.fromHtml("&mdash;"));
					}
					else{
						bestRprLabel.setText(Html.fromHtml(record.getRpr()));
					}
					
					final TextView bestOrLabel = (TextView)recordView.findViewById(R.id.bestOrLabel);
					if(record.getOr().equals("0") || record.getOr().length() == 0){
						bestOrLabel.setText(Html.fromHtml("&mdash;"));
					}
					else{
						bestOrLabel.setText(Html.fromHtml(record.getOr()));
					}
					
					final TextView bestTslabel = (TextView)recordView.findViewById(R.id.bestTsLabel);
					if(bestTslabel != null) {
						if(record.getTs().equals("0") || record.getTs().length() == 0){
							bestTslabel.setText(Html.fromHtml("&mdash;"));		
						}
						else{
							bestTslabel.setText(Html.fromHtml(record.getTs()));		
						}
					}
					
					mainTable.addView(recordView);
				}
			}
			
			// Unlike the records list, the results list is used without a null check, and one row
			// is added per result with no separators between them.
			if(horse.getHorseDetailResults().size() > 0) {
				View headerView = View.inflate(this, R.layout.horse_detail_results_header, null);
				headerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
												
				mainTable.addView(headerView);
				
				for(final IRPBOObject resObj : horse.getHorseDetailResults()) {
					
					final HorseDetailsResult result = (HorseDetailsResult)resObj;
					
					final View recordView = View.inflate(this, R.layout.horse_detail_results_item, null);
					recordView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					
					// The date label is left untouched when a result has no race date; otherwise
					// it shows day, short month and two-digit year separated by spaces.
					if(result.getRaceDate() != null){
						final TextView dateLabel = (TextView)recordView.findViewById(R.id.dateLabel);
						final SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd MMM yy");
						dateLabel.setText(dateFormat1.format(result.getRaceDate()));
					}
					
					final TextView crsLabel = (TextView)recordView.findViewById(R.id.crsLabel);
					crsLabel.setText(result.getCourse());					
					
					final TextView distLabel = (TextView)recordView.findViewById(R.id.distLabel);
					distLabel.setText(String.format("%s %s",  result.getDistance(), result.getGoing()));
					
					final TextView typeLabel = (TextView)recordView.findViewById(R.id.typeLabel);
					typeLabel.setText(result.getRaceType());
					
					final TextView wgtLabel = (TextView)recordView.findViewById(R.id.wgtLabel);
					wgtLabel.setText(result.getWeight());
					
					final TextView posLabel = (TextView)recordView.findViewById(R.id.posLabel);
					// Finishing position is bold and followed by the field size, so position 3 of
					// 12 runners renders as a bold 3 then "/12".
					posLabel.setText(Html.fromHtml(String.format("<b>%s</b>/%s",  result.getOutcomePosition(), result.getNoRunners())));
					
					final TextView jockeyLabel = (TextView)recordView.findViewById(R.id.jockeyLabel);
					// Jockey and OR views are filled only when the inflated result layout contains
					// them.
					if(jockeyLabel != null) {
						jockeyLabel.setText(result.getJockeyName());						
					}
					
					final TextView orLabel = (TextView)recordView.findViewById(R.id.orLabel);
					if(orLabel != null) {
						orLabel.setText(Html.fromHtml(result.getOr()));
					}
					
					mainTable.addView(recordView);
				}
			}
		}
		else {
			// The value 8 is View.GONE, so these views are removed from the layout rather than
			// just hidden.
			findViewById(R.id.border1).setVisibility(8);
			findViewById(R.id.border2).setVisibility(8);
			findViewById(R.id.colorLayout).setVisibility(8);				
		}
	}
	
	/**
	 * Clears the arrow listeners, so they no longer hold this activity and its captured runner
	 * list, and detaches the activity from the manager's events.
	 */
	@Override
	public void invalidate(){
		super.invalidate();
		
		final Button turnUpButton = (Button)findViewById(R.id.turnUpButton);
		final Button turnDownButton = (Button)findViewById(R.id.turnDownButton);
		
		turnUpButton.setOnClickListener(null);
		turnDownButton.setOnClickListener(null);
		
		manager.removeConsumer(this);
	}

	@Override
	protected final void onResume() {
		// A garbage collection is requested before every resume, and load then runs on each
		// resume, including the first one after onCreate.
		System.gc();
		
		super.onResume();
		load();
	}

	private final void load(){
		// Data is fetched again when there are no cached objects or when the current horse id
		// differs from the previous one, meaning the cached objects belong to another horse.
		// Otherwise the cached objects are shown directly.
		if((manager.getObjectsList() == null) || manager.getObjectsList().isEmpty() || !manager.getPreviousHorseId().equals(manager.getCurrentHorseId())) {
			showLoadingView();
	
			// The local path only starts the load; previous id, consumer registration and header
			// are left for the load result to handle.
			if(!holder.isOnlineMode() || sqlManager.isRunnerPresent(manager.getCurrentHorseId())) {
				sqlManager.loadHorseDetails(manager.getCurrentHorseId(), HorseDetailActivity.this);
			}
			else {
				// On the network path the header is built before the data arrives, so title and
				// arrows are usable while the loading screen shows. Previous id is then aligned
				// with the current one, so later resumes reuse the fetched data.
				initHeader();
				
				manager.setPreviousHorseId(manager.getCurrentHorseId());
				// The activity is detached and the cached objects discarded before it reattaches
				// for GET_HORSE_DETAIL_DATA and the fetch starts, so the arriving event fills the
				// screen from an emptied list refilled for this horse.
				manager.removeConsumer(this);
				manager.invalidateDataObjects();
				manager.addConsumer(this, DataEvent.GET_HORSE_DETAIL_DATA);
				manager.loadData();
			}
		}
		else{
			// Cached data is valid: swap out the loading screen if it is showing, then fill table
			// and header without any fetch.
			ImageView imageView = (ImageView) findViewById(R.id.loading_image);
			
			if(imageView != null){
				imageView.setVisibility(View.INVISIBLE);
				imageView.clearAnimation();
				
				setContentView(R.layout.horse_detail);
			}
			
			initViews();
			initHeader();
		}
	}
	
	@Override
	public void hideLoading() {
		super.hideLoading();
	}
	
	@Override
	public void loseConnection() {
		super.loseConnection();
		
		// contentView holds the layout currently set by the base activity. Only when the loading
		// screen is showing is its spinner stopped and hidden; a filled detail screen is left as
		// is.
		if(contentView == R.layout.loading_screen) {	// lose connection when loading screen shown
			ImageView imageView = (ImageView) findViewById(R.id.loading_image);
			
			imageView.clearAnimation();
			imageView.setVisibility(View.INVISIBLE);
		}
	}	
}
