/*
 * Parses a race result into one ResultDetails. Race-level element texts go into rootMap, and each
 * runner element gets its own map in runnersMap along with its id attribute. currentSection, set
 * by start tags, decides which map readEndValues writes the closing element's text to. getData
 * then maps the collected strings onto ResultDetails and ResultDetailsRunner setters. The
 * adsChangeDelay value is also copied as text into the inherited additionalProperties.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ResultDetails;
import com.fenrodex.bo.ResultDetailsRunner;
import com.fenrodex.xml.RPXMLHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class ResultDetailsXMLHandler extends RPXMLHandler {
    public static final String SECTION_ROOT = "root";
    public static final String SECTION_RUNNER = "runner";

    public static final String VALUE_RACE_TITLE = "raceTitle";
    public static final String VALUE_RACE_DATE = "raceDate";
    public static final String VALUE_RACE_TIME = "raceTime";
    public static final String VALUE_TYPE = "type";
    public static final String VALUE_DISTANCE = "distance";
    public static final String VALUE_GROUP = "group";
    public static final String VALUE_GOING = "going";
    public static final String VALUE_AGES_ALLOWED = "agesAllowed";
    public static final String VALUE_CLASS = "class";
    public static final String VALUE_ADS_CHANGE_DELAY = "adsChangeDelay";
    public static final String VALUE_NAME = "name";
    public static final String VALUE_RATE = "rate";
    public static final String VALUE_RP_DST_DESC = "rpDstDesc";
    public static final String VALUE_SILK = "silk";
    public static final String VALUE_RP_CLOSE_UP_CMNT = "rpCloseUpCmnt";
    public static final String VALUE_RP_BETTING_MOVES = "rpBettingMoves";
    public static final String VALUE_POSITION = "position";
    public static final String VALUE_TRAINER = "trainer";
    public static final String VALUE_JOCKEY = "jockey";
    public static final String VALUE_AGE = "age";
    public static final String VALUE_WEIGHT = "weight";
    public static final String ATTRIBUTE_ID = "id";
    /**
     * Holds one of the SECTION_ constants or null. readEndValues compares it by reference, which
     * matches only because it is assigned nothing but those constants.
     */
    protected String currentSection;

    protected HashMap<String, String> rootMap = new HashMap<String, String>();
    protected List<HashMap<String, String>> runnersMap = new ArrayList<HashMap<String, String>>();

    /**
     * Index of the runner map being filled, which is always the last one appended.
     */
    protected int runnerMapBufferIndex;

    @Override
    public void readStartAttributes(String localName, Attributes attributes) {
        if (localName.equalsIgnoreCase(SECTION_ROOT)) {
            parseStarted = true;
            currentSection = SECTION_ROOT;
            // A new root replaces rootMap, so race-level values from an earlier root are
            // discarded; runnersMap is not reset.
            rootMap = new HashMap<String, String>();
        }
        if (localName.equalsIgnoreCase(SECTION_RUNNER)) {
            parseStarted = true;
            currentSection = SECTION_RUNNER;
            runnersMap.add(new HashMap<String, String>());
            runnerMapBufferIndex = runnersMap.size() - 1;
        }
        // parseStarted has just been set above for a runner, so every runner start records its id
        // attribute (null if the attribute is absent).
        if (parseStarted && localName.equalsIgnoreCase(SECTION_RUNNER)) {
            runnersMap.get(runnerMapBufferIndex).put(ATTRIBUTE_ID, attributes.getValue(ATTRIBUTE_ID));
        }

        if (localName.equalsIgnoreCase(VALUE_ADS_CHANGE_DELAY)) {
            parseStarted = true;
        }
    }

    @Override
    public void readEndValues(String localName) {
        // There is no parseStarted check here: text is stored whenever a section is set. Once the
        // first runner opens, currentSection stays SECTION_RUNNER, so later closing tags,
        // including the runner's own and root's, go into the latest runner map.
        if (currentSection == SECTION_ROOT) {
            rootMap.put(localName, builder.toString());
        }
        if (currentSection == SECTION_RUNNER) {
            runnersMap.get(runnerMapBufferIndex).put(localName, builder.toString());
        }

        if (localName.equalsIgnoreCase(SECTION_ROOT)) {
            parseStarted = false;
        }

        // The value is kept in additionalProperties as the raw string, separate from the rootMap
        // copy that getData reads.
        if (localName.equalsIgnoreCase(VALUE_ADS_CHANGE_DELAY)) {
            parseStarted = true;
            additionalProperties.put(VALUE_ADS_CHANGE_DELAY, builder.toString());
        }
    }

    @Override
    public List<IRPBOObject> getData() {
        ResultDetails resultDetails = new ResultDetails();
        resultDetails.setRaceTitle(rootMap.get(VALUE_RACE_TITLE));
        try {
            // Only the yyyy-MM-dd form is parsed. A missing date is skipped and an unparseable one
            // is swallowed by the empty catch, leaving raceDate unset in both cases.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = rootMap.get(VALUE_RACE_DATE);
            if (date != null) {
                resultDetails.setRaceDate(dateFormat.parse(date));
            }
        } catch (ParseException e) {
        }
        resultDetails.setRaceTime(rootMap.get(VALUE_RACE_TIME));
        resultDetails.setType(rootMap.get(VALUE_TYPE));
        resultDetails.setDistance(rootMap.get(VALUE_DISTANCE));
        resultDetails.setGroup(rootMap.get(VALUE_GROUP));
        resultDetails.setGoing(rootMap.get(VALUE_GOING));
        resultDetails.setAgesAllowed(rootMap.get(VALUE_AGES_ALLOWED));
        resultDetails.setRaceClass(rootMap.get(VALUE_CLASS));
        // Read from rootMap, so it is set only if adsChangeDelay closed while currentSection was
        // root.
        resultDetails.setAdsChangeDelay(rootMap.get(VALUE_ADS_CHANGE_DELAY));

        // The list is sized to the runner count and filled in document order. Runner elements that
        // never appeared give null fields.
        resultDetails.setResultDetailsRunners(new ArrayList<ResultDetailsRunner>(runnersMap.size()));
        for (HashMap<String, String> map : runnersMap) {
            ResultDetailsRunner runner = new ResultDetailsRunner();
            runner.setId(map.get(ATTRIBUTE_ID));
            runner.setName(map.get(VALUE_NAME));
            runner.setRate(map.get(VALUE_RATE));
            runner.setRpDstDesc(map.get(VALUE_RP_DST_DESC));
            runner.setSilk(map.get(VALUE_SILK));
            runner.setRpCloseUpCmnt(map.get(VALUE_RP_CLOSE_UP_CMNT));
            runner.setRpBettingMoves(map.get(VALUE_RP_BETTING_MOVES));
            runner.setPosition(map.get(VALUE_POSITION));
            runner.setTrainer(map.get(VALUE_TRAINER));
            runner.setJockey(map.get(VALUE_JOCKEY));
            runner.setAge(map.get(VALUE_AGE));
            runner.setWeight(map.get(VALUE_WEIGHT));
            resultDetails.getResultDetailsRunners().add(runner);
        }
        // Always returns a single-element list.
        List<IRPBOObject> returnList = new ArrayList<IRPBOObject>(1);
        returnList.add(resultDetails);
        return returnList;
    }

}
