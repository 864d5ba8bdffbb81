/*
 * Holds one summary row for a horse under a given type: starts, wins, secondPlaces, earnings and
 * the or, rpr and ts values, all kept as Strings.
 */
package com.fenrodex.bo;

public class HorseDetailsRecord implements IRPBOObject {

    private String type;
    /**
     * Counts such as starts, wins and secondPlaces are text, so adding them needs parsing first:
     * "3" + "2" concatenates to "32" rather than giving 5.
     */
    private String starts;
    private String wins;
    private String secondPlaces;
    private String earnings;
    private String or;
    private String rpr;
    private String ts;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStarts() {
        return starts;
    }

    public void setStarts(String starts) {
        this.starts = starts;
    }

    public String getWins() {
        return wins;
    }

    public void setWins(String wins) {
        this.wins = wins;
    }

    public String getSecondPlaces() {
        return secondPlaces;
    }

    public void setSecondPlaces(String secondPlaces) {
        this.secondPlaces = secondPlaces;
    }

    /**
     * The accessors use the singular name earning while the field is earnings, so code looking for
     * a getEarnings method will not find one.
     */
    public String getEarning() {
        return earnings;
    }

    public void setEarning(String earning) {
        this.earnings = earning;
    }

    public String getRpr() {
        return rpr;
    }

    public void setRpr(String rpr) {
        this.rpr = rpr;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getOr() {
        return or;
    }

    public void setOr(String or) {
        this.or = or;
    }
}
