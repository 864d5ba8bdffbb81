/*
 * Lazily created singleton for race predictor data. Its URL combines a race id and race date that
 * callers set beforehand, the reply is parsed with PredictorXMLHandler, and it is reported as
 * GET_PREDICTOR_DATA. The handleEvent and getObjectsList overrides only call the superclass.
 */
package com.fenrodex.data;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.PredictorXMLHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PredictorDataManager extends AbstractDataManager{
    private static PredictorDataManager instance;
    private String raceId;
    private Date raceDate;


    private PredictorDataManager() {
    }

    public static PredictorDataManager getInstance() {
        if (instance == null) {
            instance = new PredictorDataManager();
        }
        return instance;
    }

    @Override
    public String getDataURL() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The race id fills the first "%@", and the date as year-month-day fills every remaining
        // marker. Both values must be set first. replaceFirst treats "$" and "\" in the id as
        // special characters.
        return configurationManager.getPredictorUrl().replaceFirst("%@", getRaceId()).replace("%@", format.format(getRaceDate()));
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new PredictorXMLHandler();
    }

    @Override
    public void handleEvent(DataEvent event) {
        super.handleEvent(event);
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_PREDICTOR_DATA;
    }

    @Override
    public List<IRPBOObject> getObjectsList() {
        return super.getObjectsList();
    }

    public String getRaceId() {
        return raceId;
    }

    public void setRaceId(String raceId) {
        this.raceId = raceId;
    }

    public Date getRaceDate() {
        return raceDate;
    }

    public void setRaceDate(Date raceDate) {
        this.raceDate = raceDate;
    }
}
