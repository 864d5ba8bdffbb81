package com.fenrodex.bo;

/**
 * A headline in a tipsters section; id selects the story to open.
 */
public class TipstersListItem implements IRPBOObject {

    private String id;
    private String headLine;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadLine() {
        return headLine;
    }

    public void setHeadLine(String headLine) {
        this.headLine = headLine;
    }
}
