package com.fenrodex.bo;

/**
 * A placed runner in the results list. position and rate are kept as the feed's Strings.
 */
public class ResultRunner implements IRPBOObject {

    private String name;
    private String position;
    private String rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
