/*
 * Carries one big race as a plain bean: setters fill the fields and getters hand them back
 * unchanged, with no checks, parsing or derived values.
 */
package com.fenrodex.bo;

import java.util.Date;

/**
 * One big race. The date is parsed (yyyy-MM-dd) so races can be grouped by month; time and ampm
 * stay separate Strings as on CardsConcreteRace.
 */
public class BigRace implements IRPBOObject {

    private String id;
    private String title;
    /**
     * The Date is stored and returned by reference, so a caller that changes the object it passed
     * in or got back changes this race's date too.
     */
    private Date date;
    private String time;
    private String ampm;
    private String meetingId;
    private String meetingName;
    private String bettingLink;

    public String getId() {
        return id;
    }

    /**
     * Setters accept null and overwrite without checks, so any field never set reads back as null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setBettingLink(String bettingLink) {
        this.bettingLink = bettingLink;
    }
}
