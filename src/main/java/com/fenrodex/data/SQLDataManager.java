/*
 * Caches news stories and race cards in a local SQLite database so they can be read without a
 * connection, and reads them back into the shared in-memory list managers. Each public save or
 * load call wraps its work in an anonymous DataOperation and hands it to a new SingleDataTask,
 * together with the consumer that will receive the resulting DataEvent. The save methods fetch
 * data over HTTP and write rows to the News, News_css, Meeting, Race, Runner, Record, Result and
 * Selection tables. The load methods query those tables and refill the lists held by newsManager,
 * cardListManager, cardManager and horseManager. Saves report to this object's handleEvent, which
 * clears currentTask and the download flags and passes the event on to the activity stored in
 * context. The save loops poll currentTask for cancellation between steps, and cancelCurrentTask
 * sets it.
 */
package com.fenrodex.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.NewsActivity;
import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.CardsDetailedRace;
import com.fenrodex.bo.CardsMeeting;
import com.fenrodex.bo.FormResult;
import com.fenrodex.bo.HorseDetails;
import com.fenrodex.bo.HorseDetailsRecord;
import com.fenrodex.bo.HorseDetailsResult;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ReporterHelper;
import com.fenrodex.bo.Runner;
import com.fenrodex.bo.TipstersSelection;
import com.fenrodex.bo.TopStoriesNews;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.helper.SQLDataManagerHelper;
import com.fenrodex.http.HttpClient;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;
import com.fenrodex.task.DataOperation;
import com.fenrodex.task.SingleDataTask;
import com.fenrodex.util.comparator.TipsRunnersComparator;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.RPXMLParser;
import com.fenrodex.xml.handler.CardXMLHandler;
import com.fenrodex.xml.handler.HorseDetailXMLHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Implements DataConsumer so that its own save tasks report back here; load tasks report instead
 * to the consumer passed in by the caller.
 */
public class SQLDataManager implements DataConsumer {

	/**
	 * Single shared instance, created lazily by getInstance; every caller therefore works through
	 * the same database handle and the same progress state.
	 */
	private static SQLDataManager instance;

	public static final String DATA_BASE_NAME = "RPDataBase";
	public static final int DATA_BASE_VERSION = 2;

	/**
	 * Manager singletons captured when this object is built. Their object lists are the in-memory
	 * data that the save methods read from and the load methods clear and refill.
	 */
	TopStoriesNewsDataManager newsManager = TopStoriesNewsDataManager.getInstance();
	CardListDataManager cardListManager = CardListDataManager.getInstance();
	CardDataManager cardManager = CardDataManager.getInstance();
	ConfigurationManager confManager = ConfigurationManager.getInstance();
	HorseDetailDataManager horseManager = HorseDetailDataManager.getInstance();

	/**
	 * Opens the database file. clearAllData asks it again for a handle after deleting the file.
	 */
	private SQLDataManagerHelper sqlHelper;

	/**
	 * Writable handle used by every query, insert and delete here. clearAllData replaces it with a
	 * new object, so code that calls getDataBase should not keep the old reference.
	 */
	private SQLiteDatabase database;

	/**
	 * Header name and value set on every image request made by saveTopStories and saveCards.
	 */
	private static final String CONNECTION = "Connection";
	private static final String KEEP_ALIVE = "Keep-Alive";

	private static final String TAG = SQLDataManager.class.getName();

	/**
	 * The save task now running. saveTopStories and saveCards both overwrite it, so only the
	 * latest save can be polled or cancelled. The save loops set it to null when they see a
	 * cancellation, and handleEvent sets it to null when a save event arrives.
	 */
	private SingleDataTask currentTask;
	/**
	 * Progress label for story saving. It must be set through setDownloadingStoriesText before
	 * saveTopStories reaches its first story, because each finished story posts a text update to
	 * it.
	 */
	private TextView dlStoriesText;

	/**
	 * Activity that receives forwarded save events. handleEvent casts it to NewsActivity or
	 * CardListActivity according to the event type.
	 */
	Context context;

	/**
	 * Format for the stories progress text. It receives two string arguments, the current story
	 * number and the total; for example, "%s/%s" gives "3/10".
	 */
	private String storiesFormat;
	/**
	 * One-based number of the story being saved, read back by the progress Runnable and by
	 * getStoriesIndex.
	 */
	private int storiesIndex;

	/**
	 * Format for the cards progress text. It receives the number of races processed and the
	 * meeting's race count from cardListManager.
	 */
	private String cardsFormat;

	/**
	 * Number of races handled so far in the current saveCards run. ReporterHelper entries are not
	 * counted.
	 */
	private int cardsIndex;
	/**
	 * Progress label for card saving. It must be set before saveCards processes its first race.
	 */
	private TextView dlCardsText;

	/**
	 * True from the start of a save until handleEvent or cancelCurrentTask clears it.
	 */
	private boolean downloadingNews;
	private boolean downloadingCards;

	/**
	 * Only stored and returned through its getter and setter. saveCards uses its own parameter of
	 * the same name, not this field.
	 */
	private String meetingId;

	
	
	/**
	 * Takes its Context from ContextHolder, so ContextHolder must hold a context before the first
	 * getInstance call. getWritableDatabase creates the database file if it does not exist yet.
	 */
	private SQLDataManager() {
		sqlHelper = new SQLDataManagerHelper(ContextHolder.getInstance()
				.getContext());
		database = sqlHelper.getWritableDatabase();
	}

	/**
	 * Creates the instance on first use and returns the same object on every later call.
	 */
	public static SQLDataManager getInstance() {
		if (instance == null) {
			instance = new SQLDataManager();
		}
		return instance;
	}

	/**
	 * Returns the size in bytes of the database file, found through the path reported by the
	 * helper's readable handle.
	 */
	public long getDBFileSize() {
		File file = new File(sqlHelper.getReadableDatabase().getPath());
		return file.length();
	}

