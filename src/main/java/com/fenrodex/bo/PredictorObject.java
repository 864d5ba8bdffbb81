/*
 * Holds one predictor entry for a runner: horseId and horseName, a trap number, a points score,
 * and the trainerFirstTime and sliderlessPoints text values. trap and points are primitives, so a
 * fresh instance reads 0 and 0.0, which cannot be told apart from real zeros.
 */
package com.fenrodex.bo;

public class PredictorObject implements IRPBOObject {

    private String horseId;
    /**
     * trap reads 0 until set, so an unset trap looks the same as trap 0.
     */
    private int trap;
    private String horseName;
    /**
     * points is a float, so sums of many values carry float rounding; sliderlessPoints is a String
     * and must be parsed before it can be compared with points.
     */
    private float points;
    private String trainerFirstTime;
    private String sliderlessPoints;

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

    public int getTrap() {
        return trap;
    }

    public void setTrap(int trap) {
        this.trap = trap;
    }

    public float getPoints() {
        return points;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    public String getTrainerFirstTime() {
        return trainerFirstTime;
    }

    public void setTrainerFirstTime(String trainerFirstTime) {
        this.trainerFirstTime = trainerFirstTime;
    }

    public String getSliderlessPoints() {
        return sliderlessPoints;
    }

    public void setSliderlessPoints(String sliderlessPoints) {
        this.sliderlessPoints = sliderlessPoints;
    }
}
