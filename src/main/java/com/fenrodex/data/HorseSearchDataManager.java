/*
 * Lazily created singleton for horse searches. It builds the URL from the configured template, the
 * app server date and the current search string, parses the reply with HorseSearchXMLHandler and
 * reports it as GET_HORSE_SEARCH_LIST_DATA.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.HorseSearchXMLHandler;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class HorseSearchDataManager extends AbstractDataManager {

    private static HorseSearchDataManager instance;

    /**
     * Starts empty, so the URL can be built before any search is set.
     */
    private String searchString="";

    private HorseSearchDataManager() {
    }

    public static HorseSearchDataManager getInstance() {
        if (instance == null) {
            instance = new HorseSearchDataManager();
        }
        return instance;
    }

    @Override
    public String getDataURL() {
        String rawUrl = configurationManager.getHorseSearchUrl();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(configurationManager.getAppServerDate());
        // The first "%@" gets the server date as year-month-day and the second gets the search
        // text. The one-argument URLEncoder.encode uses the platform default charset and turns
        // "red rum" into "red+rum". Encoding also escapes "$" and "\", which replaceFirst would
        // otherwise treat as special in the replacement text.
        return rawUrl.replaceFirst("%@", date).replaceFirst("%@", URLEncoder.encode(getSearchString()));
    }
    @Override
    public RPXMLHandler getXMLHandler() {
        return new HorseSearchXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_HORSE_SEARCH_LIST_DATA;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }
}