	/**
	 * Saves the stories now in newsManager's list, with their images and detail pages, replacing
	 * whatever the News tables held. The task is given this object as consumer, so handleEvent
	 * receives SAVE_TOP_STORIES when it finishes.
	 */
	public void saveTopStories() {
		downloadingNews = true;
		storiesIndex = 0;
		DataOperation operation = new DataOperation() {
			@Override
			public int getEventType() {
				return DataEvent.SAVE_TOP_STORIES;
			}

			@Override
			public Object launch() throws IOException, JSONException {
				
				// Both tables are emptied before any download and outside any transaction. A run
				// that is cancelled or fails therefore leaves only the stories saved before it
				// stopped.
				database.delete("News", null, null);
				database.delete("News_css", null, null);
				
				HttpClient client = HttpClient.getInstance();
				String cssUrl = ConfigurationManager.getInstance().getCssUrl();
				// The stylesheet body is stored once, together with its URL, in the single
				// News_css row.
				String css = client.get(cssUrl);
				ContentValues contValNewsCss = new ContentValues();
				contValNewsCss.put("css_url", cssUrl);
				contValNewsCss.put("css_body", css);
				database.insert("News_css", null, contValNewsCss);
								
				for (IRPBOObject obj : newsManager.getObjectsList()) {
					// Cancellation is checked before each story. Breaking out still ends launch
					// normally with a null result.
					if (currentTask.isCancelled()) {
						currentTask = null;
						break;
					}
					// Each story gets its own transaction, so stories that were committed stay
					// saved even if a later one is cancelled or throws.
					database.beginTransaction();

					try {
						TopStoriesNews currentObj = (TopStoriesNews) obj;
						// Progress number shown to the user: the story at list position 2 is
						// reported as 3.
						storiesIndex = newsManager.getObjectsList().indexOf(obj) + 1;
						
						ContentValues cv = new ContentValues();
						final int newIndex = newsManager.getObjectsList().indexOf(obj);
						// The row id is the last guid segment, computed by
						// getStoryIdForSelectedTopStory from the same list position.
						cv.put("id", getStoryIdForSelectedTopStory(newIndex));
						cv.put("title", currentObj.getTitle());
						cv.put("description", currentObj.getDescription());
						cv.put("link", currentObj.getLink());
						cv.put("guid", currentObj.getGuid());
						cv.put("fullscreen", currentObj.isFullScreen());
						cv.put("image_width", currentObj.getImageWidth());
						cv.put("image_height", currentObj.getImageHeight());

						// Stored as English text in this pattern. loadTopStories parses the column
						// with the same pattern, so the two must be changed together.
						SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
						cv.put("pub_date",dateFormat.format(currentObj.getPubDate()));

						URL url;
						HttpURLConnection urlConnection = null;
						// Fetches the story image and stores its bytes in the image column. Any
						// caught failure leaves that column unset, and the story row is still
						// inserted.
						try {
							url = new URL(currentObj.getImage());
							urlConnection = (HttpURLConnection) url.openConnection();
							urlConnection.setDoInput(true);
							urlConnection.setRequestProperty(CONNECTION, KEEP_ALIVE);
							urlConnection.connect();
							InputStream inputStream = urlConnection.getInputStream();
							byte[] byteArray = readBytes(inputStream);
							cv.put("image", byteArray);
							urlConnection.disconnect();

						} catch (MalformedURLException e) {
							Log.d(TAG, Log.getStackTraceString(e));
						} catch (IOException e) {
						} catch (OutOfMemoryError e) {
							Log.d(TAG, Log.getStackTraceString(e));
						} catch (IllegalStateException e) {
							Log.d(TAG, Log.getStackTraceString(e));
						} finally {
							if (urlConnection != null) {
								urlConnection.disconnect();
							}
						}

						ConfigurationManager confManager = ConfigurationManager.getInstance();

						client = HttpClient.getInstance();
						// Every %@ in the configured detail URL is replaced with the story id, and
						// "&embed=Y" is appended. For example, a template ending "id=%@" with id
						// 123 gives "id=123&embed=Y".
						String ulRes = confManager.getStoryDetailUrl().replace("%@",getStoryIdForSelectedTopStory(newIndex)) + "&embed=Y";
						String inRes = client.get(ulRes);
						cv.put("story_detail", inRes);
						// Second cancellation check, after the slow network calls. Ending the
						// transaction without marking it successful discards it, and the break
						// then leaves the story loop.
						if (currentTask.isCancelled()) {
							currentTask = null;
							database.endTransaction();
							break;
						}

						// The row is only committed when the finally block ends a transaction that
						// has been marked successful.
						database.insert("News", null, cv);
						database.setTransactionSuccessful();

						// post queues the text change on the label's view thread. The Runnable
						// reads storiesIndex when it runs, not when it is posted.
						dlStoriesText.post(new Runnable() {
							@Override
							public void run() {
								dlStoriesText.setText(String.format(
										storiesFormat,
										String.valueOf(storiesIndex),
										String.valueOf(newsManager.getObjectsList().size())));
							}
						});

					} finally {
						// Ends the transaction on every path. If an exception came before
						// setTransactionSuccessful, for example from client.get, this rolls back
						// the current story, and the exception leaves launch.
						if (database.inTransaction()) {
							database.endTransaction();
						}
					}
				}
				return null;
			}
		};
		// currentTask is assigned before execute so that the operation's cancellation checks have
		// a task to poll.
		currentTask = new SingleDataTask(this);
		currentTask.execute(operation);
	}

	/**
	 * Rebuilds newsManager's list from the News table. The list is cleared at once on the calling
	 * thread, before the task runs.
	 */
	public void loadTopStories(DataConsumer consumer) {
		if (newsManager.getObjectsList() == null) {
			newsManager.setObjectList(new ArrayList<IRPBOObject>());
		} else {
			newsManager.getObjectsList().clear();
		}
		DataOperation operation = new DataOperation() {

			@Override
			public int getEventType() {
				return DataEvent.LOAD_TOP_STORIES;
			}

			@Override
			public Object launch() throws IOException, JSONException {
				Cursor topStoriesCur = null;
				topStoriesCur = database.query("News", null, null, null, null,
						null, null);
				if (topStoriesCur != null) {
					// Rows are read in the order the query returns them, since no ordering is
					// given. The image, story_detail and id columns are not read back into the
					// objects.
					for (int i = 0; i < topStoriesCur.getCount(); i++) {
						topStoriesCur.moveToPosition(i);
						TopStoriesNews newStory = new TopStoriesNews();
						newStory.setDescription(topStoriesCur
								.getString(topStoriesCur
										.getColumnIndex("description")));
						newStory.setGuid(topStoriesCur.getString(topStoriesCur.getColumnIndex("guid")));
						newStory.setImageHeight(topStoriesCur.getString(topStoriesCur.getColumnIndex("image_height")));
						newStory.setImageWidth(topStoriesCur.getString(topStoriesCur.getColumnIndex("image_width")));
						newStory.setLink(topStoriesCur.getString(topStoriesCur.getColumnIndex("link")));
						// Uses the same pattern as saveTopStories. Text that does not parse leaves
						// the story with a null publication date.
						SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
						try {
							newStory.setPubDate(dateFormat
									.parse(topStoriesCur.getString(topStoriesCur.getColumnIndex("pub_date"))));
						} catch (ParseException e) {
							newStory.setPubDate(null);
						}
						newStory.setTitle(topStoriesCur.getString(topStoriesCur.getColumnIndex("title")));

						newsManager.getObjectsList().add(newStory);
					}
				}
				topStoriesCur.close();
				return null;
			}
		};
		// The caller's consumer receives LOAD_TOP_STORIES.
		SingleDataTask task = new SingleDataTask(consumer);
		task.execute(operation);
	}

	/**
	 * Derives a story id from the guid of the story at the given list position. Its last "/"
	 * segment is used when the guid contains a slash after its first character. For example,
	 * "news/items/4567" gives "4567" and "4567" stays "4567". A guid with only a leading slash,
	 * such as "/4567", is returned unchanged because indexOf returns 0. A trailing slash is
	 * dropped by split, so "a/b/" gives "b".
	 */
	private String getStoryIdForSelectedTopStory(int selectedItemPosition) {
		String guid = ((TopStoriesNews) newsManager.getObjectsList().get(
				selectedItemPosition)).getGuid();
		String storyID = guid;
		if (guid.indexOf("/") > 0) {
			String[] array_ = guid.split("/");
			storyID = array_[array_.length - 1];
		}
		return storyID;
	}

