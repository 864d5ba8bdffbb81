/*
 * Parses a detailed race card into one map per root element. Each map holds race-level values, a
 * runner list whose entries each carry a list of past-form results, and a tipster selection list.
 * readStartAttributes switches currentSection whenever a root, runner, result or selection element
 * starts and opens the matching map, and readEndValues stores each closing tag's text into the map
 * of the current section. Element order matters: a runner must follow a root and a result must
 * follow a runner, because each appends to the most recently opened parent. getData turns each
 * root map into a CardsDetailedRace with Runner, FormResult and TipstersSelection children, and
 * the adsChangeDelay text is kept in additionalProperties.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.CardsDetailedRace;
import com.fenrodex.bo.FormResult;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;
import com.fenrodex.bo.TipstersSelection;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.xml.RPXMLHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class CardXMLHandler extends RPXMLHandler {
	// Root Node Values
	final static String SECTION_ROOT = "root";
	final static String SECTION_RUNNER = "runner";
	final static String SECTION_RESULTS = "results";
	final static String SECTION_SELECTIONS = "selections";

	final static String ID = "id";
	final static String TITLE = "title";
	final static String CLASS = "class";
	final static String AGES_ALLOWED = "agesAllowed";
	final static String TYPE = "type";
	final static String GOING = "going";
	final static String GROUP = "group";
	final static String TV_TEXT = "tvText";
	final static String DISTANCE = "distance";
	final static String RACE_DESCRIPTION = "raceDescription";
	final static String BOOKMAKER = "bookmaker";
	final static String DIOMED_VERDICT = "diomedVerdict";
	final static String KEY_STATS = "keyStats";
	final static String TIPS_QUANTITY = "tipsQuantity";
	final static String USER_TYPE = "userType";
	final static String IS_FAILED = "isFailed";
	final static String OUTCOME_POSITION = "outcomePosition";
	final static String NO_RUNNERS = "noRunners";

	final static String NUMBER = "number";
	final static String NAME = "name";
	final static String SILK = "silk";
	final static String TRAINER = "trainer";
	final static String JOCKEY = "jockey";
	final static String AGE = "age";
	final static String RUNNER_WEIGHT = "runner_weight";
	final static String SEX = "sex";
	final static String COMMENT = "comment";
	final static String SPOTLIGHT = "spotlight";
	final static String RPR = "rpr";
	final static String TOP_SPEED = "topSpeed";
	final static String FORM = "form";
	final static String DRAW = "draw";

	final static String SOURCE = "source";
	final static String RUNNER_NAME = "runnerName";

	final static String RACE_TITLE = "raceTitle";
	final static String RACE_DATE = "raceDate";
	final static String COURSE = "course";
	final static String RACE_TYPE = "raceType";
	final static String RESULT = "result";
	final static String SELECTION = "selection";

	final static String WEIGHT = "weight";
	
	/**
	 * Public key under which the adsChangeDelay text is exposed through getAdditionalProperties.
	 */
	public final static String ADS_CHANGE_DELAY = "adsChangeDelay";
	final static String VALUE_BETTING_LINK = "bettingLink";	

	/**
	 * Names the map that closing-tag text goes into; it holds only section constants and is
	 * compared by reference.
	 */
	private String currentSection;
	protected HashMap<String, String> currentSelectionMap;
	protected HashMap<String, String> currentResultMap;
	protected HashMap<String, Object> currentRunnerMap;
	/**
	 * Despite its name this is a list, with one map per root element; the runner and selection
	 * lists sit under the runner and selections keys.
	 */
	protected List<HashMap<String, Object>> rootMap = new ArrayList<HashMap<String, Object>>();

	@Override
	public void readStartAttributes(String qName, Attributes attributes) {

		if (qName.equalsIgnoreCase(SECTION_ROOT)) {
			parseStarted = true;
			currentSection = SECTION_ROOT;
			ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
			// Both child lists are created at the root start so getData can cast and iterate them
			// even when the race has no runners or selections.
			rootMap.add(new HashMap<String, Object>());
			rootMap.get(rootMap.size() - 1).put(SECTION_RUNNER, array);

			ArrayList<HashMap<String, String>> selectionAray = new ArrayList<HashMap<String, String>>();
			rootMap.get(rootMap.size() - 1).put(SECTION_SELECTIONS, selectionAray);
		}

		if (qName.equalsIgnoreCase(SECTION_RUNNER)) {
			parseStarted = true;
			currentSection = SECTION_RUNNER;
			ArrayList<HashMap<String, Object>> arrayCards = (ArrayList<HashMap<String, Object>>) rootMap
					.get(rootMap.size() - 1).get(SECTION_RUNNER);
			ArrayList<HashMap<String, String>> arrayResults = new ArrayList<HashMap<String, String>>();
			currentRunnerMap = new HashMap<String, Object>();
			// Each runner starts with an empty results list; getData type-checks this value before
			// casting it.
			currentRunnerMap.put(SECTION_RESULTS, arrayResults);
			arrayCards.add(currentRunnerMap);
		}

		// A result is appended to the runner opened most recently, and closing tags fill this
		// result until another section starts.
		if (qName.equalsIgnoreCase(RESULT)) {
			parseStarted = true;
			currentSection = SECTION_RESULTS;
			ArrayList<HashMap<String, String>> arrayResults = (ArrayList<HashMap<String, String>>) currentRunnerMap
					.get(SECTION_RESULTS);
			currentResultMap = new HashMap<String, String>();
			arrayResults.add(currentResultMap);
		}

		// Selections belong to the race, not to a runner, so they are appended to the latest root
		// map.
		if (qName.equalsIgnoreCase(SELECTION)) {
			parseStarted = true;
			currentSection = SECTION_SELECTIONS;
			ArrayList<HashMap<String, String>> arrayResults = (ArrayList<HashMap<String, String>>) rootMap
					.get(rootMap.size() - 1).get(SECTION_SELECTIONS);
			currentSelectionMap = new HashMap<String, String>();
			arrayResults.add(currentSelectionMap);
		}

		// Attributes are read after the section switches above, so a runner's id attribute lands
		// in the map just created for it.
		if (parseStarted) {
			if (qName.equalsIgnoreCase(SECTION_RUNNER)) {
				currentRunnerMap.put(ID, attributes.getValue(ID));
			}
			// Spotlight attributes are stored on the runner only while the runner section is
			// current.
			if (qName.equalsIgnoreCase(SPOTLIGHT) && (currentSection == SECTION_RUNNER)) {
				currentRunnerMap.put(IS_FAILED, attributes.getValue(IS_FAILED));
				currentRunnerMap.put(USER_TYPE, attributes.getValue(USER_TYPE));
			}
			// An rpr element inside a result carries its own isFailed and userType, which are kept
			// on that result rather than on the runner.
			if (qName.equalsIgnoreCase(RPR) && (currentSection == SECTION_RESULTS)) {
				currentResultMap.put(IS_FAILED, attributes.getValue(IS_FAILED));
				currentResultMap.put(USER_TYPE, attributes.getValue(USER_TYPE));
			}
		}
		
		if (qName.equalsIgnoreCase(ADS_CHANGE_DELAY) ) {
			parseStarted = true;
		}

	}

	@Override
	public void readEndValues(String qName) {
		// Text goes into exactly one section map, chosen by the section that started last; the
		// closing tags of the section elements themselves are stored too.
		if (currentSection == SECTION_ROOT) {
			rootMap.get(rootMap.size() - 1).put(qName, builder.toString());
		}
		if (currentSection == SECTION_RUNNER) {
			currentRunnerMap.put(qName, builder.toString());
		}
		if (currentSection == SECTION_RESULTS) {
			currentResultMap.put(qName, builder.toString());
		}
		if (currentSection == SECTION_SELECTIONS) {
			currentSelectionMap.put(qName, builder.toString());
		}
		
		// The delay text is copied to additionalProperties in addition to whichever section map
		// received it above.
		if (qName.equalsIgnoreCase(ADS_CHANGE_DELAY)) {
			parseStarted = true;
			additionalProperties.put(ADS_CHANGE_DELAY, builder.toString());
		}
		
		// The verdict and key stats always go to the latest root map, even when runner or
		// selection content has already switched the section.
		if (qName.equalsIgnoreCase(DIOMED_VERDICT)) {
			rootMap.get(rootMap.size() - 1).put(qName, builder.toString());
		}
		
		if (qName.equalsIgnoreCase(KEY_STATS)) {
			rootMap.get(rootMap.size() - 1).put(qName, builder.toString());
		}

	}

	@Override
	public List<IRPBOObject> getData() {

		// Sized for one race; the list still grows if the XML holds several root elements.
		List<IRPBOObject> retRaceArray = new ArrayList<IRPBOObject>(1);

		for (HashMap<String, Object> mapMeeting : rootMap) {

			CardsDetailedRace rootObject = new CardsDetailedRace();
			rootObject.setId(GlobalUtil.getStringValue(mapMeeting.get(ID)));
			rootObject.setTitle(GlobalUtil.getStringValue(mapMeeting.get(TITLE)));
			rootObject.setKlass(GlobalUtil.getStringValue(mapMeeting.get(CLASS)));
			rootObject.setAgesAllowed(GlobalUtil.getStringValue(mapMeeting.get(AGES_ALLOWED)));
			rootObject.setType(GlobalUtil.getStringValue(mapMeeting.get(TYPE)));
			rootObject.setGoing(GlobalUtil.getStringValue(mapMeeting.get(GOING)));
			rootObject.setGroup(GlobalUtil.getStringValue(mapMeeting.get(GROUP)));
			rootObject.setTvText(GlobalUtil.getStringValue(mapMeeting.get(TV_TEXT)));
			rootObject.setDistance(GlobalUtil.getStringValue(mapMeeting.get(DISTANCE)));
			rootObject.setRaceDescription(GlobalUtil.getStringValue(mapMeeting.get(RACE_DESCRIPTION)));
			rootObject.setBookmaker(GlobalUtil.getStringValue(mapMeeting.get(BOOKMAKER)));
			rootObject.setBettingLink(GlobalUtil.getStringValue(mapMeeting.get(VALUE_BETTING_LINK)));
			rootObject.setDiomedVerdict(GlobalUtil.getStringValue(mapMeeting.get(DIOMED_VERDICT)));
			rootObject.setKeyStats(GlobalUtil.getStringValue(mapMeeting.get(KEY_STATS)));
			
			
			
			
			ArrayList<HashMap<String, Object>> arrayRunner = (ArrayList<HashMap<String, Object>>) mapMeeting.get(SECTION_RUNNER);
			rootObject.setRunnerArrayList(new ArrayList<Runner>(arrayRunner.size()));

			for (HashMap<String, Object> mapRace : arrayRunner) {

				Runner runnerObject = new Runner();
				runnerObject.setId(GlobalUtil.getStringValue(mapRace.get(ID)));
				runnerObject.setNumber(GlobalUtil.getStringValue(mapRace.get(NUMBER)));
				// Of the runner fields, only the name is passed through GlobalUtil.unescape.
				runnerObject.setName(GlobalUtil.unescape(GlobalUtil.getStringValue(mapRace.get(NAME))));
				runnerObject.setSilk(GlobalUtil.getStringValue(mapRace.get(SILK)));
				runnerObject.setTrainer(GlobalUtil.getStringValue(mapRace.get(TRAINER)));
				runnerObject.setJockey(GlobalUtil.getStringValue(mapRace.get(JOCKEY)));
				runnerObject.setAge(GlobalUtil.getStringValue(mapRace.get(AGE)));
				// When both weight and runner_weight hold non-empty text, runner_weight wins
				// because it is applied second.
				if (mapRace.get(WEIGHT) != null && GlobalUtil.getStringValue(mapRace.get(WEIGHT)).length() > 0 ) {
					runnerObject.setWeight(GlobalUtil.getStringValue(mapRace.get(WEIGHT)));					
				}
				if (mapRace.get(RUNNER_WEIGHT) != null && GlobalUtil.getStringValue(mapRace.get(RUNNER_WEIGHT)).length() > 0 ) {
					runnerObject.setWeight(GlobalUtil.getStringValue(mapRace.get(RUNNER_WEIGHT)));					
				}				
				runnerObject.setSex(GlobalUtil.getStringValue(mapRace.get(SEX)));
				runnerObject.setComment(GlobalUtil.getStringValue(mapRace.get(COMMENT)));
				runnerObject.setFailed(GlobalUtil.getStringValue(mapRace.get(IS_FAILED)));
				runnerObject.setUserType(GlobalUtil.getStringValue(mapRace.get(USER_TYPE)));
				runnerObject.setRpr(GlobalUtil.getStringValue(mapRace.get(RPR)));
				runnerObject.setTopSpeed(GlobalUtil.getStringValue(mapRace.get(TOP_SPEED)));
				runnerObject.setForm(GlobalUtil.getStringValue(mapRace.get(FORM)));
				runnerObject.setDraw(GlobalUtil.getStringValue(mapRace.get(DRAW)));
				runnerObject.setTipsQuantity(GlobalUtil.getStringValue(mapRace.get(TIPS_QUANTITY)));

				// If a runner has a results element with no result children, currentSection stays
				// on runner and the closing results tag overwrites the list with a string; this
				// check skips the results in that case.
				if (!(mapRace.get(SECTION_RESULTS) instanceof String)) {

					ArrayList<HashMap<String, String>> arrayResult = (ArrayList<HashMap<String, String>>) mapRace.get(SECTION_RESULTS);
					runnerObject.setResults(new ArrayList<FormResult>(arrayResult.size()));

					for (HashMap<String, String> mapResult : arrayResult) {
						FormResult formObject = new FormResult();
						formObject.setRaceTitle(mapResult.get(RACE_TITLE));
						// Past-form dates use a two-digit day, an English three-letter month
						// abbreviation and a two-digit year; the fixed English locale keeps month
						// names parsing the same whatever the device's default locale is.
						DateFormat formatter = new SimpleDateFormat("dd MMM yy", Locale.ENGLISH);
						// If parsing fails, the stack trace is printed and the race date stays
						// unset, while the other result fields are still filled.
						try {
							formObject.setRaceDate(formatter.parse(mapResult.get(RACE_DATE)));
						} catch (ParseException e) {

							e.printStackTrace();
						}
						formObject.setCourse(mapResult.get(COURSE));
						formObject.setDistance(mapResult.get(DISTANCE));
						formObject.setGoing(mapResult.get(GOING));
						formObject.setRaceType(mapResult.get(RACE_TYPE));
						formObject.setWeight(mapResult.get(WEIGHT));		
						formObject.setOutcomePosition(mapResult.get(OUTCOME_POSITION));
						formObject.setNoRunners(mapResult.get(NO_RUNNERS));
						formObject.setRpr(mapResult.get(RPR));
						// These flags come from the rpr attributes that readStartAttributes stored
						// on this result.
						formObject.setRprIsFailed(mapResult.get(IS_FAILED));
						formObject.setRprUserType(mapResult.get(USER_TYPE));
						runnerObject.getResults().add(formObject);
					}

				}

				rootObject.getRunnerArrayList().add(runnerObject);

			}

			// Selections are read from the root map and do not depend on the runners.
			ArrayList<HashMap<String, String>> arraySelections = (ArrayList<HashMap<String, String>>) mapMeeting.get(SECTION_SELECTIONS);
			rootObject.setTipsSelections(new ArrayList<TipstersSelection>(arraySelections.size()));

			for (HashMap<String, String> mapSelection : arraySelections) {
				TipstersSelection selectionObject = new TipstersSelection();
				selectionObject.setSource(mapSelection.get(SOURCE));
				selectionObject.setRunnerName(mapSelection.get(RUNNER_NAME));
				rootObject.getTipsSelections().add(selectionObject);
			}

			retRaceArray.add(rootObject);
		}

		return retRaceArray;
	}

	@Override
	public Map<String, Object> getAdditionalProperties() {
		return additionalProperties;
	}
}
