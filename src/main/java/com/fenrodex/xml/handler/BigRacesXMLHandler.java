/*
 * Collects each race element's id, its meeting's name and id, and the text of its child elements
 * into one string map per race. getData then turns those maps into BigRace objects grouped into
 * BigRaceMonth buckets. readStartAttributes opens a new map on each race start tag, and
 * readEndValues writes each closing tag's text into the newest map, so the whole document must be
 * read before getData is called.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.BigRace;
import com.fenrodex.bo.BigRaceMonth;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.xml.RPXMLHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class BigRacesXMLHandler extends RPXMLHandler {

	final static String SECTION_RACE = "race";
	final static String SECTION_MEETING = "meeting";
	
	// Root Node Values
	final static String ATTRIBUTE_ID = "id";
	final static String ATTRIBUTE_NAME = "name";
	final static String ATTRIBUTE_MEETING_ID = "meetingId";
	final static String VALUE_TITLE = "title";
	final static String VALUE_DATE = "date";
	final static String VALUE_TIME = "time";
	final static String VALUE_BETTING_LINK = "bettingLink";	
	final static String VALUE_AMPM = "ampm";

	/**
	 * One map per race element, in document order; keys are closing-tag names plus the id, name
	 * and meetingId attributes.
	 */
	protected List<HashMap<String, String>> bigRacesList = new ArrayList<HashMap<String, String>>();
	
	@Override
	public void readStartAttributes(String qName, Attributes attributes) {
		
		if (qName.equalsIgnoreCase(SECTION_RACE)) {
			parseStarted = true;
			HashMap<String, String> array = new HashMap<String, String>();
			array.put(ATTRIBUTE_ID,
					attributes.getValue(ATTRIBUTE_ID));
			bigRacesList.add(array);
		}
		
		
		// Meeting attributes only count inside a race and go into the race map opened most
		// recently; the meeting's own id is stored under meetingId so it does not overwrite the
		// race id.
		if (parseStarted && qName.equalsIgnoreCase(SECTION_MEETING)) {
			parseStarted = true;
			bigRacesList.get(bigRacesList.size() - 1).put(ATTRIBUTE_NAME,
					attributes.getValue(ATTRIBUTE_NAME));
			bigRacesList.get(bigRacesList.size() - 1).put(ATTRIBUTE_MEETING_ID,
					attributes.getValue(ATTRIBUTE_ID));
		}
	}

	@Override
	public void readEndValues(String qName) {
		// Every closing tag is recorded under its own name, including the closing race tag itself,
		// so a map can hold keys that getData never reads.
		bigRacesList.get(bigRacesList.size() - 1).put(qName, builder.toString());
		if (qName.equalsIgnoreCase(SECTION_RACE)) {
			parseStarted = false;
		}
	}

	@Override
	public List<IRPBOObject> getData() {
		
		List<IRPBOObject> retArray = new ArrayList<IRPBOObject>();
		
		if (bigRacesList == null || bigRacesList.isEmpty()){
			return retArray;
		}
		
		try {
			
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// The first race's date seeds the first month bucket.
			String dateStr  = bigRacesList.get(0).get(VALUE_DATE);
			Date lookingDate = formatter.parse(dateStr);
			
			BigRaceMonth bigRaceMonth = new BigRaceMonth();
			bigRaceMonth.setBigRaces(new ArrayList<BigRace>());
			bigRaceMonth.setDate(lookingDate);
			
			for (HashMap<String, String> map: bigRacesList) {
				
				BigRace bigRace = new BigRace();
				bigRace.setId(map.get(ATTRIBUTE_ID));
				bigRace.setTitle(map.get(VALUE_TITLE));
				bigRace.setDate(formatter.parse(map.get(VALUE_DATE)));
				bigRace.setTime(map.get(VALUE_TIME));
				bigRace.setMeetingId(map.get(ATTRIBUTE_MEETING_ID));
				bigRace.setMeetingName(map.get(ATTRIBUTE_NAME));
				bigRace.setBettingLink(map.get(VALUE_BETTING_LINK));
				bigRace.setAmpm(map.get(VALUE_AMPM));
				
				// Only consecutive races in the same year and month share a bucket, so races dated
				// in months A, A, B, A produce three buckets, not two.
				if (bigRace.getDate().getYear() == lookingDate.getYear() && bigRace.getDate().getMonth() == lookingDate.getMonth()) {
					bigRaceMonth.getBigRaces().add(bigRace);
				}
				else {
					// Create and assign new Bigrace month object
					retArray.add(bigRaceMonth);
					bigRaceMonth = new BigRaceMonth();
					bigRaceMonth.setBigRaces(new ArrayList<BigRace>());
					bigRaceMonth.getBigRaces().add(bigRace);
					lookingDate = bigRace.getDate();
					bigRaceMonth.setDate(bigRace.getDate());
				}
				
				// Reaching the last race closes the open bucket; without this the final month
				// would never be added.
				if (bigRacesList.indexOf(map) == bigRacesList.size() - 1) {
					retArray.add(bigRaceMonth);
				}
			}
			
		}
		catch (ParseException p) {}
		
		// If any date fails to parse, the exception ends the loop and only the buckets already
		// added are returned.
		return retArray;
		
	}

}
