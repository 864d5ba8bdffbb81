/*
 * Singleton that loads big races grouped by month for the server's current date and keeps track of
 * which month and race are selected. The loaded list holds BigRaceMonth entries, and each one has
 * its own BigRace list. The selected-month index picks an entry, and the selected-race index then
 * picks within that month's races. Stepping through races wraps around at both ends.
 */
package com.fenrodex.data;

import com.fenrodex.bo.BigRace;
import com.fenrodex.bo.BigRaceMonth;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.BigRacesXMLHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class BigRacesDataManager extends AbstractDataManager {

    /**
     * Plain flag stored for callers; this class never reads it.
     */
    private boolean isBigRaces = false;
    private int selectedMonthIndex;
    private int selectedRaceIndex;

    private static BigRacesDataManager instance;

    private BigRacesDataManager() {
    }

    public static BigRacesDataManager getInstance() {
	if (instance == null) {
	    instance = new BigRacesDataManager();
	}
	return instance;
    }

    @Override
    public String getDataURL() {
	DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	// Every "%@" in the configured URL becomes the server date, formatted as yyyy-MM-dd.
	String url = configurationManager.getBigRacesUrl().replace("%@",
		sdf.format(configurationManager.getAppServerDate()));
	return url;
    }

    @Override
    public RPXMLHandler getXMLHandler() {
	return new BigRacesXMLHandler();
    }

    @Override
    public int getEventType() {
	return DataEvent.GET_BIG_RACES_DATA;
    }

    @Override
    public List<IRPBOObject> getObjectsList() {

	return super.getObjectsList();
    }

    public boolean isBigRaces() {
	return isBigRaces;
    }

    public void setIsBigRaces(boolean isBigRaces) {
	this.isBigRaces = isBigRaces;
    }

    public int getSelectedMonthIndex() {
	return selectedMonthIndex;
    }

    public void setSelectedMonthIndex(int selectedMonthIndex) {
	this.selectedMonthIndex = selectedMonthIndex;
    }

    public BigRaceMonth getSelectedBigRaceMonth() {
	// Needs objectsList loaded and the index in range, or this throws.
	return (BigRaceMonth) objectsList.get(selectedMonthIndex);
    }

    public int getSelectedRaceIndex() {
	return selectedRaceIndex;
    }

    public void setSelectedRaceIndex(int selectedRaceIndex) {
	this.selectedRaceIndex = selectedRaceIndex;
    }

    public BigRace getSelectedBigRace() {
	// Takes the race index as stored, within whichever month is selected now.
	return (BigRace) getSelectedBigRaceMonth().getBigRaces().get(selectedRaceIndex);
    }

    public String getSelectedBigRaceId() {
	return getSelectedBigRace().getId();
    }

    public void nextRace() {
	// With 3 races, index 2 wraps to 0; any other index steps up by one.
	if (selectedRaceIndex == getSelectedBigRaceMonth().getBigRaces().size() - 1) {
	    selectedRaceIndex = 0;
	} else {
	    selectedRaceIndex++;
	}
    }

    public void previousRace() {

	// Index 0 wraps to the last race, for example to 2 when there are 3 races.
	if (selectedRaceIndex == 0) {
	    selectedRaceIndex = getSelectedBigRaceMonth().getBigRaces().size() - 1;
	} else {
	    selectedRaceIndex--;
	}
    }
}
