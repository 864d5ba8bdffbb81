/*
 * Describes the next-race request: the URL template gets today's date, the reply is parsed with
 * NextRaceXMLHandler, and it is reported as GET_NEXT_RACE_DATA. This class is not a singleton, and
 * it has the implicit public constructor.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.NextRaceXMLHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NextRaceDataManager extends AbstractDataManager {

    @Override
    public String getDataURL() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Uses the device's current time in its default time zone, not the app server date. Only
        // the first "%@" is replaced.
        return configurationManager.getNextRaceOffUrl().replaceFirst("%@", format.format(new Date()));
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new NextRaceXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_NEXT_RACE_DATA;
    }
}
