package com.fenrodex.bo;

/**
 * Fields shared by the listed and the detailed race. All are Strings as read from the feed; nothing
 * is parsed here.
 */
public class CardsCommonRace implements IRPBOObject {

    private String id;
    private String title;
    private String distance;
    private String group;
    private String raceDescription;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getRaceDescription() {
        return raceDescription;
    }

    public void setRaceDescription(String raceDescription) {
        this.raceDescription = raceDescription;
    }
}
