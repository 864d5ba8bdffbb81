/*
 * Holds the detail data for one selected race card as a lazily created singleton, and builds the
 * request URL for the card, form or tips feed. A landscape screen or the Card tab always means the
 * card feed, and the chosen tab decides which list a loaded result lands in and which list
 * sortList, getCurrentRace and invalidateDataObjects act on. Streamed messages are routed by topic
 * into betting prices, price history, commentary and race status. parseBettingInfo and
 * parseHistoryInfo build the lists that the delta parsers later update in place. User display
 * choices (runner order, odds format, info lines shown per runner) live in SharedPreferences and
 * drive sorting and the styled text built for each runner.
 */
package com.fenrodex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.BettingInfo;
import com.fenrodex.bo.CardsDetailedRace;
import com.fenrodex.bo.DiffusionChangeInfo;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.PriceHistoryInfo;
import com.fenrodex.bo.Runner;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.util.comparator.OrderAgeComparator;
import com.fenrodex.util.comparator.OrderHorseAZComparator;
import com.fenrodex.util.comparator.OrderHorseNumberComparator;
import com.fenrodex.util.comparator.OrderOddsComparator;
import com.fenrodex.util.comparator.OrderRPRComparator;
import com.fenrodex.util.comparator.OrderTopSpeedComparator;
import com.fenrodex.util.comparator.OrderWeightComparator;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.CardXMLHandler;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields here are shared by every screen that calls getInstance, so a change made by one caller is
 * seen by all the others.
 */
public class CardDataManager extends AbstractDataManager {
	/**
	 * Marker looked for in a record's toString; parseHistoryInfo treats a key record containing it
	 * as a non-horse header and skips the data record that follows it.
	 */
	public final static String GENERAL_HORSES = "GENERAL/HORSES";
	private static CardDataManager instance;

	/**
	 * Set only from the "adsChangeDelay" property in setAdditionalProperties; stays 0 when that
	 * property is never supplied.
	 */
	private int adsChangeDelay;
	/**
	 * Zero until loadPreferences runs, which then reads it with a default of 4.
	 */
	private int formLines = 0;

	private String currentRunner;
	/**
	 * Raw status label; getCurrentRaceStatus wraps it in the formatted status template before
	 * returning it.
	 */
	private String currentRaceStatus;

	/**
	 * One entry per horse per topic UID, so the same horse can appear under several topics;
	 * setBettingInfo replaces the list, while parseDeltaInfo changes entries inside it.
	 */
	private List<BettingInfo> bettingInfo;
	/**
	 * Grows with every commentary message and is only dropped by clearBettingInfo; resultsInfo
	 * instead is rebuilt whenever a record's second field is parsed.
	 */
	private List<String> commentaryInfo;
	private List<String> resultsInfo;
	private List<PriceHistoryInfo> priceHistoryInfo;
	
	/**
	 * Selects the feed and the target list in portrait; defaults to Card.
	 */
	private ChoisenTab choisenTab = ChoisenTab.Card;
	private RunnerOrder runnerOrder = RunnerOrder.HorseNumber;
	
	/**
	 * Chooses between the fractional and the decimal history string in getPriceHistoryForId.
	 */
	private boolean fractionalOdds = true;
	private boolean enableHorseComment = true;
	private boolean prefsLoaded = false;

	/**
	 * Enum-to-label maps built once from string resources; mapInfoString also serves as the
	 * reverse lookup from a shown label back to its RunnerInfo in addItem and removeItem.
	 */
	private HashMap<RunnerOrder, String> mapOrderString;
	private HashMap<RunnerInfo, String> mapInfoString;

	/**
	 * Ordered info lines shown for each runner, filled by loadPreferences, addItem and
	 * replaceRunnerInfoItems, and saved by savePrefereces.
	 */
	private List<RunnerInfo> includesItems;
	/**
	 * Results of the Form and Tips feeds, stored by handleEvent only while in portrait with that
	 * tab chosen.
	 */
	private List<IRPBOObject> formList;
	private List<IRPBOObject> tipsList;

	private BettingInfo currentBettingInfo;
	/**
	 * Both maps are keyed by topic UID and filled by parseBettingInfo; both are created on its
	 * first call and set back to null by clearBettingInfo.
	 */
	private Map<String, String> eachWayString;
	private Map<String, Boolean> bOGrecieved;
	
	/**
	 * Set by callers; sortList clears needSort after it runs, but not when it returns early on an
	 * empty list.
	 */
	private boolean needSort = false;
	private boolean needRefresh = false;
	/**
	 * Tab used by getCurrentRaceHorse; unlike choisenTab it ignores screen orientation.
	 */
	private ChoisenTab choisenTabHorse;
	
	private int raceTitleCounter = 0;
	
	/**
	 * When true, getDataURL takes the race id from BigRacesDataManager instead of
	 * CardListDataManager.
	 */
	private boolean isFromBigRaces;
	
	
	
	/**
	 * loadPreferences turns the stored "runnerOrder" int back into a value through values(), so
	 * the declaration order of these constants is part of the saved format.
	 */
	public enum RunnerOrder {
		HorseNumber,
		RacingPostRating,
		TopspeedRating,
		Weight,
		Age,
		HorseAZ,
		Odds
	}

	/**
	 * Ordinals of these constants are saved in the "runnerInfo" preference joined by "-", so
	 * reordering or inserting constants changes what saved settings mean.
	 */
	public enum RunnerInfo {
		PriceHistory,
		Jockey,
		AgeAndSex,
		RPRating,
		Form,
		Trainer,
		Weight,
		TSRating,
		Tips
	}

	public enum ChoisenTab {
		Card,
		Form,
		Tips,
		Commentary
	}
	
