/*
 * Holds the betting state for one runner as a plain mutable bean: each field is read and written
 * only through its own getter and setter, with no validation, conversion or cross-field checks.
 * Nothing here checks that horseId, selectionId and topicUID refer to the same selection.
 */
package com.fenrodex.bo;

public class BettingInfo {

    private String horseId;
    private String betSlip;
    /**
     * The decimal and fractional prices are stored as the given strings; nothing here parses them
     * or keeps the two in agreement.
     */
    private String decimal;
    private String fraction;
    /**
     * Both flags are false on a new instance, so an unset record reads as neither suspended nor
     * noRunner.
     */
    private boolean suspend;
    private boolean noRunner;
    private String selectionId;
    private String topicUID;

    public String getBetSlip() {
        return betSlip;
    }

    public void setBetSlip(String betSlip) {
        this.betSlip = betSlip;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public String getFraction() {
        return fraction;
    }

    public void setFraction(String fraction) {
        this.fraction = fraction;
    }

    public boolean isSuspend() {
        return suspend;
    }

    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
    }

    public String getHorseId() {
        return horseId;
    }

    public void setHorseId(String horseId) {
        this.horseId = horseId;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;
    }

    public boolean isNoRunner() {
        return noRunner;
    }

    public void setNoRunner(boolean noRunner) {
        this.noRunner = noRunner;
    }

    public String getTopicUID() {
        return topicUID;
    }

    public void setTopicUID(String topicUID) {
        this.topicUID = topicUID;
    }
}
