/*
 * Provides the configured news videos URL, a VideoNewsXMLHandler and the GET_TOP_STORIES_VIDEO
 * event id. It shares the handler class with TipstersVideoNewsDataManager but has its own URL and
 * event id.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.VideoNewsXMLHandler;

public class VideoNewsDataManager extends AbstractDataManager {

    
    private static VideoNewsDataManager instance;
    
    private VideoNewsDataManager() {
        
    }
    
    public static VideoNewsDataManager getInstance() {
        if ( instance == null ) {
            instance = new VideoNewsDataManager();
        }
        return instance;
    }

    @Override
    public String getDataURL() {
        return configurationManager.getNewsVideosUrl();
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new VideoNewsXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_TOP_STORIES_VIDEO;
    }

}
