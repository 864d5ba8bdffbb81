/*
 * Stores one horse's two price-history strings under its horseId through plain accessors with no
 * conversion, so each getter returns exactly the String last set, or null if none was.
 */
package com.fenrodex.bo;

/**
 * A horse's recent prices, as one display String each in fractional and decimal form.
 */
public class PriceHistoryInfo implements IRPBOObject {

    private String horseId;
    private String historyFractional;
    private String historyDecimal;

    public String getHorseId() {
        return horseId;
    }

    public void setHorseId(String horseId) {
        this.horseId = horseId;
    }

    public String getHistoryFractional() {
        return historyFractional;
    }

    public void setHistoryFractional(String historyFractional) {
        this.historyFractional = historyFractional;
    }

    public String getHistoryDecimal() {
        return historyDecimal;
    }

    public void setHistoryDecimal(String historyDecimal) {
        this.historyDecimal = historyDecimal;
    }
}
