/*
 * Builds a tree of plain maps while parsing. rootArray holds one map per meeting, each meeting map
 * keeps its races under "race", and each race map keeps its runners under "runner". Start tags
 * create the next map and point the current* fields at it, and end tags store element text in
 * whichever map currentSection names. getData walks the tree into ResultMeeting, ResultRace and
 * ResultRunner objects. An adsChangeDelay element is parsed to an Integer in the inherited
 * additional properties.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ResultMeeting;
import com.fenrodex.bo.ResultRace;
import com.fenrodex.bo.ResultRunner;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class ResultXMLHandler extends RPXMLHandler {
    public static final String SECTION_ROOT = "root";
    public static final String SECTION_MEETING = "meeting";
    public static final String SECTION_RACE = "race";
    public static final String SECTION_RUNNER = "runner";
    public static final String VALUE_NAME = "name";
    public static final String VALUE_POSITION = "position";
    public static final String VALUE_RATE = "rate";
    public static final String VALUE_ADS_CHANGE_DELAY = "adsChangeDelay";
    public static final String VALUE_FAST_RESULT = "fastResult";
    public static final String ATTRIBUTE_TIME = "time";
    public static final String ATTRIBUTE_ID = "id";

    /**
     * Meeting maps in document order. Values are Object because they mix strings with the nested
     * race list.
     */
    protected List<HashMap<String, Object>> rootArray = new ArrayList<HashMap<String, Object>>();

    /**
     * Compared by reference in readEndValues. This works because it is only assigned the SECTION_
     * constants.
     */
    protected String currentSection;
    protected HashMap<String, Object> currentMeetingMap;
    protected HashMap<String, Object> currentRaceMap;
    protected HashMap<String, String> currentRunnerMap;

    @Override
    public void readEndValues(String localName) {
        // Nothing is stored outside a meeting, except while an adsChangeDelay element has switched
        // parsing back on.
        if (parseStarted) {
            if (currentSection == SECTION_MEETING) {
                currentMeetingMap.put(localName, builder.toString());
            }
            if (currentSection == SECTION_RACE) {
                currentRaceMap.put(localName, builder.toString());
            }
            if (currentSection == SECTION_RUNNER) {
                currentRunnerMap.put(localName, builder.toString());
            }
            // fastResult is stored on the current race even when it closes while the section is a
            // runner.
            if (localName.equalsIgnoreCase(VALUE_FAST_RESULT)) {
                currentRaceMap.put(localName, builder.toString());
            }

            // Closing a meeting stops storing, so text between meetings is dropped until the next
            // meeting or adsChangeDelay start.
            if (localName.equalsIgnoreCase(SECTION_MEETING)) {
                parseStarted = false;
            }

            if (localName.equalsIgnoreCase(VALUE_ADS_CHANGE_DELAY)) {
                String value = builder.toString();
                // Empty text leaves the property unset, and non-numeric text makes Integer.valueOf
                // throw NumberFormatException. For example, "30" is stored as the Integer 30.
                if (!value.equals("")) {
                    getAdditionalProperties().put(VALUE_ADS_CHANGE_DELAY, Integer.valueOf(value));
                }
                // Parsing is turned off here even if a meeting is still open, so elements after
                // adsChangeDelay inside a meeting are not stored until the next meeting or
                // adsChangeDelay start.
                parseStarted = false;
            }

        }
    }

    @Override
    public void readStartAttributes(String localName, Attributes attributes) {
        if (localName.equalsIgnoreCase(SECTION_MEETING)) {
            parseStarted = true;
            currentSection = SECTION_MEETING;
            currentMeetingMap = new HashMap<String, Object>();
            rootArray.add(currentMeetingMap);
            // The race list is created up front so getData can read it even for a meeting with no
            // races.
            currentMeetingMap.put(SECTION_RACE, new ArrayList<HashMap<String, Object>>());
        }
        // Race and runner tags are handled only while parsing is on. A runner relies on
        // currentRaceMap from the last race start.
        if (parseStarted) {
            if (localName.equalsIgnoreCase(SECTION_RACE)) {
                currentSection = SECTION_RACE;
                ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) currentMeetingMap.get(SECTION_RACE);
                currentRaceMap = new HashMap<String, Object>();
                array.add(currentRaceMap);
                // An empty runner list here lets getData size the runner list of a race with no
                // runners.
                currentRaceMap.put(SECTION_RUNNER, new ArrayList<HashMap<String, String>>());
            }
            if (localName.equalsIgnoreCase(SECTION_RUNNER)) {
                currentSection = SECTION_RUNNER;
                ArrayList<HashMap<String, String>> array = (ArrayList<HashMap<String, String>>) currentRaceMap.get(SECTION_RUNNER);
                currentRunnerMap = new HashMap<String, String>();
                array.add(currentRunnerMap);
            }
            if (localName.equalsIgnoreCase(SECTION_MEETING)) {
                // The meeting name comes from its attribute, not from element text.
                currentMeetingMap.put(VALUE_NAME, attributes.getValue(VALUE_NAME));
            }

            if (localName.equalsIgnoreCase(SECTION_RACE)) {
                currentRaceMap.put(ATTRIBUTE_ID, attributes.getValue(ATTRIBUTE_ID));
                currentRaceMap.put(ATTRIBUTE_TIME, attributes.getValue(ATTRIBUTE_TIME));
            }
        }

        // Checked outside the block above, so an adsChangeDelay start outside any meeting still
        // turns storing on for its text.
        if (localName.equalsIgnoreCase(VALUE_ADS_CHANGE_DELAY)) {
            parseStarted = true;
        }
    }

    @Override
    public List<IRPBOObject> getData() {
        // Produces one ResultMeeting per meeting map, in document order.
        List<IRPBOObject> returnList = new ArrayList<IRPBOObject>(rootArray.size());
        for (HashMap<String, Object> map : rootArray) {
            ResultMeeting resultMeeting = new ResultMeeting();
            resultMeeting.setName(GlobalUtil.getStringValue(map.get(VALUE_NAME)));
            ArrayList<HashMap<String, Object>> raceArray = (ArrayList<HashMap<String, Object>>) map.get(SECTION_RACE);
            resultMeeting.setResultRaces(new ArrayList<ResultRace>(raceArray.size()));
            for (HashMap<String, Object> raceMap : raceArray) {
                ResultRace resultRace = new ResultRace();
                resultRace.setTime(GlobalUtil.getStringValue(raceMap.get(ATTRIBUTE_TIME)));
                resultRace.setId(GlobalUtil.getStringValue(raceMap.get(ATTRIBUTE_ID)));
                // Missing attributes or a missing fastResult reach getStringValue as null.
                resultRace.setFastResult(GlobalUtil.getStringValue(raceMap.get(VALUE_FAST_RESULT)));
                ArrayList<HashMap<String, String>> runnersArray = (ArrayList<HashMap<String, String>>) raceMap.get(SECTION_RUNNER);
                resultRace.setResultRunners(new ArrayList<ResultRunner>(runnersArray.size()));
                for (HashMap<String, String> runnerMap : runnersArray) {
                    ResultRunner resultRunner = new ResultRunner();
                    // Runner values are copied without getStringValue, so absent ones stay null.
                    resultRunner.setName(runnerMap.get(VALUE_NAME));
                    resultRunner.setPosition(runnerMap.get(VALUE_POSITION));
                    resultRunner.setRate(runnerMap.get(VALUE_RATE));
                    resultRace.getResultRunners().add(resultRunner);
                }
                resultMeeting.getResultRaces().add(resultRace);
            }
            returnList.add(resultMeeting);
        }
        return returnList;
    }
}
