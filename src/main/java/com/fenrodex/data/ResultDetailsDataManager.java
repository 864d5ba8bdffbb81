/*
 * Builds the request for one race's result details and holds selection state for the
 * result-details screen. The URL takes the race id and date selected in ResultDataManager, so that
 * manager's selection must be set before a load. The left and right counts walk the races of
 * ResultDataManager's selected meeting on either side of its selected race index. Extra properties
 * can override the ad change delay.
 */
package com.fenrodex.data;

import com.fenrodex.bo.ResultDetails;
import com.fenrodex.bo.ResultMeeting;
import com.fenrodex.bo.ResultRace;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.ResultDetailsXMLHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ResultDetailsDataManager extends AbstractDataManager {

    
    private static ResultDetailsDataManager instance;
    
    /**
     * Starts at 1000 and is replaced only when setAdditionalProperties finds an adsChangeDelay
     * entry.
     */
    private int addsDelay = 1000;
    private String selectedRaceId;
    private int subtitleCounter = 0;
    private int runnersInSelectedRace;
    /**
     * Fetched once, when this singleton is built, and then used by every later URL build and
     * count.
     */
    private ResultDataManager resultDataManager = ResultDataManager.getInstance();
    
    private ResultDetailsDataManager() {
        
    }
    
    public static ResultDetailsDataManager getInstance() {
        if ( instance == null ) {
            instance = new ResultDetailsDataManager();
        }
        return instance;
    }

    @Override
    public String getDataURL() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = ResultDataManager.getInstance().getSelectedDate();
        
        // first placeholder is the race id, the remaining ones the selected date
        return configurationManager.getResultDetailsUrl().replaceFirst("%@", resultDataManager.getSelectedRaceId()).replace("%@", df.format(date));
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new ResultDetailsXMLHandler();
    }

    @Override
    public void setAdditionalProperties( Map<String, Object> props ) {
        
        // The parent handles its own properties first. A missing adsChangeDelay keeps the current
        // value, and a non-numeric one makes Integer.parseInt throw NumberFormatException.
        super.setAdditionalProperties(props);
        Object obj = props.get ( "adsChangeDelay" );
        if ( obj != null ) {
            addsDelay = Integer.parseInt ( obj.toString() );
        }
        
        
    }
    
    

    @Override
    public int getEventType() {
        return DataEvent.GET_RESULT_DETAILS_DATA;
    }

    public int getAddsDelay() {
        return addsDelay;
    }
    
    public int getRunnersInSelectedRace() {
        return runnersInSelectedRace;
    }

    public void setRunnersInSelectedRace(int runnersInSelectedRace) {
        this.runnersInSelectedRace = runnersInSelectedRace;
    }

    public ResultDetails getCurrentResult() {
        // Takes the first parsed object, so it needs a finished load with at least one entry, and
        // that entry must be a ResultDetails for the cast to succeed.
        return (ResultDetails)this.objectsList.get(0);
    } 
    
    public int getLeftCount() {
        int counter = 0 ;
        
        // Counts the races before the selected index whose fastResult is not "1", with null
        // counting too. For example, values null, "1" and "0" at indexes 0 to 2, with index 3
        // selected, give 2.
        for (int i=0;i<resultDataManager.getSelectedRaceIndex();i++) {
            ResultMeeting selectedMeeting = resultDataManager.getSelectedMeeting();
            ResultRace raceAtIndex = (ResultRace) selectedMeeting.getResultRaces().get(i) ;
            if (raceAtIndex.getFastResult() == null || !raceAtIndex.getFastResult().equals("1")) {
                
                counter++;
            }
        }
        return counter;
    }
    public int getRightCount() {
        int counter = 0 ;
        
        ResultMeeting selectedMeeting = resultDataManager.getSelectedMeeting();
        // Applies the same rule to the races after the selected index, up to the end of the list.
        // With six races, index 3 selected, and "1" and null at indexes 4 and 5, the count is 1.
        // Selecting the last race gives 0.
        for (int i=resultDataManager.getSelectedRaceIndex()+1;i<selectedMeeting.getResultRaces().size();i++) {
            
            ResultRace raceAtIndex = (ResultRace) selectedMeeting.getResultRaces().get(i) ;
            if (raceAtIndex.getFastResult() == null || !raceAtIndex.getFastResult().equals("1")) {
                counter++;
            }
        }
        return counter;
    }

    public String getSelectedRaceId() {
        return selectedRaceId;
    }

    public void setSelectedRaceId(String selectedRaceId) {
        this.selectedRaceId = selectedRaceId;
    }
    
    public int getSubtitleCounter() {
        return subtitleCounter;
    }

    public void setSubtitleCounter(int subtitleCounter) {
        this.subtitleCounter = subtitleCounter;
    }

 

    
}
