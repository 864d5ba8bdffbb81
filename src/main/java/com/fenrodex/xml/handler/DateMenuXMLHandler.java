/*
 * Reads each date element's available attribute and text into a map, keeping the maps in document
 * order. getData then turns each map into a DateMenu whose date is parsed from year-month-day
 * text.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.DateMenu;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.xml.RPXMLHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class DateMenuXMLHandler extends RPXMLHandler {

	final static String VALUE_DATE = "date";
	final static String ATTRIBUTE_AVAILABLE = "available";
	
	protected List<HashMap<String, String>> dateMenuList = new ArrayList<HashMap<String, String>>();
	protected HashMap <String, String> currentMap;

	@Override
	public void readStartAttributes(String qName, Attributes attributes) {
		if (qName.equalsIgnoreCase(VALUE_DATE)) {
			parseStarted = true;
			currentMap = new HashMap<String, String>();
			dateMenuList.add(currentMap);
			currentMap.put(ATTRIBUTE_AVAILABLE,
					attributes.getValue(ATTRIBUTE_AVAILABLE));
		}
	}

	@Override
	public void readEndValues(String qName) {
		// Only the closing date tag is recorded; its text becomes the date string stored beside
		// the available flag.
		if (qName.equalsIgnoreCase(VALUE_DATE)) {
			currentMap.put(qName, builder.toString());
			parseStarted = false;
		}
	}

	@Override
	public List<IRPBOObject> getData() {

		List<IRPBOObject> retRaceArray = new ArrayList<IRPBOObject>(dateMenuList.size());

		for (HashMap < String, String > map: dateMenuList) {
			
			DateMenu dateMenu = new DateMenu();
			dateMenu.setAvailable(map.get(ATTRIBUTE_AVAILABLE));
			
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			
			// Text in any other form leaves the DateMenu's date unset, but the entry is still
			// returned.
			try {
				dateMenu.setDate(formatter.parse(map.get(VALUE_DATE)));
			} catch (ParseException e) {				
			}
			
			retRaceArray.add(dateMenu);
		}
	
		return retRaceArray;
	}

}
