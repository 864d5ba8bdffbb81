/*
 * Mutable holder for one runner and the race it is entered in; every value is a plain string
 * stored exactly as its setter receives it, with no parsing or checks, and each getter returns
 * null until its setter has run.
 */
package com.fenrodex.bo;

public class PriceWiseRunner {

	private String horseName;
	private String horseId;
	private String silk;
	/**
	 * Kept as an unparsed string, so any numeric reading of it is left to callers.
	 */
	private String sp;
	private String raceId;
	private String raceTitle;
	private String raceTime;
	private String courseName;
	/**
	 * Stored as text rather than a Date, so no date format is enforced here.
	 */
	private String raceDate;
	
	public String getHorseId() {
		return horseId;
	}

	public void setHorseId(String horseId) {
		this.horseId = horseId;
	}

	public String getHorseName() {
		return horseName;
	}

	public void setHorseName(String horseName) {
		this.horseName = horseName;
	}

	public String getSilk() {
		return silk;
	}

	public void setSilk(String silk) {
		this.silk = silk;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public String getRaceId() {
		return raceId;
	}

	public void setRaceId(String raceId) {
		this.raceId = raceId;
	}

	public String getRaceTitle() {
		return raceTitle;
	}

	public void setRaceTitle(String raceTitle) {
		this.raceTitle = raceTitle;
	}

	public String getRaceTime() {
		return raceTime;
	}

	public void setRaceTime(String raceTime) {
		this.raceTime = raceTime;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getRaceDate() {
		return raceDate;
	}

	public void setRaceDate(String raceDate) {
		this.raceDate = raceDate;
	}

}
