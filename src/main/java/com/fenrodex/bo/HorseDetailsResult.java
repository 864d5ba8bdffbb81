/*
 * Holds one result line for a horse: race date, title, type, course, distance, going and weight,
 * plus jockeyName, outcomePosition, noRunners and the or and rpr values. It repeats FormResult's
 * race fields but adds jockeyName and or and lacks rprUserType and rprIsFailed. The two classes
 * share no base type beyond the empty IRPBOObject, so a change to one is not picked up by the
 * other.
 */
package com.fenrodex.bo;

import java.util.Date;

public class HorseDetailsResult implements IRPBOObject {

    private String distance;
    private String going;
    /**
     * raceDate is a mutable Date kept by reference, so a caller that later changes the Date it
     * passed in also changes this result.
     */
    private Date raceDate;
    private String raceTitle;
    private String raceType;
    private String weight;
    private String course;

    private String jockeyName;
    /**
     * outcomePosition and noRunners are text. Comparing positions as strings puts "10" before "9",
     * so parse them before sorting.
     */
    private String outcomePosition;
    private String noRunners;
    private String or;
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

    public String getJockeyName() {
        return jockeyName;
    }

    public void setJockeyName(String jockeyName) {
        this.jockeyName = jockeyName;
    }

    public String getOr() {
        return or;
    }

    public void setOr(String or) {
        this.or = or;
    }

    public String getRpr() {
        return rpr;
    }

    public void setRpr(String rpr) {
        this.rpr = rpr;
    }
}
