/*
 * Supplies the URL, XML handler and event type for date-menu data. The URL is set through the
 * constructor or setDateUrl and returned unchanged.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.DateMenuXMLHandler;

public class DateMenuDataManager extends AbstractDataManager {

    /**
     * Null until the one-argument constructor or setDateUrl sets it.
     */
    private String dateUrl;

    public DateMenuDataManager() {
        super();
    }

    public DateMenuDataManager(String dataUrl) {
        super();
        this.dateUrl = dataUrl;
    }

    public void setDateUrl(String dateUrl) {
        this.dateUrl = dateUrl;
    }

    @Override
    public String getDataURL() {
        return this.dateUrl;
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        // Returns a new handler on each call, so each parse starts from a fresh handler.
        return new DateMenuXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_DATE_MENU_DATA;
    }

}
