/*
 * Describes one selection within an OpenBet: the event, event type, market and selection
 * descriptions, and its price, held both as priceDec and as a separate priceNum and priceDen.
 */
package com.fenrodex.bo;

public class OpenBetSelection implements IRPBOObject {

    private String eventDesc;
    private String eventTypeDesc;
    private String marketDesc;
    private String selectionDesc;
    private String priceDec;
    /**
     * priceNum and priceDen are Strings stored apart from priceDec, and nothing keeps the three in
     * step. Turning "5" over "2" into 2.5 needs both parsed and divided, and a "0" denominator is
     * left for the caller to handle.
     */
    private String priceNum;
    private String priceDen;

    public String getEventTypeDesc() {
        return eventTypeDesc;
    }

    public void setEventTypeDesc(String eventTypeDesc) {
        this.eventTypeDesc = eventTypeDesc;
    }

    public String getPriceDec() {
        return priceDec;
    }

    public void setPriceDec(String priceDec) {
        this.priceDec = priceDec;
    }

    public String getPriceNum() {
        return priceNum;
    }

    public void setPriceNum(String priceNum) {
        this.priceNum = priceNum;
    }

    public String getPriceDen() {
        return priceDen;
    }

    public void setPriceDen(String priceDen) {
        this.priceDen = priceDen;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getSelectionDesc() {
        return selectionDesc;
    }

    public void setSelectionDesc(String selectionDesc) {
        this.selectionDesc = selectionDesc;
    }

    public String getMarketDesc() {
        return marketDesc;
    }

    public void setMarketDesc(String marketDesc) {
        this.marketDesc = marketDesc;
    }
}
