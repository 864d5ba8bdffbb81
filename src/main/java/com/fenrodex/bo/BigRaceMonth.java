package com.fenrodex.bo;

import java.util.Date;
import java.util.List;

/**
 * Big races of one calendar month. date is the first race's date and only its year and month
 * matter. The race list is stored by reference and handed to the adapter as is.
 */
public class BigRaceMonth implements IRPBOObject {

    private Date date;
    private List<IRPBOObject> bigRaces;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<IRPBOObject> getBigRaces() {
        return bigRaces;
    }

    @SuppressWarnings("unchecked")
    public void setBigRaces(List<? extends IRPBOObject> bigRaces) {
        this.bigRaces = (List<IRPBOObject>) bigRaces;
    }
}
