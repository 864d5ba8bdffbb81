/*
 * Builds one PricewiseInfo from a SAX stream. Element text is kept only while inside root: it goes
 * into bufferMap for top-level fields, or into the newest map in runnersMap while a runner element
 * is open. When runners closes, the whole runner list is stored in bufferMap under "runners".
 * getData later turns those string maps into a PricewiseInfo with its PriceWiseRunner list, so it
 * is meaningful only after parsing has finished.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.PriceWiseRunner;
import com.fenrodex.bo.PricewiseInfo;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class PricewiseXMLHandler extends RPXMLHandler {
    public static final String ATTRIBUTE_WARNING = "warning";
    public static final String ATTRIBUTE_ERROR = "error";
    public static final String ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_TEXT = "text";
    public static final String ATTRIBUTE_BOOKMAKER = "bookmaker";
    public static final String ATTRIBUTE_BYLINE = "byline";
    public static final String ATTRIBUTE_DATE = "date";

    public static final String SECTION_ROOT = "root";
    public static final String SECTION_PRICEWISE = "pricewise";
    public static final String SECTION_RUNNERS = "runners";
    public static final String SECTION_RUNNER = "runner";

    public static final String ATTRIBUTE_COURSE_NAME = "courseName";
    public static final String ATTRIBUTE_HORSE_ID = "horseId";
    public static final String ATTRIBUTE_HORSE_NAME = "horseName";
    public static final String ATTRIBUTE_RACE_ID = "raceId";
    public static final String ATTRIBUTE_RACE_TIME = "raceTime";
    public static final String ATTRIBUTE_RACE_TITLE = "raceTitle";
    public static final String ATTRIBUTE_SILK = "silk";
    public static final String ATTRIBUTE_SP = "sp";
    public static final String ATTRIBUTE_RACE_DATE = "raceDate";

    /**
     * True between a runner start tag and its end tag. It decides whether closing elements feed
     * the newest runner map or bufferMap.
     */
    private boolean runnerStarted = false;

    /**
     * Holds top-level element texts keyed by element name, plus the runner list under "runners".
     * Values are Object because of that list.
     */
    HashMap<String, Object> bufferMap = new HashMap<String, Object>();
    /**
     * One map per runner element, in document order. The last entry is the runner currently open.
     */
    List<HashMap<String, String>> runnersMap = new ArrayList<HashMap<String, String>>();

    @Override
    public void readStartAttributes(String localName, Attributes attributes) {
        // Only text closed after root opens is kept; anything before it is ignored by
        // readEndValues.
        if (localName.equalsIgnoreCase(SECTION_ROOT)) {
            parseStarted = true;
        } else if (localName.equalsIgnoreCase(SECTION_RUNNER)) {
            runnerStarted = true;
            // A fresh map is appended at each runner start, so readEndValues always has a last
            // entry to write to while runnerStarted is true.
            runnersMap.add(new HashMap<String, String>());
        }
    }

    @Override
    public void readEndValues(String localName) {
        // The closing tag itself is also stored here before the flags below change. For example,
        // the runner end tag writes the key "runner" into its own map.
        if (parseStarted) {
            if (runnerStarted) {
                HashMap<String, String> currentMap = runnersMap
                        .get(runnersMap.size() - 1);
                currentMap.put(localName, builder.toString());
            } else {
                // For the runners end tag, this first stores its text under "runners". The runners
                // put further down then replaces it with the list, so that put must stay after
                // this one or the cast in getData would meet a String.
                bufferMap.put(localName, builder.toString());
            }
        }

        if (localName.equalsIgnoreCase(SECTION_ROOT)) {
            parseStarted = false;
        }

        if (localName.equalsIgnoreCase(SECTION_RUNNER)) {
            runnerStarted = false;
        }

        if (localName.equalsIgnoreCase(SECTION_RUNNERS)) {
            bufferMap.put(SECTION_RUNNERS, runnersMap);
        }
    }

    @Override
    public List<IRPBOObject> getData() {
        List<IRPBOObject> retArray = new ArrayList<IRPBOObject>(1);

        PricewiseInfo info = new PricewiseInfo();
        // Each top-level field is read by element name from bufferMap. An absent element passes
        // null to getStringValue.
        info.setWarning(GlobalUtil.getStringValue(bufferMap
                .get(ATTRIBUTE_WARNING)));
        info.setError(GlobalUtil.getStringValue(bufferMap.get(ATTRIBUTE_ERROR)));
        info.setTitle(GlobalUtil.getStringValue(bufferMap.get(ATTRIBUTE_TITLE)));
        info.setText(GlobalUtil.getStringValue(bufferMap.get(ATTRIBUTE_TEXT)));
        info.setBookmaker(GlobalUtil.getStringValue(bufferMap
                .get(ATTRIBUTE_BOOKMAKER)));
        info.setByline(GlobalUtil.getStringValue(bufferMap.get(ATTRIBUTE_BYLINE)));
        info.setDate(GlobalUtil.getStringValue(bufferMap.get(ATTRIBUTE_DATE)));

        // setRunners is called only if a runners end tag was seen while parsing.
        if (bufferMap.get(SECTION_RUNNERS) != null) {
            List<HashMap<String, String>> parcedRunners = (List<HashMap<String, String>>) bufferMap
                    .get(SECTION_RUNNERS);
            List<PriceWiseRunner> runners = new ArrayList<PriceWiseRunner>();
            for (HashMap<String, String> map : parcedRunners) {
                PriceWiseRunner runner = new PriceWiseRunner();
                runner.setCourseName(GlobalUtil.getStringValue(map
                        .get(ATTRIBUTE_COURSE_NAME)));
                runner.setHorseId(GlobalUtil.getStringValue(map
                        .get(ATTRIBUTE_HORSE_ID)));
                // Only the horse name goes through GlobalUtil.unescape; the other runner fields
                // are copied as read.
                runner.setHorseName(GlobalUtil.unescape(GlobalUtil.getStringValue(map
                        .get(ATTRIBUTE_HORSE_NAME))));
                runner.setRaceId(GlobalUtil.getStringValue(map
                        .get(ATTRIBUTE_RACE_ID)));
                runner.setRaceTime(GlobalUtil.getStringValue(map
                        .get(ATTRIBUTE_RACE_TIME)));
                runner.setRaceTitle(GlobalUtil.getStringValue(map
                        .get(ATTRIBUTE_RACE_TITLE)));
                runner.setSilk(GlobalUtil.getStringValue(map.get(ATTRIBUTE_SILK)));
                runner.setSp(GlobalUtil.getStringValue(map.get(ATTRIBUTE_SP)));
                runner.setRaceDate(GlobalUtil.getStringValue(map.get(ATTRIBUTE_RACE_DATE)));
                runners.add(runner);
            }

            info.setRunners(runners);
        }

        // The returned list always has exactly one element, even if nothing was parsed.
        retArray.add(info);
        return retArray;
    }
}
