package com.fenrodex.bo;

import java.util.Date;

/**
 * One day offered by the date selector. available is the feed's attribute as a String ("1" when
 * there is data for that day); date stays null when it could not be parsed.
 */
public class DateMenu implements IRPBOObject {

    private String available;
    private Date date;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
