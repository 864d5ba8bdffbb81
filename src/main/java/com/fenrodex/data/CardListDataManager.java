/*
 * Singleton that loads the race cards for a chosen date and then, in a second mode, loads live
 * reporters for the meetings it already has. The cardData flag switches getDataURL, getXMLHandler
 * and getEventType together, so all three must be read under the same setting. Card-list events
 * replace the meeting list and rebuild a flat list of races ordered by time. A meeting's race list
 * can start with a ReporterHelper; the race counts and the race index getter subtract one for it,
 * and next and previous skip index 0.
 */
package com.fenrodex.data;

import com.fenrodex.bo.CardsConcreteRace;
import com.fenrodex.bo.CardsMeeting;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ReporterHelper;
import com.fenrodex.task.DataEvent;
import com.fenrodex.util.comparator.CardsComparator;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.CardListXMLHandler;
import com.fenrodex.xml.handler.ReportHelperXMLHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds the Card list data and the selected meeting and race.
 * 
 */
public class CardListDataManager extends AbstractDataManager {

    private static CardListDataManager instance;

    /**
     * Every race of every meeting, ordered by CardsComparator; it is refilled in place on each
     * card-list event, so a reference taken earlier sees the new order.
     */
    private List<IRPBOObject> cardsSortedByTime;

    /**
     * flag for saving Cards sorting. TRUE = Card List is sorted by Time. FALSE
     * == sorted by Course
     */
    private boolean isSortedByTime = false;

    /**
     * State flag. TRUE = Card List is loaded, FALSE = live reporters for the
     * loaded meetings are loaded
     */
    private boolean cardData = true;
    /**
     * Must be set before getDataURL, which formats it into both URLs.
     */
    private Date selectedDate;
    private int selectedMeetingIndex;
    /**
     * Raw index into the selected meeting's race list, counting the reporter slot at 0 when one is
     * present.
     */
    private int selectedRaceIndex;
    private boolean nextRaceAvailable;
    private String raceTime;

    private String meetingName;
    

    public static CardListDataManager getInstance() {
	if (instance == null) {
	    instance = new CardListDataManager();
	}
	return instance;
    }

    private CardListDataManager() {

    }

    /**
     * Declares source URL to download data
     */
    @Override
    public String getDataURL() {
	DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String retVal = "";
	if (cardData) {
	    // The pattern "%@" has no regex metacharacters, so replaceFirst matches it literally.
	    retVal = configurationManager.getCardsListUrl().replaceFirst("%@", simpleDateFormat.format(selectedDate));
	} else {

	    // Joins meeting ids with commas, so meetings 11, 12 and 13 give "11,12,13"; this needs
	    // objectsList loaded, and an empty list gives an empty string.
	    String ids = "";
	    for (IRPBOObject meetingObj : objectsList) {
		CardsMeeting meeting = (CardsMeeting) meetingObj;
		if (objectsList.indexOf(meetingObj) > 0) {
		    // append comma if in the middle of the string
		    ids += String.format(",%s", meeting.getId());
		} else {
		    ids = meeting.getId();
		}
	    }
	    // The first "%@" takes the date and every later one takes the id string.
	    retVal = configurationManager.getLiveReporterUrl().replaceFirst("%@", simpleDateFormat.format(selectedDate))
		    .replace("%@", ids);
	}
	return retVal;

    }

    /**
     * returns Handler for XML parsing
     */
    @Override
    public RPXMLHandler getXMLHandler() {
	return cardData ? new CardListXMLHandler() : new ReportHelperXMLHandler();
    }

    /**
     * {@inheritDoc} One of this Model objects can be sorted by default
     */
    @Override
    public void handleEvent(DataEvent event) {
	int eventType = event.getType();

	// Runs before super passes the event on: a consumer starts the reporter load at once, and its
	// handler inserts reporters into these meetings on another thread. Only card-list events
	// (type 2) rebuild the sorted list.
	if (eventType == 2) {
	    objectsList = (List<IRPBOObject>) event.getData();
	    SortCardListByTime();
	}
	// The base handler assigns objectsList from the event data again, for every event type, before
	// calling ConsumerManager's handler.
	super.handleEvent(event);
    }

