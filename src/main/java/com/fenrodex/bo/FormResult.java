/*
 * Holds one race's result details: title, date, course, type, distance, going and weight, the
 * outcomePosition and noRunners values, and the rpr fields. Only raceDate is a Date. Every other
 * value is a String held exactly as set, so sorting or arithmetic on any of them needs parsing
 * first.
 */
package com.fenrodex.bo;

import java.util.Date;

public class FormResult implements IRPBOObject {

    private String distance;
    private String going;
    /**
     * raceDate is stored by reference, and Date is mutable, so changing the passed or returned
     * object afterwards changes this record too.
     */
    private Date raceDate;
    private String raceTitle;
    private String raceType;
    private String weight;
    private String course;

    /**
     * outcomePosition is text, so a plain string comparison orders "10" before "2"; parse it
     * before sorting by position.
     */
    private String outcomePosition;
    private String noRunners;

    private String rprUserType;
    /**
     * rprIsFailed and rprUserType are Strings, not booleans or enums, so callers compare text and
     * must allow for null when they are unset.
     */
    private String rprIsFailed;
    private String rpr;
    public String getRaceTitle() {
        return raceTitle;
    }

    public void setRaceTitle(String raceTitle) {
        this.raceTitle = raceTitle;
    }

    public Date getRaceDate() {
        return raceDate;
    }

    public void setRaceDate(Date raceDate) {
        this.raceDate = raceDate;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getGoing() {
        return going;
    }

    public void setGoing(String going) {
        this.going = going;
    }

    public String getRaceType() {
        return raceType;
    }

    public void setRaceType(String raceType) {
        this.raceType = raceType;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }


    public String getOutcomePosition() {
        return outcomePosition;
    }

    public void setOutcomePosition(String outcomePosition) {
        this.outcomePosition = outcomePosition;
    }

    public String getNoRunners() {
        return noRunners;
    }

    public void setNoRunners(String noRunners) {
        this.noRunners = noRunners;
    }


    public String getRpr() {
        return rpr;
    }

    public void setRpr(String rpr) {
        this.rpr = rpr;
    }

    public String getRprIsFailed() {
        return rprIsFailed;
    }

    public void setRprIsFailed(String rprIsFailed) {
        this.rprIsFailed = rprIsFailed;
    }

    public String getRprUserType() {
        return rprUserType;
    }

    public void setRprUserType(String rprUserType) {
        this.rprUserType = rprUserType;
    }


}
