/*
 * Carries one race result's header and its runners from the detail feed parser to the screens that
 * show them. Only the date is a typed value; time, distance, class and the rest are Strings kept
 * as the feed sent them, and a field never set stays null. The wildcard setter lets the parser
 * pass a list of a concrete runner type without copying it.
 */
package com.fenrodex.bo;

import java.util.Date;
import java.util.List;

/**
 * A race result with its runners, as read from the result detail feed. The runner list is stored
 * by reference and typed as IRPBOObject, so it can be handed to an adapter as is.
 */
public class ResultDetails implements IRPBOObject {

    private String raceTitle;
    private Date raceDate;
    private String raceTime;
    private String type;
    private String distance;
    private String group;
    private String going;
    private String agesAllowed;
    private String raceClass;
    private String adsChangeDelay;
    private List<IRPBOObject> resultDetailsRunners;

    public String getRaceTitle() {
        return raceTitle;
    }

    public void setRaceTitle(String raceTitle) {
        this.raceTitle = raceTitle;
    }

    public void setRaceDate(Date raceDate) {
        this.raceDate = raceDate;
    }

    public void setRaceTime(String raceTime) {
        this.raceTime = raceTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGoing() {
        return going;
    }

    public void setGoing(String going) {
        this.going = going;
    }

    public void setAgesAllowed(String agesAllowed) {
        this.agesAllowed = agesAllowed;
    }

    public String getRaceClass() {
        return raceClass;
    }

    public void setRaceClass(String raceClass) {
        this.raceClass = raceClass;
    }

    public void setAdsChangeDelay(String adsChangeDelay) {
        this.adsChangeDelay = adsChangeDelay;
    }

    public List<IRPBOObject> getResultDetailsRunners() {
        return resultDetailsRunners;
    }

    @SuppressWarnings("unchecked")
    public void setResultDetailsRunners(List<? extends IRPBOObject> resultDetailsRunners) {
        // The cast changes only the static type: the stored object is the caller's list, so
        // anything added through getResultDetailsRunners goes into that list, whose real element
        // type may be narrower.
        this.resultDetailsRunners = (List<IRPBOObject>) resultDetailsRunners;
    }
}