	/**
	 * Private so that getInstance is the only way to build one; initMap reads strings through
	 * ContextHolder, so a context must be held there before the first getInstance call.
	 */
	private CardDataManager() {
		initMap();
		
		includesItems = new ArrayList<RunnerInfo>(0);
	}

	/**
	 * The null checks make repeated calls harmless, so the maps are built once per instance.
	 */
	private void initMap() {
		Context context = ContextHolder.getInstance().getContext();
		if (mapOrderString == null) {
			mapOrderString = new HashMap<RunnerOrder, String>();
			mapOrderString.put(RunnerOrder.HorseNumber,	context.getString(R.string.horseNumber));
			mapOrderString.put(RunnerOrder.RacingPostRating, context.getString(R.string.racingPostRating));
			mapOrderString.put(RunnerOrder.TopspeedRating, context.getString(R.string.topSpeedRating));
			mapOrderString.put(RunnerOrder.Weight, context.getString(R.string.weight));
			mapOrderString.put(RunnerOrder.Age, context.getString(R.string.age));
			mapOrderString.put(RunnerOrder.HorseAZ,	context.getString(R.string.horseAZ));
			mapOrderString.put(RunnerOrder.Odds, context.getString(R.string.odds));
		}

		if (mapInfoString == null) {
			mapInfoString = new HashMap<RunnerInfo, String>();
			mapInfoString.put(RunnerInfo.PriceHistory, context.getString(R.string.infoPriceHistory));
			mapInfoString.put(RunnerInfo.AgeAndSex, context.getString(R.string.infoAgeAndSex));
			mapInfoString.put(RunnerInfo.Form, context.getString(R.string.infoForm));
			mapInfoString.put(RunnerInfo.Jockey, context.getString(R.string.infoJockey));
			mapInfoString.put(RunnerInfo.RPRating, context.getString(R.string.infoRPR));
			mapInfoString.put(RunnerInfo.Trainer, context.getString(R.string.infoTrainer));
			mapInfoString.put(RunnerInfo.TSRating, context.getString(R.string.infoTSR));
			mapInfoString.put(RunnerInfo.Weight, context.getString(R.string.infoWeight));
			mapInfoString.put(RunnerInfo.Tips, context.getString(R.string.tips));
		}
	}

	/**
	 * Lazy creation without synchronization; the first caller pays for building the label maps.
	 */
	public static CardDataManager getInstance() {
		if(instance == null) {
			instance = new CardDataManager();
		}
		return instance;
	}

	@Override
	public String getDataURL() {
		DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		String selectedRaceId;
		if (isFromBigRaces) {
			selectedRaceId = BigRacesDataManager.getInstance().getSelectedBigRaceId();
		} else {
			selectedRaceId = CardListDataManager.getInstance().getSelectedRaceId();
		}
		Context context = ContextHolder.getInstance().getContext();
		// Landscape overrides the tab and always asks for the full card; in portrait Form gets the
		// form URL and every other tab, Commentary included, gets the tips URL.
		if (choisenTab == ChoisenTab.Card || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return configurationManager.getCardsDetailsUrl()
					.replaceFirst("%@", selectedRaceId)
					.replace("%@", dateFormatter.format(CardListDataManager.getInstance().getSelectedDate()));
		}
		else {
			if (choisenTab == ChoisenTab.Form) {
				return configurationManager.getCardsDetailFormUrl()
						.replaceFirst("%@", selectedRaceId)
						.replace("%@", dateFormatter.format(CardListDataManager.getInstance().getSelectedDate()));
			}
			else {
				return configurationManager.getCardsDetailTipsUrl()
						.replaceFirst("%@", selectedRaceId)
						.replace("%@", dateFormatter.format(CardListDataManager.getInstance().getSelectedDate()));
			}
		}
	}

	@Override
	public void loadData() {
		super.loadData();
	}
	
	@Override
	public void handleEvent(DataEvent event) {
		Context context = ContextHolder.getInstance().getContext();
		if (choisenTab == ChoisenTab.Card || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			super.handleEvent(event);
		}
		else {
			if (choisenTab == ChoisenTab.Form) {
				formList = (List<IRPBOObject>)event.getData();
				dispatch(event);
			}
			else if (choisenTab == ChoisenTab.Tips) {
				tipsList = (List<IRPBOObject>)event.getData();
				dispatch(event);
			}
		}
	}

	@Override
	public RPXMLHandler getXMLHandler() {
		return new CardXMLHandler();
	}
	
	@Override
	public int getEventType() {
		return DataEvent.GET_CARD_DETAIL_DATA;
	}

	@Override
	public void setAdditionalProperties(Map<String, Object> props) {
		super.setAdditionalProperties(props);
		
		Object delay = props.get("adsChangeDelay");
		if (delay != null) {
			adsChangeDelay = Integer.parseInt(delay.toString());
		}
	}
	
	public int getAdsChangeDelay() {
		return adsChangeDelay;
	}

	public boolean isFromBigRaces() {
		return isFromBigRaces;
	}

	public void setIsFromBigRaces(boolean isFromBugRaces) {
		this.isFromBigRaces = isFromBugRaces;
	}

