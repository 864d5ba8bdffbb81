/*
 * Builds a list of meetings, each holding a list of race maps, from card-list XML, and getData
 * converts it into CardsMeeting objects with CardsConcreteRace children. readStartAttributes opens
 * a meeting map on each meeting start tag and appends race maps to the most recent meeting.
 * readEndValues copies closing-tag text into the most recent race map. The cards element's
 * next_race_available attribute goes into additionalProperties, which getAdditionalProperties
 * returns beside the parsed data.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.CardsMeeting;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class CardListXMLHandler extends RPXMLHandler {

	/**
	 * Public key under which the next_race_available attribute is exposed through
	 * getAdditionalProperties.
	 */
	public static final String VALUE_NEXTRACE_AVAILABLE = "next_race_available";
	
	// Root Node Values
	final static String SECTION_MEETING = "meeting";
	final static String SECTION_RACE = "race";
	final static String SECTION_CARDS = "cards";
	
	final static String ATTRIBUTE_ID = "id";
	final static String ATTRIBUTE_NAME = "name";
	final static String ATTRIBUTE_DETAILS_AVAILABLE = "details_available";
	
	final static String VALUE_TIME = "time";
	final static String VALUE_AMPM = "ampm";
	final static String VALUE_DISTANCE = "distance";
	final static String VALUE_GROUP = "group";
	final static String VALUE_TITLE = "title";
	final static String VALUE_TIPS_ALLOWED = "tipsAllowed";
	final static String VALUE_LIVE_COMMENTARY = "liveCommentary";
	final static String VALUE_PREDICTOR_ALLOWED = "predictorAllowed";
	final static String VALUE_BETTING_LINK = "bettingLink";
	
	/**
	 * One map per meeting, holding its name, its id and, under the race key, a list of race maps.
	 */
	protected List<HashMap<String, Object>> meetingList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Race start tags append to this meeting's race list, so a race must come after a meeting
	 * start tag.
	 */
	protected HashMap <String, Object> currentMeetingMap;
	protected HashMap <String, String> currentRaceMap;
	/**
	 * Holds only the section constants, which lets readEndValues compare it by reference.
	 */
	protected String currentSection;
	
	@Override
	public void readStartAttributes(String qName, Attributes attributes) {
		
		if (qName.equalsIgnoreCase(SECTION_CARDS)) {
			parseStarted = true;
			// Attributes.getValue returns null when the attribute is absent, so the stored
			// property may be null.
			additionalProperties.put(VALUE_NEXTRACE_AVAILABLE, attributes.getValue(VALUE_NEXTRACE_AVAILABLE));
		}
		
		if (qName.equalsIgnoreCase(SECTION_MEETING)) {
			parseStarted = true;			
			currentSection = SECTION_MEETING;
			currentMeetingMap = new HashMap<String, Object>();
			currentMeetingMap.put(ATTRIBUTE_NAME,
					attributes.getValue(ATTRIBUTE_NAME));
			currentMeetingMap.put(ATTRIBUTE_ID,
					attributes.getValue(ATTRIBUTE_ID));
			
			// The race list is created up front so that getData can iterate a meeting even when it
			// has no races.
			currentMeetingMap.put(SECTION_RACE, new ArrayList<HashMap<String, String>>());
			meetingList.add(currentMeetingMap);
		}
		
		// Races are recorded only while parseStarted is set; a cards or meeting start sets it and
		// a meeting's closing tag clears it.
		if (parseStarted) {
			if (qName.equalsIgnoreCase(SECTION_RACE)) {
				parseStarted = true;
				currentSection = SECTION_RACE;
				ArrayList<HashMap<String, String>> array = (ArrayList<HashMap<String, String>>) currentMeetingMap.get(SECTION_RACE);
				currentRaceMap = new HashMap<String, String>();
				currentRaceMap.put(ATTRIBUTE_ID,
						attributes.getValue(ATTRIBUTE_ID));
				currentRaceMap.put(ATTRIBUTE_DETAILS_AVAILABLE,
							attributes.getValue(ATTRIBUTE_DETAILS_AVAILABLE));
				array.add(currentRaceMap);
			}
		}		
	}

	@Override
	public void readEndValues(String qName) {
		// currentSection is never reset, so once any race has started, every later closing tag,
		// including closing race and meeting tags, is written into the latest race map.
		if (currentSection == SECTION_RACE) {
			currentRaceMap.put(qName, builder.toString());
		}
		
		if (qName.equalsIgnoreCase(SECTION_MEETING)) {
			parseStarted = false;
		}

	}

	@Override
	public List<IRPBOObject> getData() {
		
		// Presized to the meeting count, since each meeting yields exactly one CardsMeeting.
		List<IRPBOObject> retRaceArray = new ArrayList<IRPBOObject>(meetingList.size());

		for (HashMap<String, Object> mapMeeting: meetingList) {
		
			CardsMeeting cardsMeeting = new CardsMeeting();
			cardsMeeting.setId(GlobalUtil.getStringValue(mapMeeting.get(ATTRIBUTE_ID)));
			cardsMeeting.setName(GlobalUtil.getStringValue(mapMeeting.get(ATTRIBUTE_NAME)));
			
			ArrayList<HashMap<String, String>> arrayRaces = (ArrayList<HashMap<String, String>>) mapMeeting.get(SECTION_RACE);
			cardsMeeting.setCardsRaces(new ArrayList<CardsConcreteRace>(arrayRaces.size()));
			
			for (HashMap<String, String> mapRaces: arrayRaces) {
				
				CardsConcreteRace cardsRace = new CardsConcreteRace();
				// Each race copies its meeting's name so it carries that name without its parent.
				cardsRace.setMeetingName(GlobalUtil.getStringValue(mapMeeting.get(ATTRIBUTE_NAME)));
				cardsRace.setId(mapRaces.get(ATTRIBUTE_ID));
				cardsRace.setDetailsAvailable(mapRaces.get(ATTRIBUTE_DETAILS_AVAILABLE));
				cardsRace.setTime(mapRaces.get(VALUE_TIME));
				cardsRace.setAmpm(mapRaces.get(VALUE_AMPM));
				cardsRace.setTitle(mapRaces.get(VALUE_TITLE));
				cardsRace.setDistance(mapRaces.get(VALUE_DISTANCE));
				cardsRace.setGroup(mapRaces.get(VALUE_GROUP));
				cardsRace.setTipsAllowed(mapRaces.get(VALUE_TIPS_ALLOWED));
				cardsRace.setPredictorAllowed(mapRaces.get(VALUE_PREDICTOR_ALLOWED));
				cardsRace.setBettingLink(mapRaces.get(VALUE_BETTING_LINK));
				
				// A missing liveCommentary becomes an empty string, while the other race fields
				// stay null when absent.
				if (mapRaces.get(VALUE_LIVE_COMMENTARY) == null) {
					cardsRace.setCommentaryAllowed("");					
				}
				else {
					cardsRace.setCommentaryAllowed(mapRaces.get(VALUE_LIVE_COMMENTARY));
				}	
				
				cardsMeeting.getCardsRaces().add(cardsRace);
			}
			retRaceArray.add(cardsMeeting);
		}
		
		return retRaceArray;
	}
	
	@Override
	public Map <String, Object> getAdditionalProperties() {
		return additionalProperties;
	}
}
