/*
 * Adds per-race card fields such as time, meetingName and several permission values to the
 * inherited race data, and implements the empty IRPBOObject interface so it can be held in
 * collections typed to that interface. Every field is a String stored exactly as given, so
 * tipsAllowed, predictorAllowed and commentaryAllowed carry whatever text the caller stored rather
 * than booleans. Code that tests them has to compare strings and allow for null when a field was
 * never set.
 */
package com.fenrodex.bo;

public class CardsConcreteRace extends CardsCommonRace implements IRPBOObject {

    private String time;
    private String tipsAllowed;
    private String bettingLink;

    /**
     * ampm is kept separately from time, and nothing here combines the two.
     */
    private String ampm;
    /**
     * detailsAvailable is a String, not a boolean, and stays null until set.
     */
    private String detailsAvailable;
    private String meetingName;
    private String predictorAllowed;
    private String commentaryAllowed;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTipsAllowed() {
        return tipsAllowed;
    }

    public void setTipsAllowed(String tipsAllowed) {
        this.tipsAllowed = tipsAllowed;
    }

    public String getBettingLink() {
        return bettingLink;
    }

    public void setBettingLink(String bettingLink) {
        this.bettingLink = bettingLink;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getDetailsAvailable() {
        return detailsAvailable;
    }

    public void setDetailsAvailable(String detailsAvailable) {
        this.detailsAvailable = detailsAvailable;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getPredictorAllowed() {
        return predictorAllowed;
    }

    public void setPredictorAllowed(String predictorAllowed) {
        this.predictorAllowed = predictorAllowed;
    }

    public String getCommentaryAllowed() {
        return commentaryAllowed;
    }

    public void setCommentaryAllowed(String commentaryAllowed) {
        this.commentaryAllowed = commentaryAllowed;
    }

}
