/*
 * Provides the top-stories URL, the XML handler and the GET_TOP_STORIES_NEWS event id. It also
 * holds the selected story index and the top-story flag, and lets callers replace the parsed list
 * directly.
 */
package com.fenrodex.data;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.TopStoriesNewsXMLHandler;

import java.util.List;

public class TopStoriesNewsDataManager extends AbstractDataManager {

    
    private static TopStoriesNewsDataManager instance;
    private int selectedTopStory;
    private boolean isTopStory;
    
    private TopStoriesNewsDataManager() {
        
    }
    
    public static TopStoriesNewsDataManager getInstance() {
        if ( instance == null ) {
            instance = new TopStoriesNewsDataManager();
        }
        return instance;
    }

    @Override
    public String getDataURL() {
        return configurationManager.getNewsTopStoriesUrl();
    }
    
    @Override
    public RPXMLHandler getXMLHandler() {
        return new TopStoriesNewsXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_TOP_STORIES_NEWS;
    }

    public int getSelectedTopStory() {
        return selectedTopStory;
    }

    public void setSelectedTopStory(int selectedTopStory) {
        this.selectedTopStory = selectedTopStory;
    }

    public boolean isTopStory() {
        return isTopStory;
    }

    public void setTopStory( boolean isTopStory ) {
        this.isTopStory = isTopStory;
    }

    /**
     * Stores the given list itself, not a copy, as the inherited objectsList, so any later change
     * the caller makes to that list shows through this manager.
     */
    public void setObjectList(List<IRPBOObject> objectList) {
        this.objectsList = objectList;
    }

}
