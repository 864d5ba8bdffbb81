package com.fenrodex.bo;

/**
 * One horse search hit. All fields are Strings as sent by the feed; styleName is the text shown
 * for the row and also marks the "no results" row.
 */
public class HorseSearchRecord implements IRPBOObject {

    private String id;
    private String name;
    private String detail;
    private String misc;
    private String styleName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