	/**
	 * Saves one meeting from cardListManager, with its races, runners, horse details, records,
	 * results and tips, replacing any earlier copy of that meeting. The task reports SAVE_CARDS to
	 * this object's handleEvent.
	 */
	public void saveCards(final String meetingId) {
		
		downloadingCards = true;
		
		cardsIndex = 0;

		DataOperation operation = new DataOperation() {

			@Override
			public int getEventType() {
				return DataEvent.SAVE_CARDS;
			}

			// The old copy of the meeting and its children are removed first, outside any
			// transaction, so re-saving does not duplicate rows.
			@Override
			public Object launch() throws IOException, JSONException {

				// restrict adding duplicate meetings and races

				deleteCards(meetingId);

				// The meeting comes from the card list already loaded in memory. If getMeeting
				// returns null, launch throws before anything is inserted.
				CardsMeeting meeting = CardListDataManager.getInstance()
						.getMeeting(meetingId);
				ContentValues cvMeeting = new ContentValues();
				cvMeeting.put("id", meeting.getId());
				cvMeeting.put("name", meeting.getName());

				// Stored as yyyy-MM-dd text. loadCardList and isMeetingPresent compare it for
				// equality, and deleteOldMeetings uses "<". That works because text in this
				// pattern sorts in date order.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				cvMeeting.put("date",dateFormat.format(CardListDataManager.getInstance().getSelectedDate()));

				// Save time as 12-hour text with an AM/PM marker in the default locale.
				// getSavedDate parses it back with the same pattern.
				SimpleDateFormat dateFormatSave = new SimpleDateFormat("hh:mma dd/MM/yyyy");
				cvMeeting.put("save_date",dateFormatSave.format(Calendar.getInstance().getTime()));

				// The Meeting row is inserted outside the per-race transactions. A cancelled or
				// failed save therefore keeps the meeting with only the races committed before it
				// stopped.
				database.insert("Meeting", null, cvMeeting);

				SimpleDateFormat urlDateFormat = new SimpleDateFormat("yyyy-MM-dd");

				for (IRPBOObject detedRaceObj : meeting.getCardsRaces()) {
					// Cancellation check between races. Breaking here still returns null normally.
					if (currentTask.isCancelled()) {
						currentTask = null;
						break;
					}
					// ReporterHelper entries in the race list are skipped entirely: they get no
					// row and no progress count.
					if (detedRaceObj instanceof ReporterHelper)
						continue;

					// One transaction per race covers the Race row and all its Runner, Record,
					// Result and Selection rows.
					database.beginTransaction();

					try {
						cardsIndex++;

						CardsConcreteRace race = (CardsConcreteRace) detedRaceObj;
						ContentValues contvTips = new ContentValues();
						contvTips.put("meeting_id", meeting.getId());
						contvTips.put("ampm", race.getAmpm());
						contvTips.put("betting_allowed", race.getBettingLink());
						contvTips.put("commentary_allowed",
								race.getCommentaryAllowed());
						contvTips.put("details_available",
								race.getDetailsAvailable());
						contvTips.put("distance", race.getDistance());
						contvTips.put("grup", race.getGroup());
						contvTips.put("id", race.getId());
						contvTips.put("predictor_allowed",
								race.getPredictorAllowed());
						contvTips.put("time", race.getTime());
						contvTips.put("tips_allowed", race.getTipsAllowed());
						contvTips.put("title", race.getTitle());

						// Only races whose details flag is "1" get the full download. Any other
						// value stores just the summary columns, in the else branch.
						if (race.getDetailsAvailable().equals("1")) {
							
							
							
							HttpClient client = HttpClient.getInstance();
							// replaceFirst puts the race id into the first %@, and replace puts
							// the selected date into every remaining one. For example,
							// "race=%@&date=%@" with id 77 becomes "race=77&date=" followed by the
							// yyyy-MM-dd date. replaceFirst treats "$" and "\" in the id as
							// replacement syntax.
							String ulRes = confManager
									.getCardsDetailsUrl()
									.replaceFirst("%@", race.getId())
									.replace("%@", urlDateFormat.format(CardListDataManager.getInstance()
											.getSelectedDate()));
							String inRes = client.get(ulRes);

							// The parser fills the handler, and the first parsed object is taken
							// as the detailed race. An empty result throws here.
							RPXMLParser parser = new RPXMLParser();
							RPXMLHandler handler = new CardXMLHandler();
							parser.parceString(inRes, handler);
							List<IRPBOObject> parseResult = handler.getData();
							CardsDetailedRace detRace = (CardsDetailedRace) parseResult
									.get(0);

							contvTips.put("class", detRace.getKlass());
							contvTips.put("race_description",detRace.getRaceDescription());
							contvTips.put("ages_allowed",detRace.getAgesAllowed());
							contvTips.put("type", detRace.getType());
							contvTips.put("going", detRace.getGoing());
							contvTips.put("tv_text", detRace.getTvText());
							contvTips.put("bookmaker",detRace.getBookmaker());
							contvTips.put("addchange_delay",detRace.getAdsChangeDelay());

							CardsDetailedRace tipsRace = null;
							
							// Tips are fetched only when the race's tips flag is "1". Otherwise
							// tipsRace stays null and the tips section below is skipped.
							if (race.getTipsAllowed().equals("1")) {
								ulRes = confManager
										.getCardsDetailTipsUrl()
										.replaceFirst("%@", race.getId())
										.replace("%@", urlDateFormat.format(CardListDataManager.getInstance().getSelectedDate()));
								inRes = client.get(ulRes);

								handler = new CardXMLHandler();
								parser.parceString(inRes, handler);
								parseResult = handler.getData();
								tipsRace = (CardsDetailedRace) parseResult.get(0);
								contvTips.put("diomed_verdict",tipsRace.getDiomedVerdict());
								contvTips.put("keystats",tipsRace.getKeyStats());
								
							}

							// The Race row is inserted before its runners, inside this race's
							// transaction.
							database.insert("Race", null, contvTips);

							// runners of race
							for (IRPBOObject runnerObj : detRace
									.getRunnerArrayList()) {
								// A cancellation inside a race ends the transaction unmarked, so
								// every row written for this race is rolled back. It then returns
								// at once, without posting progress.
								if (currentTask.isCancelled()) {
									currentTask = null;
									database.endTransaction();
									return null;
								}
								ContentValues contvRunner = new ContentValues();
								Runner runner = (Runner) runnerObj;
								contvRunner.put("race_id", race.getId());
								contvRunner.put("id", runner.getId());
								contvRunner.put("number", runner.getNumber());
								contvRunner.put("draw", runner.getDraw());
								contvRunner.put("name", runner.getName());

								// saving byte array to database
								URL url;
								HttpURLConnection urlConnection = null;
								// Silk image bytes go into the silk column. A caught failure
								// leaves the column unset, and the runner is still saved.
								try {
									url = new URL(runner.getSilk());
									urlConnection = (HttpURLConnection) url.openConnection();
									urlConnection.setDoInput(true);
									urlConnection.setRequestProperty(CONNECTION, KEEP_ALIVE);
									urlConnection.connect();
									InputStream inputStream = urlConnection.getInputStream();
									byte[] byteArray = readBytes(inputStream);
									contvRunner.put("silk", byteArray);
									urlConnection.disconnect();
								} catch (MalformedURLException e) {
									Log.d(TAG, Log.getStackTraceString(e));
								} catch (IOException e) {
								} catch (OutOfMemoryError e) {
									Log.d(TAG, Log.getStackTraceString(e));
								} catch (IllegalStateException e) {
									Log.d(TAG, Log.getStackTraceString(e));
								} finally {
									if (urlConnection != null) {
										urlConnection.disconnect();
									}
								}

								// This trainer value is later replaced: ContentValues.put with the
								// same key overwrites it, so the row keeps the trainer from the
								// horse details.
								contvRunner.put("trainer", runner.getTrainer());
								contvRunner.put("jockey", runner.getJockey());
								contvRunner.put("age", runner.getAge());
								contvRunner.put("weight", runner.getWeight());
								contvRunner.put("sex", runner.getSex());
								contvRunner.put("comment", runner.getComment());
								contvRunner.put("rpr", runner.getRpr());
								contvRunner.put("top_speed",runner.getTopSpeed());
								contvRunner.put("form", runner.getForm());

								// load runner details
								
								ulRes = confManager.getHorseDetailsUrl().replace("%@", runner.getId());
								inRes = client.get(ulRes);

								handler = new HorseDetailXMLHandler();
								parser.parceString(inRes, handler);
								List<IRPBOObject> horseDetailArray = handler.getData();
								HorseDetails horseDetail = (HorseDetails) horseDetailArray.get(0);

								// save runner

								contvRunner.put("owner", horseDetail.getOwner());
								contvRunner.put("trainer", horseDetail.getTrainer());
								contvRunner.put("breeder", horseDetail.getBreeder());
								contvRunner.put("colour", horseDetail.getHorseColour());

								// Stored in this pattern, or as an empty string when there is no
								// birth date. loadHorseDetails parses it with the same pattern,
								// and an empty string fails that parse.
								SimpleDateFormat birthDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								contvRunner.put("birth_date",horseDetail.getHorseBirthDate() == null ? "" : birthDateformat.format(horseDetail.getHorseBirthDate()));

								contvRunner.put("country",horseDetail.getHorseCountry());
								contvRunner.put("avg", horseDetail.getHorseAvg());
								contvRunner.put("horsedam_name",horseDetail.getHorseDamName());
								contvRunner.put("horsedam_country",horseDetail.getHorseDamCountry());
								contvRunner.put("horsedam_avg",horseDetail.getHorseDamAvg());
								contvRunner.put("damsir_name",horseDetail.getDamSirName());
								contvRunner.put("damsir_country",horseDetail.getDamSirCountry());
								contvRunner.put("damsir_avg",horseDetail.getDamSirAvg());
								contvRunner.put("horsesir_name",horseDetail.getHorseSirName());
								contvRunner.put("horsesir_country",horseDetail.getHorseSirCountry());
								// The column name used here must match the one loadHorseDetails
								// reads.
								contvRunner.put("horsedir_avg",horseDetail.getHorseSirAvg());
								contvRunner.put("siresir_name",horseDetail.getSireSirName());
								contvRunner.put("siresir_country",horseDetail.getSireSirCountry());
								contvRunner.put("siresir_avg",horseDetail.getSireSirAvg());

								// The Runner row is written before its Record and Result rows,
								// which refer to it by runner_id.
								database.insert("Runner", null, contvRunner);

								// save record
								
								for (IRPBOObject recordObj : horseDetail.getHorseDetailRecords()) {
									// Same cancellation handling as the runner loop: the race's
									// transaction is rolled back and launch returns.
									if (currentTask.isCancelled()) {
										currentTask = null;
										database.endTransaction();
										return null;
									}
									HorseDetailsRecord record = (HorseDetailsRecord) recordObj;
									ContentValues cvRecord = new ContentValues();
									cvRecord.put("runner_id", runner.getId());
									cvRecord.put("type", record.getType());
									cvRecord.put("starts", record.getStarts());
									cvRecord.put("wins", record.getWins());
									cvRecord.put("second_places",record.getSecondPlaces());
									cvRecord.put("earnings",record.getEarning());
									cvRecord.put("rpr", record.getRpr());
									cvRecord.put("ts", record.getTs());
									cvRecord.put("orr", record.getOr());
									

									database.insert("Record", null, cvRecord);
								}

								// save results

								for (IRPBOObject resultObj : horseDetail.getHorseDetailResults()) {
									if (currentTask.isCancelled()) {
										currentTask = null;
										database.endTransaction();
										return null;
									}
									HorseDetailsResult result = (HorseDetailsResult) resultObj;
									ContentValues contvResult = new ContentValues();

									contvResult.put("runner_id", runner.getId());
									contvResult.put("race_title",result.getRaceTitle());

									// English "dd MMM yy" text, or an empty string.
									// loadCardDetails and loadHorseDetails parse it with the same
									// pattern.
									SimpleDateFormat raceDateFormat = new SimpleDateFormat("dd MMM yy", Locale.ENGLISH);
									contvResult.put("race_date",result.getRaceDate() == null ? "" : raceDateFormat.format(result.getRaceDate()));

									contvResult.put("course",result.getCourse());
									contvResult.put("distance",result.getDistance());
									contvResult.put("going", result.getGoing());
									contvResult.put("race_type",result.getRaceType());
									contvResult.put("weight", result.getWeight());
									contvResult.put("outcome_position",result.getOutcomePosition());
									contvResult.put("norunners",result.getNoRunners());
									contvResult.put("jockey_name",result.getJockeyName());
									contvResult.put("orr", result.getOr());
									contvResult.put("rpr", result.getRpr());

									database.insert("Result", null, contvResult);
								}

							}
							
							// tips selection
							
							if (tipsRace != null) {

								// Writes each tipped runner's tip count onto the Runner rows. The
								// update matches on runner id alone, so every stored row with that
								// id gets the count.
								for (IRPBOObject run : tipsRace.getRunnerArrayList()) {
									if (currentTask.isCancelled()) {
										currentTask = null;
										database.endTransaction();
										return null;
									}
									ContentValues contvleTS = new ContentValues();
									Runner tsRunner = (Runner) run;
									contvleTS.put("tips_quantity", tsRunner.getTipsQuantity());
									database.update("Runner",contvleTS, "id = ?",new String[] { tsRunner.getId() });
								}

								// Tipster selections are stored per race, with the runner name and
								// source as given by the tips feed.
								for (IRPBOObject selectionObj : tipsRace.getTipsSelections()) {
									if (currentTask.isCancelled()) {
										currentTask = null;
										database.endTransaction();
										return null;
									}
									TipstersSelection selection = (TipstersSelection) selectionObj;
									ContentValues cvSelection = new ContentValues();
									cvSelection.put("race_id", race.getId());
									cvSelection.put("runner_name",selection.getRunnerName());
									cvSelection.put("source", selection.getSource());
									database.insert("Selection", null,cvSelection);
								}
							}

							// Marks the whole race as ready to commit. The finally block below
							// then ends the transaction.
							database.setTransactionSuccessful();

						} else {
							// Races without details are stored as a single summary row in their
							// own committed transaction.
							database.insert("Race", null, contvTips);
							database.setTransactionSuccessful();
						}
						
					} finally {
						// Ends the transaction if the race is still in one. Without the success
						// mark this rolls back, and any exception then leaves launch.
						if (database.inTransaction()) {
							database.endTransaction();
						}
					}
					// Progress is posted after each race that completes or is skipped by an
					// exception-free path. The total comes from getRacesCount for the meeting.
					dlCardsText.post(new Runnable() {
						@Override
						public void run() {
							dlCardsText.setText(String.format(
									cardsFormat, String
											.valueOf(cardsIndex),
									String
											.valueOf(cardListManager
													.getRacesCount(meeting
															.getId()))));
						}
					});
				}

				return null;
			}
		};
		// This object is the consumer, so the download flags are reset when the save finishes.
		currentTask = new SingleDataTask(this);
		currentTask.execute(operation);
	}