    /**
     * Sorts downloaded Race list by Time
     */
    public void SortCardListByTime() {

	// Each entry is cast to CardsConcreteRace, so this must run before any ReporterHelper is in a
	// race list, or a ClassCastException follows.
	List<CardsConcreteRace> races = new ArrayList<CardsConcreteRace>();
	for (IRPBOObject obj : objectsList) {
	    CardsMeeting meeting = (CardsMeeting) obj;
	    for (IRPBOObject obj_r : meeting.getCardsRaces()) {
		races.add((CardsConcreteRace) obj_r);
	    }
	}

	CardsComparator comparator = new CardsComparator();

	Collections.sort(races, comparator);

	// Clears and refills the existing list instead of replacing it, so references handed out by
	// getCardsSortedByTime stay current.
	if (cardsSortedByTime == null) {
	    cardsSortedByTime = new ArrayList<IRPBOObject>(races.size());
	} else {
	    cardsSortedByTime.clear();
	}
	cardsSortedByTime.addAll(races);
    }

    /**
     * Accordingly to downloaded information different type of Event occurs
     * Event type depend on 'state'. Default one is set for CardList Event
     */
    @Override
    public int getEventType() {
	return cardData ? DataEvent.GET_CARD_LIST_DATA : DataEvent.GET_LIVE_REPORTS_DATA;
    }

    public Date getSelectedDate() {
	return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
	this.selectedDate = selectedDate;
    }

    @Override
    public List<IRPBOObject> getObjectsList() {
	return super.getObjectsList();
    }

    public boolean isSortedByTime() {
	return isSortedByTime;
    }

    public void setIsSortedByTime(boolean isSortedByTime) {
	this.isSortedByTime = isSortedByTime;
    }

    public List<IRPBOObject> getCardsSortedByTime() {
	return cardsSortedByTime;
    }

    public void setCardsSortedByTime(List<IRPBOObject> cardsSortedByTime) {
	this.cardsSortedByTime = cardsSortedByTime;
    }

    public boolean isCardData() {
	return cardData;
    }

    public void setCardData(boolean cardData) {
	this.cardData = cardData;
    }

    public int getRacesCount() {
	// With a reporter first, 6 entries give 5 races; like the other reporter checks, this needs a
	// selected meeting with at least one entry.
	return this.isReporterPresent() ? getSelectedMeeting().getCardsRaces().size() - 1 : getSelectedMeeting().getCardsRaces().size();
    }

    public int getSelectedMeetingIndex() {
	return selectedMeetingIndex;
    }

    public void setSelectedMeetingIndex(int selectedMeetingIndex) {
	this.selectedMeetingIndex = selectedMeetingIndex;
    }

    public CardsMeeting getSelectedMeeting() {
	CardsMeeting retVal = null;
	// Returns null instead of throwing when nothing is loaded, the index is past the end, or the
	// entry is not a CardsMeeting.
	if (objectsList != null && objectsList.size() != 0 && objectsList.size() > selectedMeetingIndex
		&& objectsList.get(selectedMeetingIndex) != null
		&& objectsList.get(selectedMeetingIndex) instanceof CardsMeeting) {
	    retVal = (CardsMeeting) objectsList.get(selectedMeetingIndex);
	}
	return retVal;
    }

    public int getSelectedRaceIndex() {
	// Hides the reporter slot: a stored 3 reads as 2 when a reporter leads the list.
	return isReporterPresent() ? selectedRaceIndex - 1 : selectedRaceIndex;
    }

    public void setSelectedRaceIndex(int selectedRaceIndex) {
	this.selectedRaceIndex = selectedRaceIndex;
    }