	/**
	 * Routes a streamed message by its topic, with the keyword checks before the segment-count
	 * checks: COMMENTARY, then PRC_HIST, then five "/" segments for race status, then nine for a
	 * single price. Only the nine-segment case returns a DiffusionChangeInfo; every other case
	 * returns null.
	 */
	public DiffusionChangeInfo parseDeltaInfo(Message message) {
		DiffusionChangeInfo retValue = null;
		String topicName = message.getTopic();
		String topicParts[] = topicName.split("/");
        if(topicName.indexOf("COMMENTARY")!=-1) {
        	parseCommentaryMessage(message);
        }
        else if(topicName.indexOf("PRC_HIST") !=-1 ){
        	parseDeltaHistory(message);
        } 
        else if (topicParts.length == 5) {
        	parseGlobalMessage(message);
        }
        else if (topicParts.length == 9) {
			// The horse id is the seventh topic segment; the change index starts at 1 so a result
			// that matches no stored entry still reports a horse id with index 1.
			String horseId = topicParts[6];
			retValue = new DiffusionChangeInfo();
			retValue.setHorseId(horseId);
			retValue.setChangeIndex(1);

			Record[] messageRecords = message.getRecords();
			List<BettingInfo> infoList = getBettingInfo();

			if (infoList != null && messageRecords != null && messageRecords.length > 0) {
				// Only the first record is read; its fields are 1 fraction, 2 decimal, 5 suspended
				// flag and 6 non-runner flag, and an empty string means that field is unchanged.
				Record rec = messageRecords[0];
				Object[] fields = rec.getFields();

				for (BettingInfo info: infoList) {
					// Both horse id and topic UID must match, because the same horse can be listed
					// under several topics.
					if (info.getHorseId().equals(horseId) &&
						info.getTopicUID().equals(GlobalUtil.getTopicUID(topicName))) {

						if (!fields[2].toString().equals("")) {
							String oldValue = info.getDecimal();
							float oldFloat = Float.parseFloat(oldValue);
							float newFloat = Float.parseFloat(fields[2].toString());
							// Compares old and new decimal odds: a rise from "3.5" to "4.0" gives
							// 2, a fall gives 1, equal gives 0. A stored decimal that
							// Float.parseFloat cannot read throws NumberFormatException.
							if (oldFloat < newFloat) {
								retValue.setChangeIndex(2);
							}
							else if (oldFloat > newFloat) {
								retValue.setChangeIndex(1);
							}
							else {
								retValue.setChangeIndex(0);
							}
							info.setDecimal(fields[2].toString());
						}
						
						if (!fields[1].toString().equals("")) {
							info.setFraction(fields[1].toString());
						}
						
						if (!fields[5].toString().equals("")) {
							info.setSuspend(fields[5].toString().equals("1"));
						}
						
						if (!fields[6].toString().equals("")) {
							info.setNoRunner(fields[6].toString().equals("1"));
						}
						
						// Stops at the first matching entry, so at most one entry is updated per
						// message.
						break;
					}
				}
				// The entries were changed in place; this passes the same list back through the
				// synchronized setter.
				setBettingInfo(infoList);
			}
        }
		return retValue;
	}
	
	/**
	 * Updates in place the history entry for the horse in the topic's seventh segment, building
	 * the fractional string from fields 3–5 and the decimal string from fields 8–10. It does
	 * nothing until parseHistoryInfo has stored a list.
	 */
	public void parseDeltaHistory(Message message) {
		String horseId = message.getTopic().split("/")[6];
		Record[] messageRecords = message.getRecords();
		List<PriceHistoryInfo> infoList = getPriceHistoryInfo();
		if (infoList != null && messageRecords != null && messageRecords.length > 0) {
			Record rec = messageRecords[0];
			Object[] fields = rec.getFields();
			for (PriceHistoryInfo info: infoList) {
				if (info.getHorseId().equals(horseId)) {
					info.setHistoryFractional(GlobalUtil.getHistoryString(fields[3].toString(), fields[4].toString(), fields[5].toString()));
					info.setHistoryDecimal(GlobalUtil.getHistoryString(fields[8].toString(), fields[9].toString(), fields[10].toString()));
					
					break;
				}
			}
		}
	}
	
