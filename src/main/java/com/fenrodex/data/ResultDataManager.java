/*
 * Lazily created singleton for race results on a selected date. Its URL puts that date into the
 * template, and the reply is parsed by ResultXMLHandler into meetings held in the inherited
 * objectsList. Selected meeting and race indexes resolve into that list, giving a ResultMeeting, a
 * ResultRace and the race id. An "adsChangeDelay" extra property replaces the default delay, and
 * the refreshed flag is set by loadData and cleared by choosing a meeting.
 */
package com.fenrodex.data;

import com.fenrodex.bo.ResultMeeting;
import com.fenrodex.bo.ResultRace;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.ResultXMLHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ResultDataManager extends AbstractDataManager {

    private static ResultDataManager instance;

    private int selectedRaceIndex;

    private int selectedMeetingIndex;

    /**
     * Defaults to 1000 until a numeric "adsChangeDelay" property arrives.
     */
    private int addsDelay = 1000;

    /**
     * Starts true. loadData sets it, and setSelectedMeetingIndex clears it.
     */
    private boolean refreshed = true;

    private Date selectedDate;

    private ResultDataManager() {
    }

    public static ResultDataManager getInstance() {
        if (instance == null) {
            instance = new ResultDataManager();
        }
        return instance;
    }

    @Override
    public void loadData() {
        // The flag is set before the superclass starts loading.
        refreshed = true;
        super.loadData();
    }

    @Override
    public String getDataURL() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // selectedDate must be set first. Only the first "%@" receives the date, formatted as
        // year-month-day.
        return configurationManager.getResultsListUrl().replaceFirst("%@", format.format(selectedDate));
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new ResultXMLHandler();
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_RESULT_LIST_DATA;
    }

    public int getSelectedRaceIndex() {
        return selectedRaceIndex;
    }

    public void setSelectedRaceIndex(int selectedRaceIndex) {
        this.selectedRaceIndex = selectedRaceIndex;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    public ResultMeeting getMeetingByIndex(int selectedMeetingIndex) {
        // Uses the argument, which shadows the field, rather than the stored selection. An index
        // outside the list throws.
        return (ResultMeeting) getObjectsList().get(selectedMeetingIndex);
    }

    @Override
    public void setAdditionalProperties(Map<String, Object> properties) {
        super.setAdditionalProperties(properties);
        // properties is read after the superclass call, so it must be non-null. For example, a
        // value of "1500" sets the delay to 1500, and non-numeric text throws
        // NumberFormatException.
        Object obj = properties.get("adsChangeDelay");
        if (obj != null) {
            addsDelay = Integer.parseInt(obj.toString());
        }
    }

    public int getAddsDelay() {
        return addsDelay;
    }

    public int getSelectedMeetingIndex() {
        return selectedMeetingIndex;
    }

    public void setSelectedMeetingIndex(int selectedMeetingIndex) {
        // Choosing a meeting clears the refreshed flag until the next loadData.
        refreshed = false;
        this.selectedMeetingIndex = selectedMeetingIndex;
    }

    public ResultMeeting getSelectedMeeting() {
        // Reads the inherited field directly, while getMeetingByIndex goes through getObjectsList.
        return (ResultMeeting) objectsList.get(selectedMeetingIndex);
    }

    public ResultRace getSelectedRace() {
        // Resolves the stored race index inside the selected meeting. The cast expects that
        // meeting's race list to hold ResultRace objects.
        return (ResultRace) getSelectedMeeting().getResultRaces().get(selectedRaceIndex);
    }

    public String getSelectedRaceId() {
        // Chains meeting, race and id, so an out-of-range meeting or race index throws here.
        return getSelectedRace().getId();
    }

    public boolean isRefreshed() {
        return refreshed;
    }

}
