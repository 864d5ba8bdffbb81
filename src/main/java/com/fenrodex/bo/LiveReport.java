/*
 * Holds one live report item: headLine, story, byLine and byLinePic, the courseId it belongs to,
 * and createdOn. All six fields are Strings stored as given, so createdOn is not a parsed date and
 * sorts only as text.
 */
package com.fenrodex.bo;

public class LiveReport implements IRPBOObject {

    private String byLine;
    private String byLinePic;
    private String story;
    /**
     * courseId is kept as text and is not checked against any course here.
     */
    private String courseId;
    private String createdOn;
    private String headLine;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getByLine() {
        return byLine;
    }

    public void setByLine(String byLine) {
        this.byLine = byLine;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getByLinePic() {
        return byLinePic;
    }

    public void setByLinePic(String byLinePic) {
        this.byLinePic = byLinePic;
    }

    public String getHeadLine() {
        return headLine;
    }

    public void setHeadLine(String headLine) {
        this.headLine = headLine;
    }
}