	/**
	 * Removes a meeting and every row under it, children first. It runs on the caller's thread,
	 * outside any transaction. The cascade only happens when a Meeting row was actually deleted:
	 * Race rows of a meeting that has no Meeting row are left in place.
	 */
	public void deleteCards(String meetingId) {

		int k = database.delete("Meeting", "id = ?", new String[] { meetingId });
		if (k > 0) {
		Cursor cardsCurs = database.query("Race", new String[] { "id" }, "meeting_id = ?", new String[] { meetingId }, null, null, null);
			if (cardsCurs != null && cardsCurs.getCount() > 0) {
				for (int i = 0; i < cardsCurs.getCount(); i++) {
					cardsCurs.moveToPosition(i);
					String raceId = cardsCurs.getString(cardsCurs
							.getColumnIndex("id"));
					// delete runners,results,records
					Cursor runnersCurs = database.query("Runner",
							new String[] { "id" }, "race_id = ?",
							new String[] { raceId }, null, null, null);
					// For each runner of the race, its Result and Record rows are removed before
					// the Runner rows, because runner ids are read from those rows.
					if (runnersCurs != null) {
						for (int j = 0; j < runnersCurs.getCount(); j++) {
							runnersCurs.moveToPosition(j);
							String runnerId = runnersCurs
									.getString(runnersCurs
											.getColumnIndex("id"));

							// delete results

							database.delete("Result", "runner_id = ?",
									new String[] { runnerId });

							// delete records

							database.delete("Record", "runner_id = ?",
									new String[] { runnerId });

						}
					}
					runnersCurs.close();
					// delete runners
					database.delete("Runner", "race_id = ?",
							new String[] { raceId });

					// delete selection

					database.delete("Selection", "race_id = ?",
							new String[] { raceId });
				}
			}
			// The races are deleted last, because their ids were needed to find runners and
			// selections.
			cardsCurs.close();
			// delete races
			database.delete("Race", "meeting_id = ?",
					new String[] { meetingId });
		}
	}

