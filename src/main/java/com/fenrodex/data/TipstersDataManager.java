/*
 * Builds the request for the tipsters list and keeps the tipster id and the section that callers
 * choose. The URL is rebuilt on each call from the configured template and the app server date.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.TipstersXMLHandler;

import java.text.SimpleDateFormat;

public class TipstersDataManager extends AbstractDataManager {
    private static TipstersDataManager instance;
    
    private String selectedTipsterId;
    private int selectedSection;
    
    private TipstersDataManager() {
        
    }
    
    public static TipstersDataManager getInstance() {
        if ( instance == null ) {
            instance = new TipstersDataManager();
        }
        return instance;
    }

    @Override
    public String getDataURL() {
        SimpleDateFormat sf = new SimpleDateFormat ( "yyyy-MM-dd" );
        
        // String.replace swaps every %@ in the template, not only the first, so each slot gets the
        // same server date in yyyy-MM-dd form.
        String dataUrl= configurationManager.getTipsUrl().replace("%@", sf.format (  configurationManager.getAppServerDate() ));
        
        return dataUrl;
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new TipstersXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_TIPSTERS_LIST_DATA;
    }

    public String getSelectedTipsterId() {
        return selectedTipsterId;
    }

    public void setSelectedTipsterId(String selectedTipsterId) {
        this.selectedTipsterId = selectedTipsterId;
    }

    public int getSelectedSection() {
        return selectedSection;
    }

    public void setSelectedSection(int selectedSection) {
        this.selectedSection = selectedSection;
    }
    
    

}
