/*
 * Parses a list of liveReport elements, storing each child element's text in a per-report map, and
 * converts each map into a LiveReport in document order. readStartAttributes opens the map,
 * readEndValues fills the newest one while parsing is on, and getData copies six known keys
 * across.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.LiveReport;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class LiveReportsXMLHandler extends RPXMLHandler {
	/*
	 * Structure of XML:
	 * 
	 * <root>
	 * 		<liveReport>
	 * 			<course_id>...</course_id>
	 * 			<byline>...</byline>
	 * 			<headline>...</headline>
	 * 			<story>...</story>
	 * 			<createdOn>2010-08-01 12:06</createdOn>
	 * 			<bylinepic>...</bylinepic>
	 * 		</liveReport>
	 * </root>
	 */

	static final String SECTION_LIVE_REPORT = "liveReport";
	static final String VALUE_COURSE_ID = "course_id";
	static final String VALUE_BY_LINE = "byline";
	static final String VALUE_HEAD_LINE = "headline";
	static final String VALUE_STORY = "story";
	static final String VALUE_CREATED_ON = "createdOn";
	static final String VALUE_BY_LINE_PIC = "bylinepic";
	
	/**
	 * Maps are only appended, so the last entry is the report currently being read.
	 */
	protected List<HashMap<String, String>> liveReportsList = new ArrayList<HashMap<String, String>>();

	public void readStartAttributes(String localName, Attributes attributes) {
		if (localName.equalsIgnoreCase(SECTION_LIVE_REPORT)) {
			this.parseStarted = true;
			this.liveReportsList.add(new HashMap<String, String>());
		} 
	}

	public void readEndValues(String localName) {
		if (this.parseStarted) {
			// Writes into the last map; the liveReport closing tag itself is stored too before the
			// flag is cleared below, and text outside any report is ignored.
			this.liveReportsList.get(this.liveReportsList.size()-1).put(localName, builder.toString());
		}

		if (localName.equalsIgnoreCase(SECTION_LIVE_REPORT)) {
			this.parseStarted = false;
		}
	}

	public List<IRPBOObject> getData() {
		List<IRPBOObject> retArray = new ArrayList<IRPBOObject>(this.liveReportsList.size());
		for(HashMap<String, String> reportMap : this.liveReportsList) {
			LiveReport liveReport = new LiveReport();
			
			liveReport.setCourseId(reportMap.get(VALUE_COURSE_ID));
			liveReport.setByLine(reportMap.get(VALUE_BY_LINE));
			liveReport.setHeadLine(reportMap.get(VALUE_HEAD_LINE));
			liveReport.setStory(reportMap.get(VALUE_STORY));
			// createdOn stays a string, e.g. 2010-08-01 12:06, with no date parsing here.
			liveReport.setCreatedOn(reportMap.get(VALUE_CREATED_ON));
			liveReport.setByLinePic(reportMap.get(VALUE_BY_LINE_PIC));

			retArray.add(liveReport);
		}
		
		return retArray;
	}
	

}
