/*
 * Builds one HorseDetails object from a horse-profile XML response fed through the SAX callbacks
 * of RPXMLHandler. readStartAttributes opens a fresh string map for the horse, for each pedigree
 * element (dam, dam sire, sire, sire's sire) and for each record or result entry, and keeps that
 * map in currentMap. readEndValues stores each element's text under its element name, either in
 * rootMap or in currentMap. getData then reads those maps and the two lists back out into the
 * business objects, so it belongs after parsing has finished.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.HorseDetails;
import com.fenrodex.bo.HorseDetailsRecord;
import com.fenrodex.bo.HorseDetailsResult;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.xml.RPXMLHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

public class HorseDetailXMLHandler extends RPXMLHandler {
	public static final String SECTION_ROOT = "root";
	public static final String SECTION_HORSE = "horse";
	public static final String SECTION_HORSE_DAM = "horsedam";
	public static final String SECTION_DAM_SIR = "damsir";
	public static final String SECTION_HORSE_SIR = "horsesir";
	public static final String SECTION_SIRE_SIR = "siresir";
	public static final String SECTION_HORSE_RECORDS = "horserecords";
	public static final String SECTION_RECORD = "record";
	public static final String SECTION_HORSE_FORM = "horseform";
	public static final String SECTION_RESULT = "result";
	
	public static final String VALUE_NAME = "name";
	public static final String VALUE_SILK = "silk";
	public static final String VALUE_SEX = "sex";
	public static final String VALUE_COLOUR = "colour";
	public static final String VALUE_BIRTH_DATE = "birthDate";
	public static final String VALUE_AGE = "age";
	public static final String VALUE_COUNTRY = "country";
	public static final String VALUE_AVG = "avg";
	
	public static final String VALUE_TYPE = "type";
	public static final String VALUE_STARTS = "starts";
	public static final String VALUE_WINS = "wins";
	public static final String VALUE_SECOND_PLACES = "second_places";
	public static final String VALUE_EARNINGS = "earnings";
	public static final String VALUE_RPR = "rpr";
	public static final String VALUE_TS = "ts";
	public static final String VALUE_OR= "or";
	
	public static final String VALUE_RACE_TITLE = "raceTitle";
	public static final String VALUE_RACE_DATE = "raceDate";
	public static final String VALUE_COURSE = "course";
	public static final String VALUE_DISTANCE = "distance";
	public static final String VALUE_GOING = "going";
	public static final String VALUE_RACE_TYPE = "raceType";
	public static final String VALUE_WEIGHT = "weight";
	public static final String VALUE_OUTCOME_POSITION = "outcomePosition";
	public static final String VALUE_NO_RUNNERS = "noRunners";
	public static final String VALUE_JOCKEY_NAME = "jockeyName";
		
	public static final String VALUE_OWNER = "Owner";
	public static final String VALUE_TRAINER = "Trainer";
	public static final String VALUE_BREEDER = "Breeder";
	
	/**
	 * Holds the top-level text values such as Owner, Trainer and Breeder keyed by element name,
	 * the five section maps keyed by their section constants, and the record and result lists
	 * under horserecords and horseform.
	 */
	protected HashMap<String, Object> rootMap = new HashMap<String, Object>();
	/**
	 * Receives the text of closing elements once the horse section has begun; it is replaced at
	 * each section or entry start, so later values go into the newest map.
	 */
	protected HashMap<String, String> currentMap;
	/**
	 * True from root's start until horse starts and never set back, so top-level values reach
	 * rootMap only if they appear before the horse element.
	 */
	protected boolean isRootCurrentSection;
		
	public void readStartAttributes(String localName, Attributes attributes) {
		
		if (localName.equalsIgnoreCase(SECTION_ROOT)) {
			parseStarted = true;
			isRootCurrentSection = true;
		}
		
		if (localName.equalsIgnoreCase(SECTION_HORSE)) {
			isRootCurrentSection = false;
			currentMap = new HashMap<String, String>();
			rootMap.put(SECTION_HORSE, currentMap);
		}
		
		if (localName.equalsIgnoreCase(SECTION_HORSE_DAM)) {
			currentMap = new HashMap<String, String>();
			rootMap.put(SECTION_HORSE_DAM, currentMap);
		}
		
		if (localName.equalsIgnoreCase(SECTION_DAM_SIR)) {
			currentMap = new HashMap<String, String>();
			rootMap.put(SECTION_DAM_SIR, currentMap);
		}

		if (localName.equalsIgnoreCase(SECTION_HORSE_SIR)) {
			parseStarted = true;
			currentMap = new HashMap<String, String>();
			rootMap.put(SECTION_HORSE_SIR, currentMap);
		}
			
		if (localName.equalsIgnoreCase(SECTION_SIRE_SIR)) {
			currentMap = new HashMap<String, String>();
			rootMap.put(SECTION_SIRE_SIR, currentMap);
		}
		
		// The list must exist before any record element, because the record branch fetches it from
		// rootMap and appends to it.
		if (localName.equalsIgnoreCase(SECTION_HORSE_RECORDS)) {
			rootMap.put(SECTION_HORSE_RECORDS, new ArrayList<HashMap<String,String>>());
		}
		
		if (localName.equalsIgnoreCase(SECTION_RECORD)) {
			parseStarted = true;
			currentMap = new HashMap<String, String>();
			// Each record gets its own map appended to the list, so entries keep document order
			// and a later record never overwrites an earlier one.
			ArrayList<HashMap<String,String>> recordList = (ArrayList<HashMap<String, String>>) rootMap.get(SECTION_HORSE_RECORDS);
			recordList.add(currentMap);
		}
		
		if (localName.equalsIgnoreCase(SECTION_HORSE_FORM)) {
			rootMap.put(SECTION_HORSE_FORM, new ArrayList<HashMap<String,String>>());
		}
		
		if (localName.equalsIgnoreCase(SECTION_RESULT)) {
			parseStarted = true;
			currentMap = new HashMap<String, String>();
			// Same pattern as records: each result map is appended to the horseform list in
			// document order.
			ArrayList<HashMap<String,String>> resultList = (ArrayList<HashMap<String, String>>) rootMap.get(SECTION_HORSE_FORM);
			resultList.add(currentMap);
		}
	}

	/**
	 * Runs at every closing tag, including those of container elements, so a section's own closing
	 * tag is also stored, under its own name, in whichever map is current.
	 */
	public void readEndValues(String localName) {
		if (this.isRootCurrentSection) {
			this.rootMap.put(localName, builder.toString());
		} else {
			this.currentMap.put(localName, builder.toString());
		}
		
		if (localName.equalsIgnoreCase(SECTION_ROOT)) {
			parseStarted = false;
		}
	}

	/**
	 * Wraps a single HorseDetails in a one-element list; Owner, Trainer and Breeder setters are
	 * skipped when absent, while section fields are set to null for missing child elements.
	 */
	public List<IRPBOObject> getData() {
		List<IRPBOObject> returnList = new ArrayList<IRPBOObject>(1);
		HorseDetails horseDetails = new HorseDetails();
		
		if (this.rootMap.get(VALUE_OWNER) != null) {
			horseDetails.setOwner(GlobalUtil.getStringValue(this.rootMap.get(VALUE_OWNER)));
		}
		
		if (this.rootMap.get(VALUE_TRAINER) != null) {
			horseDetails.setTrainer(GlobalUtil.getStringValue(this.rootMap.get(VALUE_TRAINER)));
		}
		
		if (this.rootMap.get(VALUE_BREEDER) != null) {
			horseDetails.setBreeder(GlobalUtil.getStringValue(this.rootMap.get(VALUE_BREEDER)));
		}
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> horseMap = (HashMap<String, String>) this.rootMap.get(SECTION_HORSE);
		if (horseMap != null) {
			horseDetails.setHorseName(horseMap.get(VALUE_NAME));
			horseDetails.setSilk(horseMap.get(VALUE_SILK));
			horseDetails.setHorseSex(horseMap.get(VALUE_SEX));
			horseDetails.setHorseColour(horseMap.get(VALUE_COLOUR));
			try {
				if (horseMap.get(VALUE_BIRTH_DATE) != null) {
					// The digits and colon in the pattern are literal text, so a value such as
					// 2005-04-12 00:00 parses to midnight of that day in the default time zone; a
					// non-matching value leaves the birth date unset because the exception is
					// swallowed.
					horseDetails.setHorseBirthDate(new SimpleDateFormat("yyyy-MM-dd 00:00").parse(horseMap.get(VALUE_BIRTH_DATE).toString()));
				}
			} catch (ParseException e) {}
			horseDetails.setHorseAge(horseMap.get(VALUE_AGE));
			horseDetails.setHorseCountry(horseMap.get(VALUE_COUNTRY));
			horseDetails.setHorseAvg(horseMap.get(VALUE_AVG));
		}
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> horseDamMap = (HashMap<String, String>) this.rootMap.get(SECTION_HORSE_DAM);
		if (horseDamMap != null) {
			horseDetails.setHorseDamName(horseDamMap.get(VALUE_NAME));
			horseDetails.setHorseDamCountry(horseDamMap.get(VALUE_COUNTRY));
			horseDetails.setHorseDamAvg(horseDamMap.get(VALUE_AVG));
		}
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> damSirMap = (HashMap<String, String>) this.rootMap.get(SECTION_DAM_SIR);
		if (damSirMap != null) {
			horseDetails.setDamSirName(damSirMap.get(VALUE_NAME));
			horseDetails.setDamSirCountry(damSirMap.get(VALUE_COUNTRY));
			horseDetails.setDamSirAvg(damSirMap.get(VALUE_AVG));
		}
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> horseSirMap = (HashMap<String, String>) this.rootMap.get(SECTION_HORSE_SIR);
		if (horseSirMap != null) {
			horseDetails.setHorseSirName(horseSirMap.get(VALUE_NAME));
			horseDetails.setHorseSirCountry(horseSirMap.get(VALUE_COUNTRY));
			horseDetails.setHorseSirAvg(horseSirMap.get(VALUE_AVG));
		}
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> sireSirMap = (HashMap<String, String>) this.rootMap.get(SECTION_SIRE_SIR);
		if (sireSirMap != null) {
			horseDetails.setSireSirName(sireSirMap.get(VALUE_NAME));
			horseDetails.setSireSirCountry(sireSirMap.get(VALUE_COUNTRY));
			horseDetails.setSireSirAvg(sireSirMap.get(VALUE_AVG));
		}
		
		//----- RECORDS: -----
		
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> recordList = (ArrayList<HashMap<String, String>>) this.rootMap.get(SECTION_HORSE_RECORDS);
		// Expects the horserecords list to have been created during parsing; the new list is sized
		// to the parsed entries and filled in the same order.
		horseDetails.setHorseDetailRecords(new ArrayList<HorseDetailsRecord>(recordList.size()));
		
		for (HashMap<String, String> mapRecord : recordList) {
			HorseDetailsRecord record = new HorseDetailsRecord();
			
			record.setType(mapRecord.get(VALUE_TYPE));
			record.setStarts(mapRecord.get(VALUE_STARTS));
			record.setWins(mapRecord.get(VALUE_WINS));
			record.setSecondPlaces(mapRecord.get(VALUE_SECOND_PLACES));
			record.setEarning(mapRecord.get(VALUE_EARNINGS));
			record.setRpr(mapRecord.get(VALUE_RPR));
			record.setTs(mapRecord.get(VALUE_TS));
			record.setOr(mapRecord.get(VALUE_OR));
			
			horseDetails.getHorseDetailRecords().add(record);
		}
		
		//----- FORM: -----
		
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> resultList = (ArrayList<HashMap<String, String>>) this.rootMap.get(SECTION_HORSE_FORM);
		// Like the records, this expects the horseform list to exist; each result map becomes one
		// HorseDetailsResult in document order.
		horseDetails.setHorseDetailResults(new ArrayList<HorseDetailsResult>(resultList.size()));
		
		for (HashMap<String, String> mapResult : resultList) {
			HorseDetailsResult result = new HorseDetailsResult();
			
			result.setRaceTitle(mapResult.get(VALUE_RACE_TITLE));
			
			// English month abbreviations are required whatever the device locale, e.g. 05 Jun 10
			// parses to 5 June 2010; a missing or unparseable date leaves raceDate unset.
			DateFormat dateFormat = new SimpleDateFormat("dd MMM yy", Locale.ENGLISH);
			try {
				if (mapResult.get(VALUE_RACE_DATE) != null) {
					result.setRaceDate(dateFormat.parse(mapResult.get(VALUE_RACE_DATE).toString()));
				}
			} catch (ParseException e) {}
			
			result.setCourse(mapResult.get(VALUE_COURSE));
			result.setDistance(mapResult.get(VALUE_DISTANCE));
			result.setGoing(mapResult.get(VALUE_GOING));
			result.setRaceType(mapResult.get(VALUE_RACE_TYPE));
			result.setWeight(mapResult.get(VALUE_WEIGHT));
			result.setOutcomePosition(mapResult.get(VALUE_OUTCOME_POSITION));
			result.setNoRunners(mapResult.get(VALUE_NO_RUNNERS));
			result.setJockeyName(mapResult.get(VALUE_JOCKEY_NAME));
			// or and rpr reuse the record constants, so records and results read the same element
			// names for these values.
			result.setOr(mapResult.get(VALUE_OR));
			result.setRpr(mapResult.get(VALUE_RPR));
			
			horseDetails.getHorseDetailResults().add(result);
		}
		
		returnList.add(horseDetails);
		return returnList;
	}

}
