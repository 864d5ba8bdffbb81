/*
 * Lazily created singleton for market updates. Its URL fills the configured template with the app
 * server date, the reply is parsed with TipstersXMLHandler, and it is reported as
 * GET_TIPSTERS_LIST_DATA. The selected section and tipster id are held for callers, and getDataURL
 * does not use them.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.TipstersXMLHandler;

import java.text.SimpleDateFormat;

public class MarkedUpdateDataManager extends AbstractDataManager {
    private static MarkedUpdateDataManager instance;
    /**
     * Defaults to 0 until a section is set.
     */
    private int selectedSection;
    private String selectedTipsterId;

    public static MarkedUpdateDataManager getInstance() {
        if (instance == null) {
            instance = new MarkedUpdateDataManager();
        }
        return instance;
    }

    private MarkedUpdateDataManager() {
    }

    @Override
    public String getDataURL() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // replace substitutes every "%@" in the template with the same server date, formatted as
        // year-month-day.
        return configurationManager.getMarketUpdateUrl().replace("%@", format.format(configurationManager
                .getAppServerDate()));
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
