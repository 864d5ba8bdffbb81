/*
 * Holds a byline, byline picture and course id; CardListDataManager treats one of these at index 0
 * of a meeting's race list as a reporter slot and shifts race indices past it.
 */
package com.fenrodex.bo;

public class ReporterHelper implements IRPBOObject {

	private String byLine;
	private String byLinePic;
	private String courseId;
	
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

	public String getByLinePic() {
		return byLinePic;
	}

	public void setByLinePic(String byLinePic) {
		this.byLinePic = byLinePic;
	}

}