	/**
	 * Each record whose first field is not null is cleaned field by field. Field index 1 holds
	 * results and replaces resultsInfo; every other field is appended to commentaryInfo. A value
	 * containing "|" is split into several lines, so "a|b" in field 0 adds "a" and "b". Any
	 * exception is caught for the whole message, so records after the failing one are skipped.
	 */
	public void parseCommentaryMessage(Message message) {
		if(commentaryInfo==null){
			commentaryInfo = new ArrayList<String>();
		}

		String currentString;
		
		Record[] messageRecords = message.getRecords();
		try {
			for(Record rec : messageRecords) {
	            Object[] fields = rec.getFields();
	            if(fields[0]!=null) {
		            int fieldIndex = 0;
		            for(Object field: fields) {
		            	currentString = field.toString();
		            	
		            	// keep ASCII bytes plus the two extra bytes -93 and -76
		            	byte[] bytes = currentString.getBytes();
			    		// Kept bytes are packed at the front and ind counts them, so only the
			    		// first ind bytes are decoded below.
			    		byte[] newBytes = new byte[bytes.length];
			    		int ind = 0;
			    		for (byte b : bytes) {
			    			if (b >= 0 || b == -93 || b == -76) {
			    				newBytes[ind++] = b;
			    			}
			    		}

			    		try {
							// ISO-8859-1 maps each byte to exactly one char, so every kept byte
							// becomes one character. The charset is one every Java platform must
							// support, so the catch is not reached in practice.
							currentString = new String(newBytes, 0, ind, "ISO-8859-1");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

		    		    // These layout tags are removed as plain text; none of them contains a
		    		    // regex special character.
		    		    currentString = currentString.replaceAll("<f18>", "");
		    		    currentString = currentString.replaceAll("<h2>", "");
		    		    currentString = currentString.replaceAll("<h1>", "");
		    		    currentString = currentString.replaceAll("<h6>","");

		            	if (fieldIndex == 1) {
		            		// A fresh results list per message, so results from an earlier message
		            		// do not pile up.
		            		resultsInfo = new ArrayList<String>();
		            	}
		    		    if(currentString.indexOf("|")!=-1) {
		    		    	String[] commentaryArray = currentString.split("\\|");
		    		    	for(String commentary: commentaryArray) {
		    		    		if (fieldIndex == 1) {
		    		    			resultsInfo.add(commentary);
		    		    		}
		    		    		else {
		    		    			commentaryInfo.add(commentary);
		    		    		}
		    		    	}
		    		    }
		    		    else {
		    		    	if (fieldIndex == 1) {
		    		    		resultsInfo.add(currentString);
		    		    	}
		    		    	else {
		    		    		// Empty commentary lines are dropped only when the value had no
		    		    		// "|"; empty results lines and empty pieces from a split are kept.
		    		    		if(!currentString.equals("")) {
		    		    			commentaryInfo.add(currentString);
		    		    		}
		    		    	}
		    		    }
		    		    fieldIndex++;
		            }
	            }
			}
		} catch (Exception e) {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!----------------catch -----------------" + message);
			e.printStackTrace();
		}
	}
	
	/**
	 * Records come in pairs, a key record and then a data record, and currentPosition switches
	 * between the two. A key record without GENERAL_HORSES gives the horse id; one with it makes
	 * the next record be skipped. For [K1, D1, general, X, K2, D2] the result is two entries, one
	 * for K1 and one for K2. The whole stored list is replaced.
	 */
	public void parseHistoryInfo(Message message) {
		Record[] messageRecords = message.getRecords();

		if (messageRecords != null && messageRecords.length > 0) {
			List<PriceHistoryInfo> infoList = new ArrayList<PriceHistoryInfo>(messageRecords.length);
			String horseId = null;
			int currentPosition = 1;
			boolean readSpecialInformation = false;

			for (Record rec : messageRecords) {
				if (currentPosition == 1) {
					Object[] fields = rec.getFields();
					if (rec != null && rec.toString().indexOf(GENERAL_HORSES) == -1) {
						horseId = GlobalUtil.getHorseUniqueId(fields[0].toString());
					}
					else {
						readSpecialInformation = true;
					}
					currentPosition = 2;
				}
				else {
					if (readSpecialInformation) {
						readSpecialInformation = false;
						currentPosition = 1;
					}
					else {
						Object[] fields = rec.getFields();

						PriceHistoryInfo info = new PriceHistoryInfo();
						info.setHorseId(horseId);
						// Same field layout as parseDeltaHistory: fields 3–5 for the fractional
						// string and 8–10 for the decimal string.
						info.setHistoryFractional(GlobalUtil.getHistoryString(fields[3].toString(), fields[4].toString(), fields[5].toString()));
						info.setHistoryDecimal(GlobalUtil.getHistoryString(fields[8].toString(), fields[9].toString(), fields[10].toString()));
											
						infoList.add(info);

						currentPosition = 1;
					}
				}
			}
			
			setPriceHistoryInfo(infoList);
		}
	}
	
	/**
	 * Takes a full price snapshot for one topic and merges it with the stored entries of all other
	 * topics. Records come in header/data pairs: an EACH_WAY header makes the next record's first
	 * field the each-way text, an INFO…HORSES header makes it the BOG flag, and any other header
	 * is a horse key for a price record.
	 */
	public void parseBettingInfo(Message message) {
		Record[] messageRecords = message.getRecords();

		if (messageRecords != null && messageRecords.length > 0) {
			
			List<BettingInfo> infoList = new ArrayList<BettingInfo>(messageRecords.length);
			String horseId = null;
			int currentPosition = 1;
			boolean readSpecialInformation = false;
			boolean readBOG = false;
			String topic = message.getTopic();
			if (bOGrecieved==null){
				bOGrecieved = new HashMap<String, Boolean>();
			}
			if (eachWayString==null){
				eachWayString = new HashMap<String, String>();
			}
			// Reset before parsing, so a snapshot without a BOG record leaves the flag false for
			// this topic.
			bOGrecieved.put(GlobalUtil.getTopicUID(topic), false);
			// Other topics' prices stay: Pricewise runners come from several races' topics.
			for (BettingInfo info : bettingInfo == null ? infoList : bettingInfo) {
				if (!info.getTopicUID().equals(GlobalUtil.getTopicUID(topic))) {
					infoList.add(info);
				}
			}
			
			for (Record rec : messageRecords) {
				if (currentPosition == 1) {
					Object[] fields = rec.getFields();
					// Only the first field of a header record is inspected; EACH_WAY is checked
					// before INFO/HORSES, so a header matching both counts as each-way.
					if (fields[0].toString().contains("EACH_WAY")) {
						readSpecialInformation = true;
					}
					else if (fields[0].toString().contains("INFO") && fields[0].toString().contains("HORSES")) {
						readBOG = true;
					}
					else {
						horseId = GlobalUtil.getHorseUniqueId(fields[0].toString());
					}
					currentPosition = 2;
				}
				else {
					Object[] fields = rec.getFields();
					if (readSpecialInformation) {
						eachWayString.put(GlobalUtil.getTopicUID(topic), fields[0].toString());
						readSpecialInformation = false;
						currentPosition = 1;
					}
					else if (readBOG) {
						bOGrecieved.put(GlobalUtil.getTopicUID(topic), fields[0].toString().equals("1"));
						readBOG = false;
						currentPosition = 1;
					}
					else {
						BettingInfo info = new BettingInfo();
						info.setHorseId(horseId);
						String betSlipStr = fields[3].toString();
						info.setBetSlip(betSlipStr);
						// The selection id is the bet slip text before the first "|", so "123|abc"
						// gives "123"; without a "|" no selection id is set.
						int end = betSlipStr.indexOf("|");
						if (end != -1){
							info.setSelectionId(betSlipStr.substring(0, end));
						}
						info.setDecimal(fields[2].toString());
						info.setFraction(fields[1].toString());
						info.setSuspend(fields[5].toString().equals("1"));
						info.setNoRunner(fields[6].toString().equals("1"));
						info.setTopicUID(GlobalUtil.getTopicUID(topic));
						// Back to expecting a header, which keeps the header/data pairing for the
						// next record.
						currentPosition = 1;
						
						infoList.add(info);
					}
				}
			}
			
			setBettingInfo(infoList);
		}
	}
	
	/**
	 * Drops all streamed data (prices, history, each-way text, BOG flags, commentary, results) and
	 * resets the status to the upcoming label; race lists and preferences are left as they are.
	 */
	public void clearBettingInfo() {
		bettingInfo = null;
		priceHistoryInfo = null;
		eachWayString = null;
		bOGrecieved = null;
		commentaryInfo = null;
		resultsInfo = null;
		setCurrentRaceStatus(ContextHolder.getInstance().getContext().getString(R.string.upcoming));
	}
	public List<BettingInfo> getBettingInfo() {
		return bettingInfo;
	}
	
	/**
	 * Returns the first entry for the horse in list order, whichever topic it came from; after
	 * parseBettingInfo, entries from other topics come before the freshly parsed ones.
	 */
	public BettingInfo getBettingObject(String horseId) {
		BettingInfo retInfo = null;
		List<BettingInfo> infoList = getBettingInfo();

		if (infoList != null) {
			for (BettingInfo info: infoList) {
				if (info.getHorseId().equals(horseId)) {
					retInfo = info;
					break;
				}
			}
		}
		
		return retInfo;
	}

	/**
	 * Exact lookup by horse and topic UID, matching the key parseDeltaInfo uses.
	 */
	public BettingInfo getBettingObject(String horseId, String topicUID) {
		BettingInfo retInfo = null;
		List<BettingInfo> infoList = getBettingInfo();

		if (infoList != null) {
			for (BettingInfo info: infoList) {
				if (info.getHorseId().equals(horseId) && info.getTopicUID().equals(topicUID)) {
					retInfo = info;
					break;
				}
			}
		}
		
		return retInfo;
	}
	
	/**
	 * Reads a progress code from the first field of the first record and maps it, ignoring case,
	 * to a status label; "o" gives the race-off label. A null field becomes "", and an empty or
	 * unknown code keeps the current status unchanged.
	 */
	public void parseGlobalMessage(Message message) {
		Record[] messageRecords = message.getRecords();
		if (messageRecords != null && messageRecords.length > 0) {
    		Context context = ContextHolder.getInstance().getContext();
			Object[] fields = messageRecords[0].getFields();
			String progressCode;
			if (fields[0] == null) {
				progressCode = "";
			}
			else {
				progressCode = fields[0].toString();
			}

			String raceStatus = currentRaceStatus;
			if (progressCode.equalsIgnoreCase("A")) {
				raceStatus = context.getString(R.string.unused);
			}
			else if (progressCode.equalsIgnoreCase("B")) {
				raceStatus = context.getString(R.string.goingDown);
			}
			else if (progressCode.equalsIgnoreCase("C")) {
				raceStatus = context.getString(R.string.atThePost);
			}
			else if (progressCode.equalsIgnoreCase("D")) {
				raceStatus = context.getString(R.string.startDelay);
			}
			else if (progressCode.equalsIgnoreCase("E")) {
				raceStatus = context.getString(R.string.goingBehind);
			}
			else if (progressCode.equalsIgnoreCase("H")) {
				raceStatus = context.getString(R.string.underOrders);
			}
			else if (progressCode.equalsIgnoreCase("J")) {
				raceStatus = context.getString(R.string.whiteFlag);
			}
			else if (progressCode.equalsIgnoreCase("K")) {
				raceStatus = context.getString(R.string.falseStart);
			}
			else if (progressCode.equalsIgnoreCase("N")) {
				raceStatus = context.getString(R.string.backPaddock);
			}
			else if (progressCode.equalsIgnoreCase("O")) {
				raceStatus = context.getString(R.string.raceOff);
			}
			else if (progressCode.equalsIgnoreCase("X")) {
				raceStatus = context.getString(R.string.upcoming);
			}
			setCurrentRaceStatus(raceStatus);
		}
	}
	
	/**
	 * Expects the topic UID used as key in parseBettingInfo, not the full topic.
	 */
	public String getEachWayString(String topic) {
		return eachWayString.get(topic);
	}

	public BettingInfo getCurrentBettingInfo() {
		return currentBettingInfo;
	}

	public void setCurrentBettingInfo(BettingInfo currentBettingInfo) {
		this.currentBettingInfo = currentBettingInfo;
	}

	public String getCurrentRunner() {
		return currentRunner;
	}

	public void setCurrentRunner(String currentRunner) {
		this.currentRunner = currentRunner;
	}

	public String getCurrentRaceStatus() {
		// The raw label is put into the raceStatus format string, so callers always get the
		// wrapped text.
		return String.format(ContextHolder.getInstance().getContext().getString(R.string.raceStatus), currentRaceStatus);
	}

	public void setCurrentRaceStatus(String currentRaceStatus) {
		this.currentRaceStatus = currentRaceStatus;
	}

	public synchronized void setBettingInfo(List<BettingInfo> bettingInfo) {
		this.bettingInfo = bettingInfo;
	}
	
	/**
	 * Keyed by topic UID, as stored by parseBettingInfo.
	 */
	public boolean isBOGrecieved(String topic) {
		return bOGrecieved.get(topic);
	}
	
	public void setChoisenTab(ChoisenTab choisenTab) {
		this.choisenTab = choisenTab;
	}
	
	public int getFormLines() {
		return formLines;
	}

	public void setFormLines(int formLines) {
		this.formLines = formLines;
	}

	public RunnerOrder getRunnerOrder() {
		return runnerOrder;
	}

	public void setRunnerOrder(RunnerOrder runnerOrder) {
		this.runnerOrder = runnerOrder;
	}

	public boolean isFractionalOdds() {
		return fractionalOdds;
	}

	public void setFractionalOdds(boolean fractionalOdds) {
		this.fractionalOdds = fractionalOdds;
	}

	public boolean isEnableHorseComment() {
		return enableHorseComment;
	}

	public void setEnableHorseComment(boolean enableHorseComment) {
		this.enableHorseComment = enableHorseComment;
	}

	public HashMap<RunnerOrder, String> getMapOrderString() {
		return mapOrderString;
	}
	
	/**
	 * Reads display choices with defaults: 4 form lines, horse comments on, fractional odds, and
	 * the first RunnerOrder. The runner order is restored from its stored ordinal, so an ordinal
	 * out of range throws ArrayIndexOutOfBoundsException.
	 */
	public void loadPreferences() {
		Context context = ContextHolder.getInstance().getContext();
        String prefName = "RasingPostAppPrefs";
        SharedPreferences settings =  context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        formLines = settings.getInt("formLines", 4);
        enableHorseComment = settings.getBoolean("enableHorseComment", true);
        fractionalOdds = settings.getBoolean("oddsDisplay", true);
        runnerOrder = RunnerOrder.values()[settings.getInt("runnerOrder", 0)];
        
        String settingStr = settings.getString("runnerInfo", "");

        // An empty string means nothing was ever saved and gives five default lines; "none" means
        // the user chose no lines; anything else is "-"-separated ordinals, so "0-4-3" gives
        // PriceHistory, Form, RPRating. Items are appended to whatever includesItems already
        // holds.
        if(settingStr.equals("")) {
            includesItems.add(RunnerInfo.PriceHistory);
            includesItems.add(RunnerInfo.Form);
            includesItems.add(RunnerInfo.RPRating);
            includesItems.add(RunnerInfo.Trainer);
            includesItems.add(RunnerInfo.Jockey);
        }
        else if(!settingStr.equals("")&&!settingStr.equals("none")) {        	
            String[] array = settingStr.split("-");
            for(String value: array) {
                int index = Integer.parseInt(value);
                includesItems.add(RunnerInfo.values()[index]);
            }
        }        
        prefsLoaded = true;
	}

	public boolean isNeedSort() {
		return needSort;
	}

	public void setNeedSort(boolean needSort) {
		this.needSort = needSort;
	}

	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	
	/**
	 * Always returns a new list, never null: commentary lines first, then results lines.
	 */
	public List<String> getCommentaries() {
		List<String> retValue = new ArrayList<String>();
		if (commentaryInfo != null) {
			retValue.addAll(commentaryInfo);
		}
		if (resultsInfo != null) {
			retValue.addAll(resultsInfo);
		}
		return retValue;
	}
	
	/**
	 * Sorts in place the runner list inside the first race of objectsList (Card tab or landscape)
	 * or of formList (Form tab in portrait). In portrait with Tips or Commentary, list stays null
	 * and nothing is sorted, yet needSort is still cleared.
	 */
	public void sortList() {

		Context context = ContextHolder.getInstance().getContext();
		List<IRPBOObject> list = null;
		if (choisenTab == ChoisenTab.Card || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			if (objectsList == null || objectsList.isEmpty()) {
				return;
			}
			list = ((CardsDetailedRace) objectsList.get(0)).getRunnerArrayList();
			
		}else{	
			if (choisenTab == ChoisenTab.Form) {
				
				if (formList == null || formList.isEmpty()) {
					return;
				}
				list = ((CardsDetailedRace) formList.get(0)).getRunnerArrayList();
			}
		}
		if (list != null){

	        // Collections.sort is stable, so runners that compare equal keep their previous
	        // relative order.
	        switch (runnerOrder) {
	            case HorseNumber:
	            	OrderHorseNumberComparator comparatorHnumber = new OrderHorseNumberComparator();
	                Collections.sort(list, comparatorHnumber);
	                break;
	            case RacingPostRating:
	            	OrderRPRComparator comparatoRpr = new OrderRPRComparator();
	                Collections.sort(list, comparatoRpr);
	                break;
	            case TopspeedRating:
	            	OrderTopSpeedComparator comparatorTopSpeed = new OrderTopSpeedComparator();
	                Collections.sort(list, comparatorTopSpeed);
	                break;
	            case Weight:
	            	OrderWeightComparator comparatorWeight = new OrderWeightComparator();
	                Collections.sort(list, comparatorWeight);
	                break;
	            case Age:
	            	OrderAgeComparator comparatorAge = new OrderAgeComparator();
	                Collections.sort(list, comparatorAge);
	                break;
	            case HorseAZ:
	            	OrderHorseAZComparator comparatorHorseAZ = new OrderHorseAZComparator();
	                Collections.sort(list, comparatorHorseAZ);
	                break;
	            case Odds:
	            	OrderOddsComparator comparatorOdds = new OrderOddsComparator();
	                Collections.sort(list, comparatorOdds);
	                break;
	        }
		}
		needSort = false;
	}

	public List<RunnerInfo> getIncludesItems() {
		return includesItems;
	}

	/**
	 * Reverse lookup from a label: values() and keySet() of the same unchanged HashMap iterate in
	 * matching order, so index i pairs a label with its key. The first matching label wins, and an
	 * item already present is not added twice.
	 */
	public void addItem(String value) {
		for (int i = 0; i < mapInfoString.values().size(); i++) {
			if (value.equals(mapInfoString.values().toArray()[i])) {
				RunnerInfo info = (RunnerInfo)mapInfoString.keySet().toArray()[i];
				if (!includesItems.contains(info)) {
					includesItems.add(info);
				}
				break;
			}
		}
	}

	/**
	 * Same index pairing as addItem; a label with no match leaves the list as it is.
	 */
	public void removeItem(String value) {
		for (int i = 0; i < mapInfoString.values().size(); i++) {
			if (value.equals(mapInfoString.values().toArray()[i])) {
				includesItems.remove((RunnerInfo)mapInfoString.keySet().toArray()[i]);
				break;
			}
		}
	}

	/**
	 * Writes only the runnerInfo setting; the other preferences read by loadPreferences are not
	 * written here. An empty selection is stored as "none" so loadPreferences can tell it apart
	 * from never saved.
	 */
	public void savePrefereces() {
		Context context = ContextHolder.getInstance().getContext();
        String prefName = "RasingPostAppPrefs";
        SharedPreferences settings =  context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String settingsString = "";

        if (includesItems.size()==0){
            settingsString = "none";
        } else {
        	// Walks the constants in declaration order, so the string follows enum order rather
        	// than list order: [Form, PriceHistory] is saved as "0-4".
        	for (RunnerInfo info: RunnerInfo.values()){
        		if(includesItems.contains(info)) {
        			if(settingsString.length()>0){
        				settingsString += "-";
        				settingsString += info.ordinal();
        			} else {
        				settingsString += info.ordinal();
        			}
                }
        	}           
        }
        editor.putString("runnerInfo", settingsString);
        // commit writes synchronously before returning.
        editor.commit();
	}

	/**
	 * Swaps two positions in the shown order; either index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public void replaceRunnerInfoItems(int firstIndex, int secondIndex) {
		RunnerInfo first = includesItems.get(firstIndex);
		RunnerInfo second = includesItems.get(secondIndex);
		includesItems.set(firstIndex, second);
		includesItems.set(secondIndex, first);
	}

	/**
	 * Builds one styled line for a runner: a grey label followed by the value. Jockey, Trainer and
	 * Tips show a dash when empty and Form shows the unraced label; RPRating, TSRating and Weight
	 * return null when their value is missing.
	 */
	public Spanned getTextForInfo(RunnerInfo info, Runner runner) {
		Context context = ContextHolder.getInstance().getContext();
		Resources res = context.getResources();
		switch (info) {
			case PriceHistory:
				// Empty text when the horse has no betting entry or is suspended; see
				// getPriceHistoryForName.
				return Html.fromHtml(getPriceHistoryForName(runner.getName()));

			case Jockey:
				SpannableString staticj = new SpannableString(context.getString(R.string.jockey));
				staticj.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)), 0, staticj.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (runner.getJockey() != null && runner.getJockey().length() > 0) {
					return (Spanned) TextUtils.concat(staticj," ", Html.fromHtml(runner.getJockey()));
				}
				else {
					return (Spanned) TextUtils.concat(staticj," ", Html.fromHtml("&mdash;"));
				}

			case AgeAndSex:
				// Age goes in bold before "-y-o" and the sex gets its first letter upper-cased, so
				// age "5" with sex "gelding" gives bold 5, then "-y-o Gelding". An empty sex
				// string makes substring throw.
				String yoStr = String.format("<b>%s</b>-y-o", runner.getAge());
				String tempStr = String.format("%s %s%s", yoStr, runner.getSex().substring(0, 1).toUpperCase(), runner.getSex().substring(1));
				return Html.fromHtml(tempStr);

			case RPRating:
				if (runner.getRpr() != null) {
					SpannableString rating = new SpannableString(Html.fromHtml(runner.getRpr()));
					rating.setSpan(new StyleSpan(Typeface.BOLD), 0, rating.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					SpannableString staticText = new SpannableString(context.getString(R.string.rpRating));
					staticText.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)), 0, staticText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					return (Spanned) TextUtils.concat(staticText," ", rating);
				}
				break;

