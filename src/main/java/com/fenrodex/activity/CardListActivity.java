/*
 * Shows a day's race cards, grouped by meeting or in time order, or the big races grouped by
 * month, and opens a race, a live reporter or a download of a meeting's cards. Data loads start on
 * the shared singleton managers, and this activity registers itself as a consumer for one event
 * type at a time. Each loaded event in handleEvent starts the next load or rebuilds the views. A
 * date load runs card list, then live reports, then deletion of old meetings, then the view
 * refresh. initHeader builds the title bar with its buttons disabled, and initViews enables them
 * again once the list adapter is set.
 */
package com.fenrodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.adapter.BaseModelAdapter;
import com.fenrodex.adapter.BigRacesAdapter;
import com.fenrodex.adapter.CardListAdapter;
import com.fenrodex.adapter.CardListTimeOrderAdapter;
import com.fenrodex.adapter.DownloadItemAdapter;
import com.fenrodex.adapter.NextRaceOffAdapter;
import com.fenrodex.adapter.SectionedAdapter;
import com.fenrodex.adapter.helper.TableSection;
import com.fenrodex.bo.BigRace;
import com.fenrodex.bo.BigRaceMonth;
import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.CardsMeeting;
import com.fenrodex.bo.DownloadItem;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.NextRace;
import com.fenrodex.bo.ReporterHelper;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.BigRacesDataManager;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.LiveReporterDataManager;
import com.fenrodex.data.NextRaceDataManager;
import com.fenrodex.data.SQLDataManager;
import com.fenrodex.dialog.DateSelectorAlertDialogBuilder;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * The managers are process-wide singletons, so selected date, sort order and big-races mode
	 * survive recreation of this activity and are read back in onCreate and load.
	 */
	CardListDataManager cardListManager = CardListDataManager.getInstance();
	BigRacesDataManager bigRacesManager = BigRacesDataManager.getInstance();
	SQLDataManager sqlManager = SQLDataManager.getInstance();
	AlertDialog chooseDateDialog;
	/**
	 * Set when the user taps the next-race row, so that the live-reports event opens that race
	 * instead of deleting old meetings. Cleared again in onResume and loseConnection.
	 */
	boolean isNextRaceTyped;
	/**
	 * Created anew on each next-race tap and null until the first one, so it is only read on paths
	 * that follow such a tap.
	 */
	NextRaceDataManager nextRaceManager;

	ContextHolder holder = ContextHolder.getInstance();
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before any setContentView call, which is why
        // it comes before the loading or list layout is chosen.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        if (cardListManager.getObjectsList() == null) {
        	showLoadingView();
        } else {
        	setContentView(R.layout.card_list);	
        }
        // The title layout holds the header container that initHeader fills, so it must be set
        // before initHeader runs.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.card_list_header); 
        isNextRaceTyped = false;
        initHeader();	
        if (cardListManager.getObjectsList() != null) {
        	setContentView(R.layout.card_list);
        }
	}
    
    /**
     * The loading image exists only while the loading or downloading screen is shown, so the
     * switch to the list layout happens only then. Header and list are rebuilt in every case, and
     * that picks up a mode or date change made while loading.
     */
    private void hideLoadingView() {
    	ImageView loading = (ImageView) findViewById(R.id.loading_image);
    	if (loading != null) {
    		ImageManager.hideLoading(loading);
    		setContentView(R.layout.card_list);
    	}
    	initHeader();
    	initViews();
    }

    /**
     * Looks for the race whose id the next-race reply named, through every meeting of the loaded
     * list. Live reporter rows sit among the races and are skipped. When found, it stores the
     * meeting and race indices for CardDetailActivity and opens it. If the reply has no list or no
     * race matches, the normal list view is rebuilt.
     */
    private void openNextRace() {
		if (nextRaceManager.getObjectsList() != null) {
			NextRace nextRace = (NextRace) nextRaceManager.getObjectsList()
					.get(0);
			for (IRPBOObject meetingObj : cardListManager.getObjectsList()) {
				CardsMeeting meeting = (CardsMeeting) meetingObj;
				for (IRPBOObject raceObj : meeting.getCardsRaces()) {
					if (raceObj instanceof ReporterHelper) {
						continue;
					}
					CardsConcreteRace race = (CardsConcreteRace) raceObj;
					if (race.getId().equals(nextRace.getNextRaceId())) {
						cardListManager.setSelectedMeetingIndex(cardListManager
								.getObjectsList().indexOf(meetingObj));
						cardListManager
								.setSelectedRaceIndex(meeting.getCardsRaces()
										.indexOf(raceObj));
						CardDataManager manager = CardDataManager.getInstance();
						manager.setIsFromBigRaces(false);
				        // A remembered Tips or Commentary tab that this race does not allow is
				        // replaced by the Card tab. For example, tips not "1" with the Tips tab
				        // chosen opens the card itself.
				        if ((!race.getTipsAllowed().equals("1") && 
				        		manager.getCurrentChoisenTab() == CardDataManager.ChoisenTab.Tips ||
				        		(!race.getCommentaryAllowed().equals("1") && 
				        		manager.getCurrentChoisenTab() == CardDataManager.ChoisenTab.Commentary	
				        		))) {
				        	manager.setChoisenTab(CardDataManager.ChoisenTab.Card);
				        }
						startActivity(new Intent(this, CardDetailActivity.class));
						// Only the animation is stopped here. The loading layout stays behind the
						// detail screen, and load() swaps it for the list on return.
						ImageView loading = (ImageView) this
								.findViewById(R.id.loading_image);
						ImageManager.hideLoading(loading);
						return;
					}
				}
			}
		}
		hideLoadingView();
    }

	@Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
        if (event.getType() == DataEvent.GET_CARD_LIST_DATA) {
			// The first step of a date load fetched the card data. The consumer is registered
			// again for live reports, and the same manager is reloaded with card data off, so live
			// report data arrives as a second event.
			cardListManager.removeConsumer(this);
			cardListManager.setCardData(false);
			cardListManager.addConsumer(this, DataEvent.GET_LIVE_REPORTS_DATA);
			cardListManager.loadData();
        }
		if (event.getType() == DataEvent.DELETE_OLD_MEETINGS) {
			hideLoadingView();
		}
		if (event.getType() == DataEvent.GET_LIVE_REPORTS_DATA) {
			if (isNextRaceTyped) {
				openNextRace();
			} else {
				// The deletion finishes with DELETE_OLD_MEETINGS, handled above, which refreshes
				// the list.
				sqlManager.deleteOldMeetings(this);
			}
		}
		if (event.getType() == DataEvent.GET_BIG_RACES_DATA) {
			bigRacesManager.setIsBigRaces(true);
			hideLoadingView();
		}
		if (event.getType() == DataEvent.GET_NEXT_RACE_DATA) {
			NextRace nextRace = (NextRace) nextRaceManager.getObjectsList()
					.get(0);
			// With details "0" there is no card to open, so the list is shown as it is.
			if (nextRace.getDetailsAvailable().equals("0")) {
				hideLoadingView();
				return;
			}
			// Year, month and day are compared separately, so a different time of day on the same
			// date still counts as a match. If the list already shows that day, or the reply has no
			// date, the race is looked for in the list at once. Otherwise the day is reloaded, and
			// the flow returns here through types 2 and 28 with isNextRaceTyped still set.
			if (nextRace.getNextRaceDate() == null
					|| cardListManager.getSelectedDate().getYear() == nextRace
					.getNextRaceDate().getYear()
					&& cardListManager.getSelectedDate().getMonth() == nextRace
							.getNextRaceDate().getMonth()
					&& cardListManager.getSelectedDate().getDate() == nextRace
							.getNextRaceDate().getDate()) {
				openNextRace();
			} else {
				// The cached list belongs to another day. It is dropped, and the load chain
				// restarts for the date the reply gave.
				cardListManager.invalidateDataObjects();
				cardListManager.removeConsumer(this);
				cardListManager.setCardData(true);
				cardListManager.setSelectedDate(nextRace
						.getNextRaceDate());
				cardListManager.addConsumer(this, DataEvent.GET_CARD_LIST_DATA);
				cardListManager.loadData();
			}
		}
		if (event.getType() == DataEvent.GET_DATE_MENU_DATA) {
			// The dialog's date menu data has arrived, and the dialog is closed here.
			chooseDateDialog.dismiss();
		}
		// Saving a meeting's cards or loading cards from the local database both end with the list
		// rebuilt from the loaded data.
		if (event.getType() == DataEvent.SAVE_CARDS
				|| event.getType() == DataEvent.LOAD_CARDS) {
			hideLoadingView();
		}
	}

	private void showDateMenu() {
		// A second tap while the dialog is showing opens nothing new. The field ends up holding
		// the dialog returned by show(), and that is the one that onPause, selectDate,
		// loseConnection and the date-menu event dismiss.
		if (chooseDateDialog == null || !chooseDateDialog.isShowing()) {
			DateSelectorAlertDialogBuilder builder = new DateSelectorAlertDialogBuilder(
					this, ConfigurationManager
							.getInstance().getCardsDateMenuUrl(),
					22);
			builder.setTitle(getString(R.string.chooseDate));
			chooseDateDialog = builder.create();
			chooseDateDialog = builder.show();

		}
	}

	/**
	 * The loading screen replaces the list layout. hideLoadingView detects it by the loading_image
	 * view.
	 */
	private void showLoadingView() {
		setContentView(R.layout.loading_screen);
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		ImageManager.showLoading(loading);
	}

	/**
	 * Only the buttons of the header variant that initHeader inflated for the current mode are
	 * looked up. Those lookups are not null-checked, so this must follow initHeader for the same
	 * mode. Sort buttons also get their default backgrounds, and initViews restores these.
	 */
	private void disableTopBarButtons() {
		if (bigRacesManager.isBigRaces()) {
			Button bigRacesButton = (Button) findViewById(R.id.bigRacesButton);
			bigRacesButton.setEnabled(false);			
		} else {
			Button chooseDateButton = (Button) findViewById(R.id.chooseDateButton);
			chooseDateButton.setEnabled(false);
			Button sortByTimeButton = (Button) findViewById(R.id.sortByTimeButton);
			sortByTimeButton.setBackgroundResource(R.drawable.top_bar_time_order_default);
			sortByTimeButton.setEnabled(false);
			Button sortByMeetingButton = (Button) findViewById(R.id.sortByMeetingButton);
			sortByMeetingButton.setBackgroundResource(R.drawable.top_bar_meetings_default);
			sortByMeetingButton.setEnabled(false);
		}
	}

	/**
	 * Each lookup is null-checked because only one header variant exists at a time. Of the two
	 * sort buttons, the one for the current order stays disabled, so only a switch to the other
	 * order can be tapped.
	 */
	private void enableTopBarButtons() {
			Button bigRacesButton = (Button) findViewById(R.id.bigRacesButton);
		if (bigRacesButton != null) {
			bigRacesButton.setEnabled(true);
		}
		Button chooseDateButton = (Button) findViewById(R.id.chooseDateButton);
		if (chooseDateButton != null) {
			chooseDateButton.setEnabled(true);
		}
		Button sortByTimeButton = (Button) findViewById(R.id.sortByTimeButton);
		Button sortByMeetingButton = (Button) findViewById(R.id.sortByMeetingButton);
		if (sortByTimeButton != null && sortByMeetingButton != null) {
			if (cardListManager.isSortedByTime()) {
				sortByTimeButton.setEnabled(false);
				sortByMeetingButton.setEnabled(true);
			} else {
				sortByMeetingButton.setEnabled(false);
				sortByTimeButton.setEnabled(true);
			}
		}
	}

	/**
	 * The container is emptied and refilled with the big-races bar or the card-list bar, so
	 * buttons from the previous mode cannot remain. The bar ends disabled by disableTopBarButtons,
	 * and initViews enables it once the list adapter is in place.
	 */
	protected void initHeader() {
		LinearLayout headerContainer = (LinearLayout) findViewById(R.id.headerConainer);
		headerContainer.removeAllViewsInLayout();
		if (bigRacesManager.isBigRaces()) {
            headerContainer.addView(View.inflate(this, R.layout.big_races_tab_bar_button, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            Button bigRacesButton = (Button) findViewById(R.id.bigRacesButton);
            // In big-races mode this button opens the same date menu, which is how the user leaves
            // big races by choosing a day.
            bigRacesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	AnalitycsManager.getInstance().trackClickEvent(CardListActivity.this, "show_date_menu", "");
                    showDateMenu();
                }
            });
            bigRacesButton.requestFocus();
		} else {
            headerContainer.addView(View.inflate(this, R.layout.card_list_tab_bar_button, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            
            Button chooseDateButton = (Button) findViewById(R.id.chooseDateButton);
            // The button shows the abbreviated month and day of the selected date. When no date
            // has been chosen yet, it falls back to the server date from the configuration.
            DateFormat dateFormat = new SimpleDateFormat("MMM d");
            Date dateToButton;
            if (cardListManager.getSelectedDate() == null) {
            	dateToButton = ConfigurationManager.getInstance().getAppServerDate();
            } else {
            	dateToButton = cardListManager.getSelectedDate();
            }
            chooseDateButton.setText(dateFormat.format(dateToButton));
            chooseDateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	AnalitycsManager.getInstance().trackClickEvent(CardListActivity.this, "show_date_menu", "");
                    showDateMenu();
                }
            });
            chooseDateButton.requestFocus();
            Button sortByTimeButton = (Button) findViewById(R.id.sortByTimeButton);
            Button sortByMeetingButton = (Button) findViewById(R.id.sortByMeetingButton);
            if (cardListManager.isSortedByTime()) {
    			sortByTimeButton.setEnabled(false);    			
    		} else {
    			sortByMeetingButton.setEnabled(false);
    		}
            // Each sort button only flips the shared sort flag and rebuilds the list. initViews
            // reads the flag to choose the adapter and to re-enable the right button.
            sortByTimeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	AnalitycsManager.getInstance().trackClickEvent(CardListActivity.this, "sort_by_time", "");
                	cardListManager.setIsSortedByTime(true);
                	initViews();
                }
            });
            sortByMeetingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	AnalitycsManager.getInstance().trackClickEvent(CardListActivity.this, "sort_by_meeteng", "");
                	cardListManager.setIsSortedByTime(false);	
                	initViews();
                }
            });
		}
		disableTopBarButtons();
		headerContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the sectioned adapter for the list, but only while the list layout is the current
	 * content. On the loading or downloading screen only the button backgrounds are reset.
	 */
	public void initViews() {
        Button sortByTimeButton = (Button) findViewById(R.id.sortByTimeButton);
        if (sortByTimeButton != null){
        	sortByTimeButton.setBackgroundResource(R.drawable.top_bar_time_order);
        }
		Button sortByMeetingButton = (Button) findViewById(R.id.sortByMeetingButton);
		if (sortByMeetingButton != null) {
			sortByMeetingButton.setBackgroundResource(R.drawable.top_bar_meeting);
		}
		if (contentView == R.layout.card_list) {
			ListView listView = (ListView) findViewById(R.id.cardListView);
			SectionedAdapter secAdapter = new SectionedAdapter() {
                protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                    View view;
                	// Sections with an empty caption, which are the next-race section and the
                	// download rows, get an empty view instead of a caption, but only online and
                	// outside big-races mode.
                	if (!bigRacesManager.isBigRaces() && holder.isOnlineMode() && caption.equals("")) {
                		view = getLayoutInflater().inflate(
    							R.layout.empty_view, null);
                	} else {
    					TextView textView;
    					// A recycled view is reused as a caption only if it is not a LinearLayout.
    					// Otherwise a fresh header item is inflated.
    					if (convertView != null && !(convertView instanceof LinearLayout)) {
    						textView = (TextView) convertView;
    						view = textView;
    					} else {
    						textView = (TextView) getLayoutInflater().inflate(
    							R.layout.header_list_item, null);
    						view = textView;
    					}
                        textView.setText(caption);
                	}
                      return view;
                  }
              };
			if (bigRacesManager.isBigRaces()) {
				for (IRPBOObject bigMonthObj : bigRacesManager.getObjectsList()) {
					BigRaceMonth bigMonth = (BigRaceMonth) bigMonthObj;
					BigRacesAdapter adapter = new BigRacesAdapter(this,
							R.id.cardListView, bigMonth.getBigRaces());
                    // One section per month, captioned with the full month name and the year.
                    DateFormat dateFormat = new SimpleDateFormat("MMMMM yyyy");
					secAdapter.addSection(dateFormat.format(bigMonth.getDate()),
							adapter);
					listView.setOnItemClickListener(this);
				}
			} else {
				List<IRPBOObject> meetings = cardListManager.getObjectsList();
				if (meetings != null && !meetings.isEmpty()) {
					// Online, the next-race section is added first with an empty caption.
					// onItemClick relies on this order when it treats position 1 as the next-race
					// row.
					if (holder.isOnlineMode()) {
                        secAdapter.addSection("", new NextRaceOffAdapter(this,
                                R.id.cardListView, null));
                    }
					if (cardListManager.isSortedByTime()) {
						BaseModelAdapter adapter = new CardListTimeOrderAdapter(
								this, R.id.cardListView,
								cardListManager.getCardsSortedByTime());
						secAdapter.addSection(
								this.getString(R.string.racesInTimeOrder),
								adapter);
					} else {
						for (IRPBOObject meeting : meetings) {
							CardsMeeting met = (CardsMeeting) meeting;
							BaseModelAdapter adapter = new CardListAdapter(this,
									R.id.cardListView, met.getCardsRaces());
							secAdapter.addSection(met.getName(), adapter);
							if (holder.isOnlineMode()) {
                                List<DownloadItem> dloadList = new ArrayList<DownloadItem>(1);
                                boolean canDownload = false;
                                boolean tipsAllowed = true;
                                // A meeting counts as downloadable if any race has details "1". It
                                // shows a download row only if every race allows tips. The loop
                                // stops early once both answers can no longer change. For example,
                                // details [0,1] with tips [1,1] gives a save row, and tips [1,0]
                                // gives no row.
                                for (IRPBOObject raceObj: met.getCardsRaces()) {
                                    if (raceObj instanceof ReporterHelper) { // liveReporter
                                        continue;
                                    }
                                    CardsConcreteRace race = (CardsConcreteRace) raceObj;
                                    if (race.getDetailsAvailable().equals("1")) {
                                        canDownload = true;
                                    }
                                    if (!race.getTipsAllowed().equals("1")) {
                                        tipsAllowed = false;
                                    }
                                    if (canDownload && !tipsAllowed) {
                                        break;
                                    }
                                }
                                if (tipsAllowed) {
                                    String text;
                                    DownloadItem downloadItem = new DownloadItem();
                                    if (canDownload) {
                                        downloadItem.setId(met.getId());
                                        // For a meeting already saved, the row offers an update
                                        // and shows the save_date stored in the Meeting table for
                                        // that id.
                                        if (sqlManager.isCardsDownloaded(met.getId())) {
                                            Cursor cursor = sqlManager.getDataBase().query("Meeting",
                                                    new String[]{"save_date"}, "id = ?",
                                                    new String[]{met.getId()}, null, null, null);
                                            cursor.moveToFirst();
                                            text = String.format(getString(R.string.updateMeetingCards), cursor.getString(cursor.getColumnIndex("save_date")));
                                            cursor.close();
                                        } else {
                                            text = String.format(getString(R.string.saveMeetingCards), met.getName().toUpperCase());
                                        }
                                    } else {
                                        // The id "-1" marks a row that only informs. onItemClick
                                        // opens no download dialog for it.
                                        downloadItem.setId("-1");
                                        text = getString(R.string.cardNotDownload);
                                    }
                                    downloadItem.setText(text);
                                    dloadList.add(downloadItem);
                                    secAdapter.addSection("", new DownloadItemAdapter(
                                            this, R.id.cardListView, dloadList));
                                }
                            }
						}
					}
					listView.setOnItemClickListener(this);
				} else {
					// With no meetings, a message view is laid over the list. The adapter is still
					// set and the buttons are enabled below, so the user can pick another date.
					addContentView(
							View.inflate(this,
									R.layout.no_meeting_available_for_selected_date,
									null), new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
				}
			}
			listView.setAdapter(secAdapter);
			enableTopBarButtons();
		}
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		cardListManager.removeConsumer(this);
        View view = findViewById(R.id.bigRacesButton);
        if (view != null) {
        	view.setOnClickListener(null);
        } 		
        view = findViewById(R.id.chooseDateButton);
        if (view != null) {
            view.setOnClickListener(null);
        } 		
        view = findViewById(R.id.sortByTimeButton);
        if (view != null) {
            view.setOnClickListener(null);
        } 			
        view = findViewById(R.id.sortByMeetingButton);
        if (view != null) {
            view.setOnClickListener(null);
        } 			
        view = findViewById(R.id.cardListView);
        if (view != null) {
			ListView listView = (ListView)view;
			listView.setAdapter(null);
        } 
	}

    @Override
    final protected void onResume() {
		System.gc();
		super.onResume();
        load();
		isNextRaceTyped = false;
    }

	 /**
	  * Picks one of three states. If a card download is running, the downloading screen is
	  * rebuilt. If no meetings are loaded, they are fetched. Otherwise the existing list is shown
	  * again, or it is reloaded from the database when offline.
	  */
	 private final void load() {
		 initHeader();
	        if (sqlManager.isDownloadingCards()) {
	        	setContentView(R.layout.downloading_screen);
	        	ImageView loading = (ImageView) findViewById(R.id.loading_image);
	        	loading.setVisibility(View.VISIBLE);
	        	ImageManager.showLoading(loading);
	    		disableTopBarButtons();
	    		final TextView downloadText = (TextView) findViewById(R.id.downloadingText);
	    		// Progress is rebuilt from the format, current index and meeting id that
	    		// sqlManager kept from the download start, shown as that index over the meeting's
	    		// race count.
	    		downloadText.setText(String.format(sqlManager.getCardsFormat(),
	                    String.valueOf(sqlManager.getCardsIndex()), String.valueOf(cardListManager.getRacesCount(sqlManager.getMeetingId()))));
	    		Button button = (Button) findViewById(R.id.cancelDownload);
	    		button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sqlManager.cancelCurrentTask();
						downloadText.setText(getString(R.string.canceling));
		        		v.setEnabled(false);
		        		hideLoadingView();
					}
				});
	    		// The context and progress text view are handed back to sqlManager, because
	    		// onPause sets its context to null.
	    		sqlManager.setContext(this);
	        	sqlManager.setDownloadingCardsText(downloadText);
	        } else if (cardListManager.getObjectsList() == null
	                || cardListManager.getObjectsList().isEmpty()) {
	        	showLoadingView();
				cardListManager.removeConsumer(this);
				cardListManager.invalidateDataObjects();
		        // Online, the list is fetched for the server date and goes through the full event
		        // chain in handleEvent. Offline, it is read from the local database for the
		        // selected date, which ends with LOAD_CARDS.
		        if (holder.isOnlineMode()) {
	        		cardListManager.setCardData(true);
		        	cardListManager.addConsumer(this, DataEvent.GET_CARD_LIST_DATA);
					cardListManager.setSelectedDate(ConfigurationManager.getInstance().getAppServerDate());
					cardListManager.loadData();
		        } else {
		        	sqlManager.loadCardList(cardListManager.getSelectedDate(), this);
		        }
			} else {
		        if (!holder.isOnlineMode()) {
					// Offline with a list already in memory, big-races mode is left and the server
					// date's cards are read again from the database.
					showLoadingView();
					bigRacesManager.setIsBigRaces(false);
		        	cardListManager.setSelectedDate(ConfigurationManager.getInstance().getAppServerDate());
		        	sqlManager.loadCardList(cardListManager.getSelectedDate(), this);
				} else {
					// A load that finished while another activity was in front left the loading
					// layout in place. It is swapped for the list here before the adapter is
					// checked.
					if (contentView == R.layout.loading_screen || contentView == R.layout.downloading_screen) {
			        	ImageView loading = (ImageView) findViewById(R.id.loading_image);
			        	ImageManager.hideLoading(loading);
			        	loading.setVisibility(View.INVISIBLE);
						setContentView(R.layout.card_list);
						initViews();
					}
					ListView listView = (ListView) findViewById(R.id.cardListView);
			        if (listView.getAdapter() != null) {
			        	((SectionedAdapter)listView.getAdapter()).notifyDataSetChanged();
				        enableTopBarButtons();
				        Button sortByTimeButton = (Button) findViewById(R.id.sortByTimeButton);
				        if (sortByTimeButton != null){
				        	sortByTimeButton.setBackgroundResource(R.drawable.top_bar_time_order);
				        }
						Button sortByMeetingButton = (Button) findViewById(R.id.sortByMeetingButton);
						if (sortByMeetingButton != null) {
							sortByMeetingButton.setBackgroundResource(R.drawable.top_bar_meeting);
						}
			        } else {
			        	initViews();
			        }
				}
			}
        
	 }
	 
    @Override
    protected void onPause() {
        // The dialog is closed so it does not outlive the pause. Clearing sqlManager's context
        // stops download progress from reaching this paused activity, and load() sets it again.
        if (chooseDateDialog != null && chooseDateDialog.isShowing()){
            chooseDateDialog.dismiss();
        }
        sqlManager.setContext(null);
        super.onPause();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        SectionedAdapter sectionAdapter = (SectionedAdapter) parent.getAdapter();
        // In big-races mode, a tap on a race finds its month, stores the month and race indices
        // and the race date, and opens the detail on the Card tab. The detail is started even if
        // no month contains the item.
        if (bigRacesManager.isBigRaces()) {
            if (!(sectionAdapter.getItem(position) instanceof TableSection)) {
                BigRace item = (BigRace) sectionAdapter.getItem(position);
                if (item != null) {
                    for (IRPBOObject bigRaceMonthObj : bigRacesManager.getObjectsList()) {
                        BigRaceMonth bigRaceMonth = (BigRaceMonth) bigRaceMonthObj;
                        if (bigRaceMonth.getBigRaces().contains(item)) {
                            cardListManager.setSelectedDate(item.getDate());
                            CardDataManager dataManager = CardDataManager.getInstance();
                            bigRacesManager.setSelectedMonthIndex(bigRacesManager.getObjectsList().indexOf(bigRaceMonthObj));
                            bigRacesManager.setSelectedRaceIndex(bigRaceMonth.getBigRaces().indexOf(item));
                            dataManager.setChoisenTab(CardDataManager.ChoisenTab.Card);
                            dataManager.setIsFromBigRaces(true);
                            break;
                        }
                    }
                    startActivity(new Intent(this, CardDetailActivity.class));
                }
            }
        } else {
            // Position 1 is the row after the next-race section's header. A tap there shows the
            // loading screen and asks a new manager for the next race, and handleEvent goes on
            // with the reply.
            if (position == 1 && holder.isOnlineMode()) {
            	if (cardListManager.isNextRaceAvailable()) {
            		showLoadingView();
	                isNextRaceTyped = true;
	                nextRaceManager = new NextRaceDataManager();
	                nextRaceManager.addConsumer(this, DataEvent.GET_NEXT_RACE_DATA);
	                nextRaceManager.loadData();	
            	}
            } else {
            	if (sectionAdapter.getItem(position) instanceof DownloadItem) {
            		final DownloadItem downloadItem = (DownloadItem) sectionAdapter.getItem(position);
            		// Only rows with a real meeting id open the confirmation. The "-1" row only
            		// shows its message.
            		if (!downloadItem.getId().equals("-1")) {
	            		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            		builder.setMessage(R.string.downConfirm);
	            		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								final CardListActivity activiy = CardListActivity.this;
								activiy.setContentView(R.layout.downloading_screen);
							    ImageView loading = (ImageView) activiy
	                                    .findViewById(R.id.loading_image);
							    loading.setVisibility(View.VISIBLE);
							    ImageManager.showLoading(loading);
							    // The downloading screen replaces the list layout, and its
							    // progress text starts at "1" over the meeting's race count, using
							    // the update or download wording depending on whether the meeting
							    // was saved before.
							    disableTopBarButtons();
	                            final TextView downloadText = (TextView) activiy
	                                    .findViewById(R.id.downloadingText);
							    String string;
							    if (sqlManager.isCardsDownloaded(downloadItem.getId())) {
							    	string = getString(R.string.updatingingCards);
							    } else {
							    	string = getString(R.string.downloadingCards);
							    }
							    downloadText.setText(String.format(
		                                string, String.valueOf("1"),
		                                String.valueOf(cardListManager
		                                        .getRacesCount(downloadItem.getId()))));
                                Button button = (Button) activiy
                                        .findViewById(R.id.cancelDownload);
                                button.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        sqlManager.cancelCurrentTask();
                                        downloadText.setText(getString(R.string.canceling));
                                        v.setEnabled(false);
                                        hideLoadingView();
                                    }
                                });
                                // Meeting id, format, context and text view are stored in
                                // sqlManager before saveCards. load() rebuilds the progress screen
                                // from them after a resume, and the finished save arrives as
                                // SAVE_CARDS.
                                sqlManager.setMeetingId(downloadItem.getId());
                                sqlManager.setCardsFormat(string);		                                
                                sqlManager.setContext(activiy);
                                sqlManager.setDownloadingCardsText(downloadText);
                                sqlManager.saveCards(downloadItem.getId());
							}
						});
	            		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
	            		builder.show();
            		}
            	} else {
	                if (sectionAdapter.getItem(position) instanceof TableSection) {
	                    return;
	                }
	                Object itemObj = sectionAdapter.getItem(position);
	                // A live reporter row is matched to its meeting by being that meeting's first
	                // race entry. The meeting index and course id are set before
	                // LiveReporterActivity opens.
	                if (itemObj instanceof ReporterHelper) {
	                	for (IRPBOObject meetingObj : cardListManager.getObjectsList()) {
	                		CardsMeeting meeting = (CardsMeeting) meetingObj;
	                		if (meeting.getCardsRaces().get(0).equals(itemObj)) {
	                			ReporterHelper reporterHelper = (ReporterHelper) itemObj;
	                	        cardListManager.setSelectedMeetingIndex(cardListManager
	                	        	.getObjectsList().indexOf(meetingObj));
	                	        LiveReporterDataManager.getInstance().setLiveReporterId(reporterHelper.getCourseId());
	                			break;
	                		}
	                	}     	                        
		                startActivity(new Intent(this, LiveReporterActivity.class));
	                } else {
		                CardsConcreteRace item = (CardsConcreteRace) itemObj;
		                if (item != null) {
		                    // Races with details other than "1" do nothing when tapped.
		                    if (item.getDetailsAvailable().equals("1")) {
		                        for (IRPBOObject meetingObj : cardListManager.getObjectsList()) {
		                            CardsMeeting meeting = (CardsMeeting) meetingObj;
		                            if (meeting.getCardsRaces().contains(item)) {
		                                cardListManager.setSelectedMeetingIndex(cardListManager
		                                        .getObjectsList().indexOf(meetingObj));
		                                cardListManager.setSelectedRaceIndex(meeting
		                                        .getCardsRaces().indexOf(item));
		    	                        CardDataManager manager = CardDataManager.getInstance();
                                        // Same tab rule as in openNextRace: a remembered Tips or
                                        // Commentary tab that this race does not allow falls back
                                        // to Card.
                                        if ((!item.getTipsAllowed()
                                                .equals("1")
                                                && manager
                                                        .getCurrentChoisenTab() == CardDataManager.ChoisenTab.Tips)
                                                || (!item.getCommentaryAllowed()
                                                        .equals("1") && manager
                                                        .getCurrentChoisenTab() == CardDataManager.ChoisenTab.Commentary)) {
                                            manager.setChoisenTab(CardDataManager.ChoisenTab.Card);
		                                }
                                        CardDataManager.getInstance().setIsFromBigRaces(false);
		                                break;
		                            }
		                        }
		                        startActivity(new Intent(this, CardDetailActivity.class));
		                    }
		                }
	                }
            	}
            }
        }
    }

	@Override
	public void hideLoading() {
		super.hideLoading();
	}


	@Override
	public void loseConnection() {
		super.loseConnection();
		sqlManager.cancelCurrentTask();
		CardDataManager.getInstance().clearBettingInfo();
		boolean isViewsInited = false;
        if(sqlManager.isMeetingPresent(cardListManager.getSelectedDate())) {
        	sqlManager.loadCardList(cardListManager.getSelectedDate(), this);
        } else {
			if(bigRacesManager.isBigRaces()) {
				if (bigRacesManager.getObjectsList() != null) {
					bigRacesManager.getObjectsList().clear();
				}
			} else {
				if (cardListManager.getObjectsList() != null) {
					cardListManager.getObjectsList().clear();
				}
			}
			// hideLoadingView already rebuilds header and list, so isViewsInited keeps initViews
			// from running a second time.
			if (contentView == R.layout.loading_screen || contentView == R.layout.downloading_screen) {
        		hideLoadingView();
        		isViewsInited = true;
        	}
	        if (isNextRaceTyped) {
	        	isNextRaceTyped = false;
	        	hideLoadingView();
	    		isViewsInited = true;
	        }
			enableTopBarButtons();
			if (!isViewsInited) {
				initViews();
			}
        }
		if(chooseDateDialog != null && chooseDateDialog.isShowing()){
			chooseDateDialog.dismiss();
			chooseDateDialog = null;
		}
	}

	/**
	 * The date string is either the big-race label from resources or a yyyy-MM-dd day, such as the
	 * dialog builder passes back. The buttons stay disabled until the new data has been shown.
	 */
	public void selectDate(String date) {
		if (chooseDateDialog != null) {
			chooseDateDialog.dismiss();
			chooseDateDialog = null;
		}
		disableTopBarButtons();
		if (date.equals(getString(R.string.bigRace))) {
			// Big-races mode is switched on only when GET_BIG_RACES_DATA arrives. Until then the
			// header still belongs to the previous mode.
			showLoadingView();
			bigRacesManager.removeConsumer(this);
			bigRacesManager.invalidateDataObjects();
			bigRacesManager.addConsumer(this, DataEvent.GET_BIG_RACES_DATA);
			bigRacesManager.loadData();
		} else {
			showLoadingView();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// For a day, big-races mode is left at once, and the cached meetings are dropped
				// before the load chain starts for the parsed date.
				bigRacesManager.setIsBigRaces(false);
				cardListManager.removeConsumer(this);
				cardListManager.invalidateDataObjects();
				cardListManager.setCardData(true);
				cardListManager.setSelectedDate(df.parse(date));
				cardListManager.addConsumer(this, DataEvent.GET_CARD_LIST_DATA);
				cardListManager.loadData();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// While cards are downloading, the options menu does not open, search requests are
		// consumed, and the back key is swallowed, so the downloading screen cannot be left that
		// way. Other keys pass through.
		if (sqlManager.isDownloadingCards()) {
			return false;
		} else {
			return super.onMenuOpened(featureId, menu);
		}
	}

	@Override
	public boolean onSearchRequested() {
		if (sqlManager.isDownloadingCards()) {
			return true;
		} else {
			return super.onSearchRequested();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (sqlManager.isDownloadingCards()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
