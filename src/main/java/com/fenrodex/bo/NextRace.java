/*
 * Points to the next race by nextRaceId and nextRaceDate, with a detailsAvailable text value, all
 * stored as given.
 */
package com.fenrodex.bo;

import java.util.Date;

public class NextRace implements IRPBOObject {

    private String nextRaceId;
    /**
     * nextRaceDate is a mutable Date held by reference, so changes made to the passed object show
     * through the getter.
     */
    private Date nextRaceDate;
    private String detailsAvailable;

    public String getNextRaceId() {
        return nextRaceId;
    }

    public void setNextRaceId(String nextRaceId) {
        this.nextRaceId = nextRaceId;
    }

    public Date getNextRaceDate() {
        return nextRaceDate;
    }

    public void setNextRaceDate(Date nextRaceDate) {
        this.nextRaceDate = nextRaceDate;
    }

    public String getDetailsAvailable() {
        return detailsAvailable;
    }

    public void setDetailsAvailable(String detailsAvailable) {
        this.detailsAvailable = detailsAvailable;
    }
}
