/*
 * Provides the configured tips video URL, a VideoNewsXMLHandler and the GET_TIPSTERS_VIDEO_DATA
 * event id. VideoNewsDataManager uses the same handler class, so only the URL and the event id
 * tell the two loads apart.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.VideoNewsXMLHandler;

public class TipstersVideoNewsDataManager extends AbstractDataManager {
    
    private static TipstersVideoNewsDataManager instance;
    
    private TipstersVideoNewsDataManager() {
        
    }
    
    public static TipstersVideoNewsDataManager getInstance() {
        if ( instance == null ) {
            instance = new TipstersVideoNewsDataManager();
        }
        return instance;
    }

    @Override
    public String getDataURL() {
        return configurationManager.getTipsVideoUrl();
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new VideoNewsXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_TIPSTERS_VIDEO_DATA;
    }

}
