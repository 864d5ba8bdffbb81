/*
 * Lazily created singleton that describes the horse detail request. Its URL puts the current horse
 * id into the configured template in place of "%@", the reply is parsed by a
 * HorseDetailXMLHandler, and it is reported as GET_HORSE_DETAIL_DATA. It also holds state set and
 * read by callers: the horse index, a from-search flag and the previous horse id. Callers can
 * replace or empty the inherited objectsList.
 */
package com.fenrodex.data;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.HorseDetailXMLHandler;

import java.util.List;

public class HorseDetailDataManager extends AbstractDataManager {

    private static HorseDetailDataManager instance;

    private String currentHorseId;

    private int currentHorseIndex;

    private boolean isFromSearch;

    /**
     * Starts as an empty string rather than null.
     */
    private String previousHorseId = "";

    /**
     * Created on the first call and reused after that.
     */
    public static HorseDetailDataManager getInstance() {
        if (instance == null) {
            instance = new HorseDetailDataManager();
        }
        return instance;
    }

    private HorseDetailDataManager() {
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new HorseDetailXMLHandler();
    }

    @Override
    public String getDataURL() {
        System.out.println(configurationManager.getHorseDetailsUrl().replace("%@", currentHorseId));
        // String.replace substitutes every "%@". A template ending in "/horse/%@" with id "123"
        // gives "/horse/123". currentHorseId must be set first, because a null replacement throws
        // NullPointerException.
        return configurationManager.getHorseDetailsUrl().replace("%@", currentHorseId);
    }

    @Override
    public int getEventType() {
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

    public void setObjectsList(List<IRPBOObject> objectsList) {
        // Assigns the list field inherited from the superclass.
        this.objectsList = objectsList;
    }

    @Override
    public void invalidateDataObjects() {
        // Empties the list in place rather than dropping it, so any other holder of the same
        // reference sees it empty. A null list is skipped.
        if (objectsList != null)
            objectsList.clear();
    }
}