	/**
	 * Rebuilds cardListManager's list from the meetings stored for one date. The list is cleared
	 * at once on the calling thread.
	 */
	public void loadCardList(final Date selectedDate, DataConsumer consumer) {
		if (cardListManager.getObjectsList() == null) {
			cardListManager.setObjectsList(new ArrayList<IRPBOObject>());
		} else {
			cardListManager.getObjectsList().clear();
		}
		DataOperation operation = new DataOperation() {
			@Override
			public int getEventType() {
				return DataEvent.LOAD_CARDS;
			}

			@Override
			public Object launch() throws IOException, JSONException {

				SimpleDateFormat urlDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				// The date must be formatted exactly as saveCards stored it, because the query
				// matches the text by equality.
				String date = urlDateFormat.format(selectedDate);

				Cursor mCursor = database.query("Meeting", null, "date = ?",
						new String[] { date }, null, null, null);
				for (int j = 0; j < mCursor.getCount(); j++) {
					mCursor.moveToPosition(j);

					// Meetings with no Race rows are left out, so a meeting whose races were all
					// rolled back does not appear.
					if (!isCardsDownloaded(mCursor.getString(mCursor
							.getColumnIndex("id")))) {
						continue;
					}

					CardsMeeting cm = new CardsMeeting();
					cm.setId(mCursor.getString(mCursor.getColumnIndex("id")));
					cm.setName(mCursor
							.getString(mCursor.getColumnIndex("name")));

					// races
					Cursor racesCursor = database.query("Race", null,
							"meeting_id = ?", new String[] { cm.getId() },
							null, null, null);

					if (racesCursor != null) {
						List<IRPBOObject> racesList = new ArrayList<IRPBOObject>();
						for (int i = 0; i < racesCursor.getCount(); i++) {
							racesCursor.moveToPosition(i);
							CardsConcreteRace ccr = new CardsConcreteRace();
							ccr.setId(racesCursor.getString(racesCursor
									.getColumnIndex("id")));
							ccr.setTitle(racesCursor.getString(racesCursor
									.getColumnIndex("title")));
							ccr.setGroup(racesCursor.getString(racesCursor
									.getColumnIndex("grup")));
							ccr.setDistance(racesCursor.getString(racesCursor
									.getColumnIndex("distance")));
							ccr.setDetailsAvailable(racesCursor
									.getString(racesCursor
											.getColumnIndex("details_available")));
							ccr.setTime(racesCursor.getString(racesCursor
									.getColumnIndex("time")));
							ccr.setAmpm(racesCursor.getString(racesCursor
									.getColumnIndex("ampm")));
							ccr.setTipsAllowed(racesCursor.getString(racesCursor
									.getColumnIndex("tips_allowed")));
							ccr.setBettingLink(racesCursor.getString(racesCursor
									.getColumnIndex("betting_allowed")));
							// The meeting name is copied onto each race, since Race rows store
							// only meeting_id.
							ccr.setMeetingName(cm.getName());
							ccr.setPredictorAllowed(racesCursor
									.getString(racesCursor
											.getColumnIndex("predictor_allowed")));
							ccr.setCommentaryAllowed(racesCursor
									.getString(racesCursor
											.getColumnIndex("commentary_allowed")));
							racesList.add(ccr);
						}
						cm.setCardsRaces(racesList);
					}
					racesCursor.close();
					cardListManager.getObjectsList().add(cm);
				}
				// Sorts once, after every meeting has been added.
				cardListManager.SortCardListByTime();
				mCursor.close();
				return null;
			}
		};
		SingleDataTask task = new SingleDataTask(consumer);
		task.execute(operation);
	}

