/*
 * Collects item elements from a search response into one string map each, then turns every map
 * into a HorseSearchRecord, keeping document order.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.HorseSearchRecord;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class HorseSearchXMLHandler extends RPXMLHandler {
	
	public static final String SECTION_ITEM = "item";
	
	public static final String VALUE_NAME = "NAME";
	public static final String VALUE_DETAIL = "DETAIL";
	public static final String VALUE_ID = "ID";
	public static final String VALUE_MISC= "MISC";
	public static final String VALUE_STYLE_NAME = "STYLE_NAME";
		
	/**
	 * One map per item, appended at the item's start tag; text of its child elements goes into the
	 * last appended map.
	 */
	protected List<Map<String, String>> rootArray = new ArrayList<Map<String, String>>();
	protected Map<String, String> currentSectionMap;
		
	public void readStartAttributes(String localName, Attributes attributes) {
		
		if (localName.equalsIgnoreCase(SECTION_ITEM)) {
			parseStarted = true;
			currentSectionMap = new HashMap<String, String>();
			rootArray.add(currentSectionMap);
		}
	}

	public void readEndValues(String localName) {
		if (this.parseStarted) {
			// The item's own closing tag only ends the entry and is not stored.
			if (localName.equalsIgnoreCase(SECTION_ITEM)) {
				this.parseStarted = false;
			} else {
				// Keys keep the element name as written and getData looks them up
				// case-sensitively, so only children named exactly NAME, DETAIL, ID, MISC or
				// STYLE_NAME are read.
				this.currentSectionMap.put(localName, builder.toString());
			}
		}
	}

	public List<IRPBOObject> getData() {
		List<IRPBOObject> returnList = new ArrayList<IRPBOObject>(this.rootArray.size());
		for (Map<String, String> map : this.rootArray) {
			HorseSearchRecord item = new HorseSearchRecord();
			item.setName(map.get(VALUE_NAME));
			item.setDetail(map.get(VALUE_DETAIL));
			item.setId(map.get(VALUE_ID));
			item.setMisc(map.get(VALUE_MISC));
			item.setStyleName(map.get(VALUE_STYLE_NAME));
			
			returnList.add(item);
		}
		return returnList;
	}

}
