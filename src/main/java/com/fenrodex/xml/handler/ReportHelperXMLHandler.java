/*
 * Collects one string map per course element, holding its id attribute plus each closed child's
 * text. In getData, each map becomes a ReporterHelper that is attached at the front of the race
 * list of the CardsMeeting whose id matches. The meetings come from the CardListDataManager
 * singleton, so that data must already be loaded when getData runs.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.CardsMeeting;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ReporterHelper;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class ReportHelperXMLHandler extends RPXMLHandler {
    static final String ATTRIBUTE_ID = "id";
    static final String SECTION_COURSE = "course";
    static final String VALUE_BYLINE = "byline";
    static final String VALUE_BYLINE_PIC = "bylinepic";

    /**
     * One map per course, in document order. The last map is the course being read.
     */
    protected List<HashMap<String, String>> reportHelperList = new ArrayList<HashMap<String, String>>();

    @Override
    public void readStartAttributes(String localName, Attributes attributes) {
        if (localName.equalsIgnoreCase(SECTION_COURSE)) {
            parseStarted = true;
            reportHelperList.add(new HashMap<String, String>());
            reportHelperList.get(reportHelperList.size() - 1).put(ATTRIBUTE_ID, attributes.getValue(ATTRIBUTE_ID));
        }

    }

    @Override
    public void readEndValues(String localName) {
        if (parseStarted) {
            // The text of every element closed inside a course, including the course tag itself,
            // lands in the newest map under the element name.
            reportHelperList.get(reportHelperList.size() - 1).put(localName, builder.toString());
        }
        if (localName.equalsIgnoreCase(SECTION_COURSE)) {
            parseStarted = false;
        }
    }

    @Override
    public List<IRPBOObject> getData() {
        // Every entry is cast to CardsMeeting below, so this list may hold only meetings.
        List<IRPBOObject> retArray = CardListDataManager.getInstance().getObjectsList();
        for (HashMap<String, String> reportMap : reportHelperList) {
            ReporterHelper reporterHelper = new ReporterHelper();
            reporterHelper.setCourseId(reportMap.get(ATTRIBUTE_ID));
            reporterHelper.setByLine(reportMap.get(VALUE_BYLINE));
            reporterHelper.setByLinePic(reportMap.get(VALUE_BYLINE_PIC));

            for (IRPBOObject meetingObj : retArray) {
                CardsMeeting meeting = (CardsMeeting) meetingObj;
                if (meeting.getId().equals(reporterHelper.getCourseId())) {
                    // Index 0 puts the helper ahead of the races. Only the first meeting with a
                    // matching id receives it, and a helper with no matching meeting is not
                    // attached anywhere.
                    meeting.getCardsRaces().add(0, reporterHelper);
                    break;
                }
            }
        }
        return retArray;
    }

}
