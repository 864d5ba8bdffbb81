/*
 * Holds the full detail of one race card on top of the inherited race data: descriptive strings
 * such as going, klass, tvText and bookmaker, plus two lists of runner and tip objects typed to
 * the empty IRPBOObject interface. Both list setters accept lists of any IRPBOObject subtype and
 * store them under the wider element type, so a caller can pass an ArrayList of a concrete
 * implementing class directly. As with the scalar fields, nothing is validated, and neither list
 * is copied.
 */
package com.fenrodex.bo;

import java.util.ArrayList;
import java.util.List;

public class CardsDetailedRace extends CardsCommonRace implements IRPBOObject {

    private List<IRPBOObject> runnerArrayList;
    private String type;
    private String going;
    private String klass;
    private String tvText;
    private String agesAllowed;
    /**
     * adsChangeDelay is kept as text; any numeric use means parsing it and handling null or
     * non-numeric values.
     */
    private String adsChangeDelay;
    private String bookmaker;
    private String bettingLink;
    private List<IRPBOObject> tipsSelections;
    private String diomedVerdict;
    private String keyStats;

    public String getAdsChangeDelay() {
        return adsChangeDelay;
    }

    public void setAdsChangeDelay(String adsChangeDelay) {
        this.adsChangeDelay = adsChangeDelay;
    }

    public String getKlass() {
        return klass;
    }

    public void setKlass(String klass) {
        this.klass = klass;
    }

    public String getAgesAllowed() {
        return agesAllowed;
    }

    public void setAgesAllowed(String agesAllowed) {
        this.agesAllowed = agesAllowed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGoing() {
        return going;
    }

    public void setGoing(String going) {
        this.going = going;
    }

    public String getTvText() {
        return tvText;
    }

    public void setTvText(String tvText) {
        this.tvText = tvText;
    }

    public String getBookmaker() {
        return bookmaker;
    }

    public void setBookmaker(String bookmaker) {
        this.bookmaker = bookmaker;
    }

    public List<IRPBOObject> getRunnerArrayList() {
        return runnerArrayList;
    }

    /**
     * Requires an ArrayList but stores it as a List. The cast is unchecked and only widens the
     * static element type, so the same list object is kept, and later changes by the caller show
     * through getRunnerArrayList.
     */
    public void setRunnerArrayList(ArrayList<? extends IRPBOObject> runnerArrayList) {
        this.runnerArrayList = (List<IRPBOObject>) runnerArrayList;
    }

    public String getBettingLink() {
        return bettingLink;
    }

    public void setBettingLink(String bettingLink) {
        this.bettingLink = bettingLink;
    }

    public List<IRPBOObject> getTipsSelections() {
        return tipsSelections;
    }

    /**
     * Unlike setRunnerArrayList, this accepts any List implementation; the same unchecked widening
     * applies, and the caller's list is stored by reference.
     */
    public void setTipsSelections(List<? extends IRPBOObject> tipsSelections) {
        this.tipsSelections = (List<IRPBOObject>) tipsSelections;
    }

    public String getDiomedVerdict() {
        return diomedVerdict;
    }

    public void setDiomedVerdict(String diomedVerdict) {
        this.diomedVerdict = diomedVerdict;
    }

    public String getKeyStats() {
        return keyStats;
    }

    public void setKeyStats(String keyStats) {
        this.keyStats = keyStats;
    }
}
