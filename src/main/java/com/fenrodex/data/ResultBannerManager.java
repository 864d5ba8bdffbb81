/*
 * Lazily created singleton that fetches the results banner feed from the configured ads URL,
 * parses it with VideoNewsXMLHandler and reports it as GET_RESULT_BANNER_DATA.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.VideoNewsXMLHandler;

public class ResultBannerManager extends AbstractDataManager {
    private static ResultBannerManager instance;

    private ResultBannerManager() {
    }

    public static ResultBannerManager getInstance() {
        if (instance == null) {
            instance = new ResultBannerManager();
        }
        return instance;
    }

    @Override
    public String getDataURL() {
        return configurationManager.getAppAdsResultsUrl();
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new VideoNewsXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_RESULT_BANNER_DATA;
    }

}
