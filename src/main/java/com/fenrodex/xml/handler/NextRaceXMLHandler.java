/*
 * Reads the next race's date, id and details_available attribute from a small response into one
 * map and builds a single NextRace from it.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.NextRace;
import com.fenrodex.xml.RPXMLHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class NextRaceXMLHandler extends RPXMLHandler {
	/*
	 * <root>
	 * 	 <nextRaceDate>2010-07-03</nextRaceDate>
	 * 	 <nextRaceId details_available="10">735330</nextRaceId>
	 * </root>
	 */

	public static final String SECTION_ROOT = "root";
	public static final String ATTRIBUTE_DETAILS_AVAILABLE = "details_available";
	public static final String VALUE_NEXT_RACE_DATE = "nextRaceDate";
	public static final String VALUE_NEXT_RACE_ID = "nextRaceId";

	protected HashMap<String, String> nextRaceMap = new HashMap<String, String>();

	public void readStartAttributes(String localName, Attributes attributes) {
		
		if (localName.equalsIgnoreCase(SECTION_ROOT)) {
			this.parseStarted = true;
		}
		
		// The attribute is taken at the start tag because readEndValues only sees element text;
		// SAX Attributes.getValue gives null when it is absent.
		if (this.parseStarted && localName.equalsIgnoreCase(VALUE_NEXT_RACE_ID)) {
			this.nextRaceMap.put(ATTRIBUTE_DETAILS_AVAILABLE, attributes.getValue(ATTRIBUTE_DETAILS_AVAILABLE));
		}
	}

	public void readEndValues(String localName) {
		// Every closing tag is stored whether or not parsing is on, so root and any other element
		// end up as keys; only the three known keys are read later.
		this.nextRaceMap.put(localName, builder.toString());
		
		if (localName.equalsIgnoreCase(SECTION_ROOT)) {
			this.parseStarted = false;
		}
		
	}

	public List<IRPBOObject> getData() {
		ArrayList<IRPBOObject> returnList = new ArrayList<IRPBOObject>(1);
		NextRace nextRace = new NextRace();
		nextRace.setNextRaceId(this.nextRaceMap.get(VALUE_NEXT_RACE_ID));
		
		try {
			// Parsed with the default locale and time zone, giving midnight of that day;
			// unparseable text leaves the date unset since the exception is ignored.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			if (this.nextRaceMap.get(VALUE_NEXT_RACE_DATE) != null)
			nextRace.setNextRaceDate(
				dateFormat.parse(this.nextRaceMap.get(
					VALUE_NEXT_RACE_DATE)
				)	
			);
		} catch (ParseException e) {
							
		}
		
		// Kept as the raw attribute string, e.g. 10, or null when the attribute was absent.
		nextRace.setDetailsAvailable(this.nextRaceMap.get(ATTRIBUTE_DETAILS_AVAILABLE));
		
		returnList.add(nextRace);
		return returnList;
	}
	


}