    public CardsConcreteRace getSelectedRace() {
	CardsConcreteRace retVal = null;
	// Uses the stored index, not the shifted one, so with a reporter at 0 an index of 0 returns
	// null because that entry is not a race.
	if (getSelectedMeeting() != null && getSelectedMeeting().getCardsRaces() != null && getSelectedMeeting().getCardsRaces().size() > selectedRaceIndex
		&& getSelectedMeeting().getCardsRaces().get(selectedRaceIndex) != null
		&& getSelectedMeeting().getCardsRaces().get(selectedRaceIndex) instanceof CardsConcreteRace) {
	    retVal = (CardsConcreteRace) getSelectedMeeting().getCardsRaces().get(selectedRaceIndex);
	}
	return retVal;

    }

    public String getSelectedRaceId() {
	// Throws NullPointerException when getSelectedRace returns null.
	return getSelectedRace().getId();
    }

    private boolean isReporterPresent() {
	// Needs a selected meeting whose race list has an entry at 0; otherwise the lookup throws.
	if (getSelectedMeeting().getCardsRaces().get(0) instanceof ReporterHelper) {
	    return true;
	}
	return false;
    }

    @Override
    public void setAdditionalProperties(Map<String, Object> addProperties) {
	// A null or empty map leaves the flag as it was; otherwise only a value whose toString is "1"
	// sets it true, so Integer 1 counts but "true" does not.
	if (addProperties != null && !addProperties.isEmpty()) {
	    Object isNextRaceAvailable = addProperties.get("next_race_available");
	    if (isNextRaceAvailable != null) {
		if (isNextRaceAvailable.toString().equals("1")) {
		    nextRaceAvailable = true;
		} else {
		    nextRaceAvailable = false;
		}
	    } else {
		nextRaceAvailable = false;
	    }
	}
    }

    public void nextRace() {
	if (isReporterPresent()) {
	    // With a reporter plus 5 races (indices 0 to 5), stepping past 5 wraps to 1 and skips the
	    // reporter slot.
	    if (selectedRaceIndex == getSelectedMeeting().getCardsRaces().size() - 1) {
		selectedRaceIndex = 1;
	    } else {
		selectedRaceIndex++;
	    }
	} else {
	    if (selectedRaceIndex == getSelectedMeeting().getCardsRaces().size() - 1) {
		selectedRaceIndex = 0;
	    } else {
		selectedRaceIndex++;
	    }
	}
    }

    public void previousRace() {
	if (isReporterPresent()) {
	    // Stepping back from 1 wraps to the last index, so index 0 is never reached.
	    if (selectedRaceIndex == 1) {
		selectedRaceIndex = getSelectedMeeting().getCardsRaces().size() - 1;
	    } else {
		selectedRaceIndex--;
	    }
	} else {
	    if (selectedRaceIndex == 0) {
		selectedRaceIndex = getSelectedMeeting().getCardsRaces().size() - 1;
	    } else {
		selectedRaceIndex--;
	    }
	}
    }

    public ReporterHelper getSelectedReporter() {
	// Casts entry 0 without a check, so callers must know a reporter is present.
	return (ReporterHelper) getSelectedMeeting().getCardsRaces().get(0);
    }

    public boolean isNextRaceAvailable() {
	return nextRaceAvailable;
    }

    public CardsMeeting getMeeting(String meetingId) {
	// Linear search that returns the first meeting with the given id, or null if none matches.
	for (IRPBOObject meeting : objectsList) {
	    CardsMeeting cardMeeting = (CardsMeeting) meeting;
	    if (cardMeeting.getId().equals(meetingId)) {
		return cardMeeting;
	    }
	}
	return null;
    }

    public int getRacesCount(String meetingId) {
	CardsMeeting meeting = this.getMeeting(meetingId);
	// An unknown id makes getMeeting return null, and this line then throws.
	return meeting.getCardsRaces().get(0) instanceof ReporterHelper ? meeting.getCardsRaces().size() - 1 : meeting.getCardsRaces().size();
    }

    public void setObjectsList(List<IRPBOObject> objectsList) {
	// Replaces the list without rebuilding cardsSortedByTime, which keeps the races of the earlier
	// list.
	this.objectsList = objectsList;
    }

    public String getRaceTime() {
	return raceTime;
    }

    public void setRaceTime(String raceTime) {
	this.raceTime = raceTime;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

}
