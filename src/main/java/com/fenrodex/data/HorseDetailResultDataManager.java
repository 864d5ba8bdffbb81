/*
 * A separate lazily created singleton with the same URL template, handler and event type as
 * HorseDetailDataManager. It keeps its own horse id, index, search flag and previous id, so its
 * state stays apart from that class's state.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.HorseDetailXMLHandler;

public class HorseDetailResultDataManager extends AbstractDataManager {

    private static HorseDetailResultDataManager instance;

    private String currentHorseId;

    private int currentHorseIndex;

    private boolean isFromSearch;

    private String previousHorseId = "";

    public static HorseDetailResultDataManager getInstance() {
        if (instance == null) {
            instance = new HorseDetailResultDataManager();
        }
        return instance;
    }

    private HorseDetailResultDataManager() {
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new HorseDetailXMLHandler();
    }

    @Override
    public String getDataURL() {
        // Every "%@" is replaced with currentHorseId, which must be non-null or replace throws
        // NullPointerException.
        return configurationManager.getHorseDetailsUrl().replace("%@", currentHorseId);
    }

    @Override
    public int getEventType() {
        // Shares this event type with HorseDetailDataManager, so a consumer keyed only by type
        // cannot tell the two apart.
        return DataEvent.GET_HORSE_DETAIL_DATA;
    }

    public String getCurrentHorseId() {
        return currentHorseId;
    }

    public void setCurrentHorseId(String currentHorseId) {
        this.currentHorseId = currentHorseId;
    }

    public int getCurrentHorseIndex() {
        return currentHorseIndex;
    }

    public void setCurrentHorseIndex(int currentHorseIndex) {
        this.currentHorseIndex = currentHorseIndex;
    }

    public boolean isFromSearch() {
        return isFromSearch;
    }

    public void setFromSearch(boolean isFromSearch) {
        this.isFromSearch = isFromSearch;
    }
    public String getPreviousHorseId() {
        return previousHorseId;
    }

    public void setPreviousHorseId(String previousHorseId) {
        this.previousHorseId = previousHorseId;
    }

}