			case Form:
				SpannableString staticText = new SpannableString(context.getString(R.string.form));
				staticText.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)), 0, staticText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (runner.getForm() != null && runner.getForm().length() > 0) {
					return (Spanned) TextUtils.concat(staticText," ", Html.fromHtml(runner.getForm()));
				}
				else {
					return (Spanned) TextUtils.concat(staticText," ", context.getString(R.string.unraced));
				}

			case Trainer:
				SpannableString statict = new SpannableString(context.getString(R.string.trainer));
				statict.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)), 0, statict.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (runner.getTrainer() != null && runner.getTrainer().length() > 0) {
					return (Spanned) TextUtils.concat(statict," ", Html.fromHtml(runner.getTrainer()));
				}
				else {
					return (Spanned) TextUtils.concat(statict," ", Html.fromHtml("&mdash;"));
				}

			case Weight:
				if (runner.getWeight() != null && runner.getWeight().length() > 0) {
					// Weight is stones and pounds joined by "-": "9-7" gives bold 9, the stone
					// label, a space, bold 7 and the pounds label; "9" gives only the stones part.
					String[] weight = runner.getWeight().split("-");
					if (weight[0] != null) {
						SpannableString weight1 = new SpannableString(weight[0]);
						weight1.setSpan(new StyleSpan(Typeface.BOLD), 0, weight1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						SpannableString st = new SpannableString(context.getString(R.string.st));
						st.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)), 0, st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (weight.length > 1 && weight[1] != null) {
							SpannableString weight2 = new SpannableString(weight[1]);
							weight2.setSpan(new StyleSpan(Typeface.BOLD), 0, weight2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							SpannableString lbs = new SpannableString(context.getString(R.string.lbs));
							lbs.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)), 0, lbs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							return (Spanned) TextUtils.concat(weight1, st, " ", weight2, lbs);
						}
						else {
							return (Spanned) TextUtils.concat(weight1, st);
						}
					}
				}
				break;

			case TSRating:
				if (runner.getTopSpeed() != null) {
					SpannableString staticTextS = new SpannableString(context.getString(R.string.topSpeed));
					staticTextS.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)), 0, staticTextS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return (Spanned) TextUtils.concat(staticTextS," ", Html.fromHtml(runner.getTopSpeed()));
				}
				break;

			case Tips:
				SpannableString tips = new SpannableString(context.getString(R.string.infoTips));
				tips.setSpan(new ForegroundColorSpan(res.getColor(R.color.grey)), 0, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (runner.getTipsQuantity() != null && runner.getTipsQuantity().length() > 0) {
					return (Spanned) TextUtils.concat(tips," ", Html.fromHtml(runner.getTipsQuantity()));
				}
				else {
					return (Spanned) TextUtils.concat(tips," ", Html.fromHtml("&mdash;"));
				}

			default:
				break;
		}
		return null;
	}

	public HashMap<RunnerInfo, String> getMapInfoString() {
		return mapInfoString;
	}

	public boolean isPrefsLoaded() {
		return prefsLoaded;
	}

	public ChoisenTab getCurrentChoisenTab() {
		return choisenTab;
	}

	public List<IRPBOObject> getFormList() {
		return formList;
	}

	public List<IRPBOObject> getTipsList() {
		return tipsList;
	}

	/**
	 * Card, Commentary or landscape read the first race of objectsList; Form and Tips read their
	 * own list. The result is null when the chosen list is missing or empty.
	 */
	public CardsDetailedRace getCurrentRace() {
		Context context = ContextHolder.getInstance().getContext();
		if (choisenTab == ChoisenTab.Card
			|| choisenTab == ChoisenTab.Commentary
			|| context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {

			CardsDetailedRace ret =null;
			if ( objectsList!=null && objectsList.size()>0 ){			
				ret = (CardsDetailedRace)objectsList.get(0);
			}
			return ret;
		}

		if (choisenTab == ChoisenTab.Form) {
			if (formList != null && formList.size() > 0) {
				return (CardsDetailedRace)formList.get(0);
			}
		}
		else if (choisenTab == ChoisenTab.Tips) {
			if (tipsList != null && tipsList.size() > 0) {
				return (CardsDetailedRace)tipsList.get(0);
			}
		}
				
		return null;


	}

	/**
	 * Chooses the list by choisenTabHorse alone, with no regard to orientation; a null or
	 * Commentary value gives null.
	 */
	public CardsDetailedRace getCurrentRaceHorse() {
		
		CardsDetailedRace ret =null;

		if(choisenTabHorse==ChoisenTab.Card) {		
			if ( objectsList!=null && objectsList.size()>0 ){			
				ret = (CardsDetailedRace)objectsList.get(0);
			}
		} else if(choisenTabHorse==ChoisenTab.Form){
			if ( formList!=null && formList.size()>0 ){		
				ret = (CardsDetailedRace)formList.get(0);
			}
		}else if(choisenTabHorse==ChoisenTab.Tips){
			if ( tipsList!=null && tipsList.size()>0 ){
				ret = (CardsDetailedRace)tipsList.get(0);
			}	
		}

		return ret;
	}
	
	@Override
	public void invalidateDataObjects() {
		Context context = ContextHolder.getInstance().getContext();
		if (choisenTab == ChoisenTab.Card || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(objectsList!=null)
				objectsList.clear();
		}
		else if (choisenTab == ChoisenTab.Form) {
			if(formList!=null)
				formList.clear();
		}
		else if (choisenTab == ChoisenTab.Tips) {
			if(tipsList!=null)
				tipsList.clear();
		}		
	}

	public int getRaceTitleCounter() {
		return raceTitleCounter;
	}

	public void setRaceTitleCounter(int raceTitleCounter) {
		this.raceTitleCounter = raceTitleCounter;
	}

	public ChoisenTab getChoisenTabHorse() {
		return choisenTabHorse;
	}

	public void setChoisenTabHorse(ChoisenTab choisenTabHorse) {
		this.choisenTabHorse = choisenTabHorse;
	}

	/**
	 * Sets the list inherited from AbstractDataManager that the card feed and getCurrentRace read.
	 */
	public void setObjectsList(List<IRPBOObject> objectsList) {
		this.objectsList = objectsList;
	}	
	
	public void setFormList(List<IRPBOObject> formList) {
		this.formList = formList;
	}

	public void setTipsList(List<IRPBOObject> tipsList) {
		this.tipsList = tipsList;
	}
	
	public List<PriceHistoryInfo> getPriceHistoryInfo() {
		return priceHistoryInfo;
	}

	public void setPriceHistoryInfo(List<PriceHistoryInfo> priceHistoryInfo) {
		this.priceHistoryInfo = priceHistoryInfo;
	}
	
	/**
	 * Turns the name into the horse UID via GlobalUtil; history is returned only when a betting
	 * entry exists for that UID and is not suspended, else "".
	 */
	public String getPriceHistoryForName(String horseName) {
		String horseUID = GlobalUtil.getHorseUniqueIdromName(horseName);
		BettingInfo info = getBettingObject(horseUID);
		return (info != null && info.isSuspend() == false) ? getPriceHistoryForId(horseUID) : "";
	}
	/**
	 * Scans the whole list without stopping, so when a horse has several entries the last one
	 * wins; the odds preference chooses fractional or decimal, and "" is returned when nothing
	 * matches.
	 */
	public String getPriceHistoryForId(String horseId) {
		String retValue = "";
		
		if (priceHistoryInfo != null && priceHistoryInfo.size() > 0) {
			for (PriceHistoryInfo info: priceHistoryInfo) {
				if (info.getHorseId().equals(horseId)) {
					if (isFractionalOdds()) {
						retValue = info.getHistoryFractional();
					}
					else {
						retValue = info.getHistoryDecimal();
					}
				}
			}
		}
		
		return retValue;
	}

}