	/**
	 * Loads one stored race into the cardManager list that matches the current view. The Card tab,
	 * or landscape orientation whatever the tab, gets the full runner list in the object list. The
	 * Form tab gets runners with up to eight results in the form list. The Tips tab gets tipped
	 * runners and selections in the tips list. The chosen list is cleared and then holds only this
	 * race.
	 */
	public void loadCardDetails(final String raceId, DataConsumer consumer) {

		DataOperation operation = new DataOperation() {
			@Override
			public int getEventType() {
				return DataEvent.LOAD_CARD_DETAILS;
			}

			@Override
			public Object launch() throws IOException, JSONException {

				// load race
				Cursor raceCursor = database.query("Race", null, "id = ?",
						new String[] { raceId }, null, null, null);

				// With no matching row, every cardManager list keeps its previous contents.
				if (raceCursor == null || raceCursor.getCount() <= 0) {
					raceCursor.close();
					return null;
				}

				raceCursor.moveToFirst();

				CardsDetailedRace race = new CardsDetailedRace();

				race.setId(raceCursor.getString(raceCursor.getColumnIndex("id")));
				race.setTitle(raceCursor.getString(raceCursor.getColumnIndex("title")));
				race.setKlass(raceCursor.getString(raceCursor.getColumnIndex("class")));
				race.setAgesAllowed(raceCursor.getString(raceCursor.getColumnIndex("ages_allowed")));
				race.setType(raceCursor.getString(raceCursor.getColumnIndex("type")));
				race.setGoing(raceCursor.getString(raceCursor.getColumnIndex("going")));
				race.setGroup(raceCursor.getString(raceCursor.getColumnIndex("grup")));
				race.setTvText(raceCursor.getString(raceCursor.getColumnIndex("tv_text")));
				race.setDistance(raceCursor.getString(raceCursor.getColumnIndex("distance")));
				race.setRaceDescription(raceCursor.getString(raceCursor.getColumnIndex("race_description")));
				race.setBookmaker(raceCursor.getString(raceCursor.getColumnIndex("bookmaker")));
				race.setAdsChangeDelay(raceCursor.getString(raceCursor.getColumnIndex("addchange_delay")));
				race.setBettingLink(raceCursor.getString(raceCursor.getColumnIndex("betting_allowed")));

				race.setDiomedVerdict(raceCursor.getString(raceCursor.getColumnIndex("diomed_verdict")));
				race.setKeyStats(raceCursor.getString(raceCursor.getColumnIndex("keystats")));

				// Landscape is checked alongside the Card tab, so in landscape the Form and Tips
				// branches are never taken.
				if (cardManager.getCurrentChoisenTab() == CardDataManager.ChoisenTab.Card || ContextHolder.getInstance().getContext().getResources()
								.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					if (cardManager.getObjectsList() == null) {
						cardManager.setObjectsList(new ArrayList<IRPBOObject>());
					} else {
						cardManager.getObjectsList().clear();
					}

					// load runners
					Cursor runnersCursor = database.query("Runner", null, "race_id = ?", new String[] { race.getId() }, null, null, null);
					if (runnersCursor != null) {
						if (race.getRunnerArrayList() == null) {
							race.setRunnerArrayList(new ArrayList<IRPBOObject>());
						} else {
							race.getRunnerArrayList().clear();
						}
						for (int k = 0; k < runnersCursor.getCount(); k++) {
							runnersCursor.moveToPosition(k);
							Runner runner = new Runner();

							runner.setId(runnersCursor.getString(runnersCursor.getColumnIndex("id")));
							runner.setNumber(runnersCursor.getString(runnersCursor.getColumnIndex("number")));
							runner.setDraw(runnersCursor.getString(runnersCursor.getColumnIndex("draw")));
							runner.setName(runnersCursor.getString(runnersCursor.getColumnIndex("name")));
							runner.setTrainer(runnersCursor.getString(runnersCursor.getColumnIndex("trainer")));
							runner.setJockey(runnersCursor.getString(runnersCursor.getColumnIndex("jockey")));
							runner.setAge(runnersCursor.getString(runnersCursor.getColumnIndex("age")));
							runner.setWeight(runnersCursor.getString(runnersCursor.getColumnIndex("weight")));
							runner.setSex(runnersCursor.getString(runnersCursor.getColumnIndex("sex")));
							runner.setComment(runnersCursor.getString(runnersCursor.getColumnIndex("comment")));
							runner.setRpr(runnersCursor.getString(runnersCursor.getColumnIndex("rpr")));
							runner.setTopSpeed(runnersCursor.getString(runnersCursor.getColumnIndex("top_speed")));
							runner.setForm(runnersCursor.getString(runnersCursor.getColumnIndex("form")));
							runner.setTipsQuantity(runnersCursor.getString(runnersCursor.getColumnIndex("tips_quantity")));
							race.getRunnerArrayList().add(runner);

						}
					}
					runnersCursor.close();
					cardManager.getObjectsList().add(race);
				} else {
					if (cardManager.getCurrentChoisenTab() == CardDataManager.ChoisenTab.Form) {
						if (cardManager.getFormList() == null) {
							cardManager.setFormList(new ArrayList<IRPBOObject>());
						} else {
							cardManager.getFormList().clear();
						}
						// load runners
						Cursor runnersCursor = database.query("Runner", null,
								"race_id = ?",
								new String[] { race.getId() }, null, null,
								null);
						// On the Form tab, runners are built only when rows exist. The race is
						// added to the form list either way.
						if (runnersCursor != null && runnersCursor.getCount() > 0) {								
							if (race.getRunnerArrayList() == null) {
								race.setRunnerArrayList(new ArrayList<IRPBOObject>());
							} else {
								race.getRunnerArrayList().clear();
							}
							for (int k = 0; k < runnersCursor.getCount(); k++) {
								runnersCursor.moveToPosition(k);
								Runner runner = new Runner();

								runner.setId(runnersCursor.getString(runnersCursor.getColumnIndex("id")));
								runner.setNumber(runnersCursor.getString(runnersCursor.getColumnIndex("number")));
								runner.setDraw(runnersCursor.getString(runnersCursor.getColumnIndex("draw")));
								runner.setName(runnersCursor.getString(runnersCursor.getColumnIndex("name")));
								runner.setTrainer(runnersCursor.getString(runnersCursor.getColumnIndex("trainer")));
								runner.setJockey(runnersCursor.getString(runnersCursor.getColumnIndex("jockey")));
								runner.setAge(runnersCursor.getString(runnersCursor.getColumnIndex("age")));
								runner.setWeight(runnersCursor.getString(runnersCursor.getColumnIndex("weight")));
								runner.setSex(runnersCursor.getString(runnersCursor.getColumnIndex("sex")));
								runner.setComment(runnersCursor.getString(runnersCursor.getColumnIndex("comment")));
								runner.setRpr(runnersCursor.getString(runnersCursor.getColumnIndex("rpr")));
								runner.setTopSpeed(runnersCursor.getString(runnersCursor.getColumnIndex("top_speed")));
								runner.setForm(runnersCursor.getString(runnersCursor.getColumnIndex("form")));
								runner.setTipsQuantity(runnersCursor.getString(runnersCursor.getColumnIndex("tips_quantity")));

								// results

								if (runner.getResults() == null) {
									runner.setResults(new ArrayList<FormResult>());
								} else {
									runner.getResults().clear();
								}

								Cursor resultsCursor = database.query(
										"Result", null, "runner_id = ?",
										new String[] { runner.getId() },
										null, null, null);
								if (resultsCursor != null) {
									for (int l = 0; l < resultsCursor.getCount(); l++) {
										// at most 8 results per runner
										if (l == 8) {
											break;
										}
										resultsCursor.moveToPosition(l);
										FormResult result = new FormResult();

										result.setRaceTitle(resultsCursor.getString(resultsCursor.getColumnIndex("race_title")));
										// Uses the same pattern saveCards wrote. An empty or
										// unparseable date is logged, and the result's date stays
										// unset.
										SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy",	Locale.ENGLISH);
										try {
											result.setRaceDate(	dateFormat.parse(resultsCursor.getString(resultsCursor.getColumnIndex("race_date"))));
										} catch (ParseException e) {
											e.printStackTrace();
										}
										result.setCourse(resultsCursor.getString(resultsCursor.getColumnIndex("course")));
										result.setDistance(resultsCursor.getString(resultsCursor.getColumnIndex("distance")));
										result.setGoing(resultsCursor.getString(resultsCursor.getColumnIndex("going")));
										result.setRaceType(resultsCursor.getString(resultsCursor.getColumnIndex("race_type")));
										result.setWeight(resultsCursor.getString(resultsCursor.getColumnIndex("weight")));
										result.setOutcomePosition(resultsCursor.getString(resultsCursor.getColumnIndex("outcome_position")));
										result.setNoRunners(resultsCursor.getString(resultsCursor.getColumnIndex("norunners")));
										String rpr = resultsCursor.getString(resultsCursor.getColumnIndex("rpr"));
										// A missing rpr is shown as "-".
										if (rpr != null) {
											result.setRpr(rpr);
										} else {
											result.setRpr("-");
										}
										runner.getResults().add(result);
									}

								}
								resultsCursor.close();

								race.getRunnerArrayList().add(runner);

							}
						}
						runnersCursor.close();
						cardManager.getFormList().add(race);
					} else if (cardManager.getCurrentChoisenTab() == CardDataManager.ChoisenTab.Tips) {
						if (cardManager.getTipsList() == null) {
							cardManager.setTipsList(new ArrayList<IRPBOObject>());
						} else {
							cardManager.getTipsList().clear();
						}
						// load runners
						Cursor runnersCursor = database.query("Runner", null,
								"race_id = ?",
								new String[] { race.getId() }, null, null,
								null);
						if (runnersCursor != null) {
							if (race.getRunnerArrayList() == null) {
								race.setRunnerArrayList(new ArrayList<IRPBOObject>());
							} else {
								race.getRunnerArrayList().clear();
							}
							for (int k = 0; k < runnersCursor.getCount(); k++) {
								runnersCursor.moveToPosition(k);
								String tipsQuantity = runnersCursor.getString(runnersCursor.getColumnIndex("tips_quantity"));
								
								// Only runners with a non-empty tip count are listed, so the tips
								// view shows just tipped horses.
								if (tipsQuantity == null || tipsQuantity.length() == 0) {
									continue;
								}
								
								Runner runner = new Runner();
								runner.setId(runnersCursor.getString(runnersCursor.getColumnIndex("id")));
								runner.setNumber(runnersCursor.getString(runnersCursor.getColumnIndex("number")));
								runner.setDraw(runnersCursor.getString(runnersCursor.getColumnIndex("draw")));
								runner.setName(runnersCursor.getString(runnersCursor.getColumnIndex("name")));
								runner.setTipsQuantity(tipsQuantity);
								race.getRunnerArrayList().add(runner);

							}
							// sort runnerArray
							Collections.sort(race.getRunnerArrayList(),new TipsRunnersComparator());
						}
						runnersCursor.close();

						// load selection

						Cursor tipstersSelCur = database.query("Selection",null, "race_id = ?",	new String[] { race.getId() },	null, null, null);
						if (tipstersSelCur != null) {
							if (race.getTipsSelections() == null) {
								race.setTipsSelections(new ArrayList<TipstersSelection>());
							} else {
								race.getTipsSelections().clear();
							}
							for (int m = 0; m < tipstersSelCur.getCount(); m++) {
								tipstersSelCur.moveToPosition(m);
								TipstersSelection selection = new TipstersSelection();
								selection.setRunnerName(tipstersSelCur.getString(tipstersSelCur.getColumnIndex("runner_name")));
								selection.setSource(tipstersSelCur.getString(tipstersSelCur.getColumnIndex("source")));
								race.getTipsSelections().add(selection);
							}
						}
						tipstersSelCur.close();
						cardManager.getTipsList().add(race);
					}					
				}
				raceCursor.close();
				return null;
			}
		};
		SingleDataTask task = new SingleDataTask(consumer);
		task.execute(operation);
	}

