/*
 * Uses the same top-stories URL, TopStoriesNewsXMLHandler and GET_TOP_STORIES_NEWS event id as
 * TopStoriesNewsDataManager, but as a separate singleton. Its selected-story index and top-story
 * flag belong to this instance alone, so setting them here leaves the other manager's values
 * unchanged. Unlike that manager, it offers no way to replace the parsed list.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.TopStoriesNewsXMLHandler;

public class XMLConnectionDataManager extends AbstractDataManager {
    
    private static XMLConnectionDataManager instance;
    private int selectedTopStory;
    private boolean isTopStory;
    
    private XMLConnectionDataManager() {
        
    }
    
    public static XMLConnectionDataManager getInstance() {
        if ( instance == null ) {
            instance = new XMLConnectionDataManager();
        }
        return instance;
    }
    
    @Override
    public String getDataURL () {
        return configurationManager.getNewsTopStoriesUrl();
    }
    
    @Override
    public RPXMLHandler getXMLHandler () {
        return new TopStoriesNewsXMLHandler();
    }
    
    @Override
    public int getEventType () {
        return DataEvent.GET_TOP_STORIES_NEWS;
    }
    
    public int getSelectedTopStory () {
        return selectedTopStory;
    }
    
    public void setSelectedTopStory ( int selectedTopStory ) {
        this.selectedTopStory = selectedTopStory;
    }
    
    public boolean isTopStory () {
        return isTopStory;
    }
    
    public void setTopStory ( boolean isTopStory ) {
        this.isTopStory = isTopStory;
    }
    
}