	/**
	 * Loads one runner's horse details, records and results into horseManager's list, which ends
	 * with at most one object.
	 */
	public void loadHorseDetails(final String horseId, DataConsumer consumer) {

		DataOperation operation = new DataOperation() {
			@Override
			public int getEventType() {
				return DataEvent.LOAD_HORSE_DETAILS;
			}

			@Override
			public Object launch() throws IOException, JSONException {

				// load runner / horse
				Cursor runnerCursor = database.query("Runner", null, "id = ?",new String[] { horseId }, null, null, null);

				if (horseManager.getObjectsList() == null) {
					horseManager.setObjectsList(new ArrayList<IRPBOObject>());
				} else {
					horseManager.getObjectsList().clear();
				}

				// With no row, the horse list is left empty, because it was already cleared above.
				if (runnerCursor == null || runnerCursor.getCount() <= 0) {
					runnerCursor.close();
					return null;
				}

				runnerCursor.moveToFirst();

				HorseDetails horseDetail = new HorseDetails();

				horseDetail.setOwner(runnerCursor.getString(runnerCursor.getColumnIndex("owner")));
				horseDetail.setTrainer(runnerCursor.getString(runnerCursor.getColumnIndex("trainer")));
				horseDetail.setBreeder(runnerCursor.getString(runnerCursor.getColumnIndex("breeder")));
				horseDetail.setHorseName(runnerCursor.getString(runnerCursor.getColumnIndex("name")));
				horseDetail.setHorseSex(runnerCursor.getString(runnerCursor.getColumnIndex("sex")));
				horseDetail.setHorseColour(runnerCursor.getString(runnerCursor.getColumnIndex("colour")));
				
				// Reads the "yyyy-MM-dd HH:mm:ss" text saved by saveCards. The empty string stored
				// for a missing date fails to parse and is only logged.
				SimpleDateFormat birthDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					horseDetail.setHorseBirthDate(birthDateformat
							.parse(runnerCursor.getString(runnerCursor
									.getColumnIndex("birth_date"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				horseDetail.setHorseAge(runnerCursor.getString(runnerCursor
						.getColumnIndex("age")));
				horseDetail.setHorseCountry(runnerCursor.getString(runnerCursor
						.getColumnIndex("country")));
				horseDetail.setHorseAvg(runnerCursor.getString(runnerCursor
						.getColumnIndex("avg")));
				horseDetail.setHorseDamName(runnerCursor
						.getString(runnerCursor
								.getColumnIndex("horsedam_name")));
				horseDetail.setHorseDamCountry(runnerCursor
						.getString(runnerCursor
								.getColumnIndex("horsedam_country")));
				horseDetail.setHorseDamAvg(runnerCursor.getString(runnerCursor
						.getColumnIndex("horsedam_avg")));
				horseDetail.setDamSirName(runnerCursor.getString(runnerCursor
						.getColumnIndex("damsir_name")));
				horseDetail.setDamSirCountry(runnerCursor.getString(runnerCursor
						.getColumnIndex("damsir_country")));
				horseDetail.setDamSirAvg(runnerCursor.getString(runnerCursor
						.getColumnIndex("damsir_avg")));
				horseDetail.setHorseSirName(runnerCursor.getString(runnerCursor
						.getColumnIndex("horsesir_name")));
				horseDetail.setHorseSirCountry(runnerCursor
						.getString(runnerCursor
								.getColumnIndex("horsesir_country")));
				horseDetail.setHorseSirAvg(runnerCursor.getString(runnerCursor
						.getColumnIndex("horsedir_avg")));
				horseDetail.setSireSirName(runnerCursor.getString(runnerCursor
						.getColumnIndex("siresir_name")));
				horseDetail.setSireSirCountry(runnerCursor
						.getString(runnerCursor
								.getColumnIndex("siresir_country")));
				horseDetail.setSireSirAvg(runnerCursor.getString(runnerCursor
						.getColumnIndex("siresir_avg")));

				// records

				Cursor recordCursor = database.query("Record", null,
						"runner_id = ?", new String[] { horseId }, null, null,
						null);
				// The record list is only set up when rows exist. The result list below is set up
				// in every case.
				if (recordCursor != null && recordCursor.getCount() > 0) {
					if (horseDetail.getHorseDetailRecords() == null) {
						horseDetail
								.setHorseDetailRecords(new ArrayList<HorseDetailsRecord>());
					} else {
						horseDetail.getHorseDetailRecords().clear();
					}
					for (int k = 0; k < recordCursor.getCount(); k++) {
						recordCursor.moveToPosition(k);
						HorseDetailsRecord record = new HorseDetailsRecord();

						record.setType(recordCursor.getString(recordCursor
								.getColumnIndex("type")));
						record.setStarts(recordCursor.getString(recordCursor
								.getColumnIndex("starts")));
						record.setWins(recordCursor.getString(recordCursor
								.getColumnIndex("wins")));
						record.setSecondPlaces(recordCursor
								.getString(recordCursor
										.getColumnIndex("second_places")));
						record.setEarning(recordCursor.getString(recordCursor
								.getColumnIndex("earnings")));
						record.setRpr(recordCursor.getString(recordCursor
								.getColumnIndex("rpr")));
						record.setTs(recordCursor.getString(recordCursor
								.getColumnIndex("ts")));
						record.setOr(recordCursor.getString(recordCursor
								.getColumnIndex("orr")));

						horseDetail.getHorseDetailRecords().add(record);
					}
				}

				recordCursor.close();

				// results

				Cursor resultCursor = database.query("Result", null,
						"runner_id = ?", new String[] { horseId }, null, null,
						null);
				
				
				// The result list is always present, even if it ends up empty, so users of it can
				// iterate without a null check.
				if (horseDetail.getHorseDetailResults() == null) {
					horseDetail
							.setHorseDetailResults(new ArrayList<HorseDetailsResult>());
				} else {
					horseDetail.getHorseDetailResults().clear();
				}

				if (resultCursor != null && resultCursor.getCount() > 0) {
					for (int k = 0; k < resultCursor.getCount(); k++) {
						
						resultCursor.moveToPosition(k);
						HorseDetailsResult result = new HorseDetailsResult();

						result.setRaceTitle(resultCursor.getString(resultCursor
								.getColumnIndex("race_title")));
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd MMM yy", Locale.ENGLISH);
						try {
							result.setRaceDate(dateFormat
									.parse(resultCursor.getString(resultCursor
											.getColumnIndex("race_date"))));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						result.setCourse(resultCursor.getString(resultCursor
								.getColumnIndex("course")));
						result.setDistance(resultCursor.getString(resultCursor
								.getColumnIndex("distance")));
						result.setGoing(resultCursor.getString(resultCursor
								.getColumnIndex("going")));
						result.setRaceType(resultCursor.getString(resultCursor
								.getColumnIndex("race_type")));
						result.setWeight(resultCursor.getString(resultCursor
								.getColumnIndex("weight")));
						result.setOutcomePosition(resultCursor
								.getString(resultCursor
										.getColumnIndex("outcome_position")));
						result.setNoRunners(resultCursor.getString(resultCursor
								.getColumnIndex("norunners")));
						result.setOr(resultCursor.getString(resultCursor
								.getColumnIndex("orr")));
						result.setJockeyName(resultCursor
								.getString(resultCursor
										.getColumnIndex("jockey_name")));

						horseDetail.getHorseDetailResults().add(result);
					}
				}

				resultCursor.close();
				horseManager.getObjectsList().add(horseDetail);

				runnerCursor.close();
				return null;
			}
		};
		SingleDataTask task = new SingleDataTask(consumer);
		task.execute(operation);
	}

	// Clear all data (remove existing DB file and create a new one)
	public void clearAllData() {
		// Closes the handle, deletes the database file and opens a new one through the helper.
		// SQLiteOpenHelper builds the new file's schema in its onCreate. Event type -1 matches
		// neither branch of handleEvent, so nothing is forwarded.
		DataOperation operation = new DataOperation() {
			@Override
			public int getEventType() {
				return -1;
			}

			@Override
			public Object launch() throws IOException, JSONException {
				database.close();
				File cacheDir = new File(database.getPath());
				if (cacheDir.exists()) {
					cacheDir.delete();
				}
				database = sqlHelper.getWritableDatabase();
				return null;
			}
		};
		SingleDataTask task = new SingleDataTask(this);
		task.execute(operation);
	}


	//delete old meetings from DB
	
	public void deleteOldMeetings(DataConsumer consumer) {


		// Deletes every meeting dated before a cutoff day, using deleteCards for each one.
		DataOperation operation = new DataOperation() {

			@Override
			public int getEventType() {
				return DataEvent.DELETE_OLD_MEETINGS;
			}

			@Override
			public Object launch() throws IOException, JSONException {

				ConfigurationManager confManager = ConfigurationManager.getInstance();

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date ;
				
				// The configured server date is preferred over the device clock, so a device with
				// a wrong clock still uses the server's day.
				if  (confManager.getAppServerDate() != null) {
					date = confManager.getAppServerDate();
				} else {
					date = Calendar.getInstance().getTime();
					}
				
				// Compares yyyy-MM-dd text with "<". A meeting dated the day before the cutoff
				// matches; one dated on the cutoff day does not.
				Cursor meetingCurs = database.query("Meeting", new String[]{"id"}, "date < ?", new String[]{dateFormat.format(date)}, null, null, null);
				if (meetingCurs != null && meetingCurs.getCount() > 0) {
 				
					for (int i = 0; i < meetingCurs.getCount(); i++) {
						meetingCurs.moveToPosition(i);
						String meetingId = meetingCurs.getString(meetingCurs.getColumnIndex("id"));
						deleteCards(meetingId);
					}
				
				}
				meetingCurs.close();

				return null;
			}
		};
		SingleDataTask task = new SingleDataTask(consumer);
		task.execute(operation);
	}

	/**
	 * Acts only on save events. It clears the running task and the matching download flag, then
	 * forwards the event to the activity in context. context must be a NewsActivity for story
	 * events and a CardListActivity for card events, or the cast fails.
	 */
	@Override
	public void handleEvent(DataEvent event) {
		if (event.getType() == DataEvent.SAVE_TOP_STORIES) {
			currentTask = null;
			downloadingNews = false;
			if (context != null) {
				((NewsActivity) context).handleEvent(event);
			}
		} else if (event.getType() == DataEvent.SAVE_CARDS) {
			currentTask = null;
			downloadingCards = false;
			if (context != null) {

				((CardListActivity) context).handleEvent(event);

			}
		}
	}

	/**
	 * Nothing to release here. The method is only present to satisfy DataConsumer.
	 */
	@Override
	public void invalidate() {
		
	}

	/**
	 * Returns the current handle. After clearAllData this is a different object, so callers should
	 * fetch it again rather than keep it.
	 */
	public SQLiteDatabase getDataBase() {
		return database;
		
	}

	/**
	 * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. For
	 * example, a 2500-byte image may arrive as 1024, 1024 and 452 bytes. The stream is not closed
	 * here.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	/**
	 * Must be called before saveTopStories, because each saved story posts to this label.
	 */
	public void setDownloadingStoriesText(TextView downloadingText) {
		this.dlStoriesText = downloadingText;
		
	}

	/**
	 * True when the News table has at least one row.
	 */
	public boolean isNewsDownloaded() {
		boolean retValue = false;
		Cursor mCursor = database.query("News", null, null, null, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			retValue = true;
		}
		mCursor.close();
		return retValue;
				
	}

	/**
	 * True only when the meeting has at least one Race row and its Meeting row exists. Without
	 * races, the Meeting query result does not change the answer.
	 */
	public boolean isCardsDownloaded(String meetingId) {				
		boolean retValue = false;
		Cursor mCursor = database.query("Race", null,
				"meeting_id = ?", new String[] { meetingId }, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			retValue = true;
		}
		mCursor.close();
		
		//check meeting
		mCursor = database.query("Meeting", null, "id = ?", new String[] { meetingId }, null, null, null);
		if (retValue) {
			if (mCursor != null && mCursor.getCount() > 0)
			{
				retValue = true;
			} else {
				retValue = false;
			}
		}
		mCursor.close();
		
		return retValue;	
		
	}

	/**
	 * True when any meeting of any date is stored.
	 */
	public boolean isMeetingsDownloaded() {
		boolean retValue = false;
		Cursor mCursor = database.query("Meeting", null,
				null, null, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			retValue = true;
		}
		mCursor.close();
		return retValue;	
		
	}

	/**
	 * Uses the same yyyy-MM-dd text as saveCards, so only meetings saved for that exact day count.
	 */
	public boolean isMeetingPresent(Date selectedDate) {
		
		boolean retValue = false;
		
		SimpleDateFormat urlDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		String date = urlDateFormat.format(selectedDate);
		
		Cursor mCursor = database.query("Meeting", null, "date = ?", new String[] { date }, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			retValue = true;
		}
		mCursor.close();
		return retValue;	
	}

	/**
	 * True when a Race row with this id exists, whether or not its details were downloaded.
	 */
	public boolean isRacePresent(String raceId) {
		boolean retValue = false;
		Cursor mCursor = database.query("Race", null,
				"id = ?", new String[] { raceId }, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			retValue = true;
		}
		mCursor.close();
		
		return retValue;	
		
	}

	/**
	 * True when at least one Runner row has this id.
	 */
	public boolean isRunnerPresent(String runnerId) {
		boolean retValue = false;
		Cursor mCursor = database.query("Runner", null,
				"id = ?", new String[] { runnerId }, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			retValue = true;
		}
		mCursor.close();
		return retValue;	
	}

	/**
	 * Parses the meeting's save_date with the pattern saveCards wrote it in. Returns null when the
	 * meeting is not stored or the text does not parse.
	 */
	public Date getSavedDate(String meetingId) {

		
		Cursor mCursor = database.query("Meeting", new String[] {"save_date"}, "id = ?", new String[] { meetingId }, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			
			mCursor.moveToFirst();
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mma dd/MM/yyyy");
			try {
				return dateFormat.parse(mCursor.getString(mCursor.getColumnIndex("save_date")));
			} catch (ParseException e) {
				e.printStackTrace();
			} finally {
				mCursor.close();
			}
		}
		mCursor.close();
		
		return null;	
			
	}

	
	/**
	 * Requests cancellation. The save loops only notice it at their isCancelled checks, so the
	 * current network call finishes first. The download flags are cleared immediately, before the
	 * task has actually stopped.
	 */
	public void cancelCurrentTask() {
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		downloadingCards = false;
		downloadingNews = false;		
	}

	
	
// getter setters
	
	public boolean inTransaction() {
				
		// Together with endTransaction, lets other code check for and close a transaction on the
		// shared handle. SQLiteDatabase.endTransaction throws when no transaction is open, so
		// check this first.
		return database.inTransaction();
		
	}

	public void endTransaction() {
		database.endTransaction();		
	}

	/**
	 * True while a stories save is running, from saveTopStories until handleEvent or
	 * cancelCurrentTask.
	 */
	public boolean isDownloadingNews() {
		return downloadingNews;
	}

	
	
	/**
	 * Set this to the activity that should receive save events, matching the casts in handleEvent.
	 */
	public void setContext(Context context) {
		this.context = context;		
	}

	/**
	 * Lets the UI rebuild the stories progress text, for example after it has been recreated
	 * during a save.
	 */
	public int getStoriesIndex() {
		return storiesIndex;
	}

	public void setStoriesIndex(int currentIndex) {
		this.storiesIndex = currentIndex;		
	}
	/**
	 * Must be set before saveTopStories posts its first progress update, because String.format is
	 * called with this value.
	 */
	public void setStoriesFormat(String newsFormat) {
		this.storiesFormat = newsFormat;		
	}

	public String getStoriesFormat() {
		return this.storiesFormat;		
	}

	/**
	 * True while saveCards is running, until handleEvent or cancelCurrentTask clears it.
	 */
	public boolean isDownloadingCards() {
		return downloadingCards;
	}

	
	public String getCardsFormat() {
		return cardsFormat;
	}

	/**
	 * Must be set before saveCards finishes its first race, because the progress Runnable formats
	 * with it.
	 */
	public void setCardsFormat(String cardsFormat) {
		this.cardsFormat = cardsFormat;
	}

	public int getCardsIndex() {
		return cardsIndex;
	}

	/**
	 * Lets the UI restore the cards progress count. Note that saveCards resets it to 0 when it
	 * starts.
	 */
	public void setCardsIndex(int cardsIndex) {
		this.cardsIndex = cardsIndex;
	}

	/**
	 * Must be set before saveCards posts its first progress update.
	 */
	public void setDownloadingCardsText(TextView dlCardsText) {
		this.dlCardsText = dlCardsText;
	}

	public String getMeetingId() {
		return meetingId;
	}

	/**
	 * Only stored here. No save or load method reads this field.
	 */
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
}
