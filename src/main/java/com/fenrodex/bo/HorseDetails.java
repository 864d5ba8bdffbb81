/*
 * Gathers the data shown for one horse: owner, trainer and breeder, silk, identity details (sex,
 * colour, birth date, country, age), the dam, sir, sireSir and damSir groups, and two lists of
 * HorseDetailsRecord and HorseDetailsResult rows. Each of those four groups, and the horse itself,
 * has a name, a country and an Avg field, all kept as Strings. The two lists are typed to the
 * concrete ArrayList class rather than List, so setters require an ArrayList, and getters hand
 * back the stored list itself. Nothing here validates, derives or copies any value.
 */
package com.fenrodex.bo;

import java.util.ArrayList;
import java.util.Date;

public class HorseDetails implements IRPBOObject{

    private String owner;
    private String trainer;
    private String breeder;
    private String horseName;
    private String silk;
    private String horseSex;
    private String horseColour;
    /**
     * horseBirthDate is a mutable Date shared by reference with the caller, and horseAge is a
     * separate String. Nothing derives one from the other, so setting only one leaves the other
     * null, and the two can disagree.
     */
    private Date horseBirthDate;
    private String horseCountry;
    /**
     * The Avg fields for the horse and each relative are only stored; nothing here parses,
     * averages or compares them.
     */
    private String horseAvg;
    private String horseAge;
    /**
     * The horseDam fields form a name, country and Avg group. The horseSir, sireSir and damSir
     * groups follow the same pattern, so adding another group of this kind means three fields and
     * six accessors.
     */
    private String horseDamName;
    private String horseDamCountry;
    private String horseDamAvg;
    private String horseSirName;
    private String horseSirCountry;
    private String horseSirAvg;
    private String sireSirName;
    private String sireSirCountry;
    private String sireSirAvg;
    private String damSirName;
    private String damSirCountry;
    private String damSirAvg;

    /**
     * Both lists stay null until set, so code that iterates them must check for null or set empty
     * lists first.
     */
    private ArrayList<HorseDetailsRecord> horseDetailRecords;
    private ArrayList<HorseDetailsResult> horseDetailResults;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getBreeder() {
        return breeder;
    }

    public void setBreeder(String breeder) {
        this.breeder = breeder;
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

    public String getHorseSex() {
        return horseSex;
    }

    public void setHorseSex(String horseSex) {
        this.horseSex = horseSex;
    }

    public String getHorseColour() {
        return horseColour;
    }

    public void setHorseColour(String horseColour) {
        this.horseColour = horseColour;
    }

    public Date getHorseBirthDate() {
        return horseBirthDate;
    }

    public void setHorseBirthDate(Date horseBirthDate) {
        this.horseBirthDate = horseBirthDate;
    }

    public String getHorseCountry() {
        return horseCountry;
    }

    public void setHorseCountry(String horseCountry) {
        this.horseCountry = horseCountry;
    }

    public String getHorseAvg() {
        return horseAvg;
    }

    public void setHorseAvg(String horseAvg) {
        this.horseAvg = horseAvg;
    }

    public String getHorseAge() {
        return horseAge;
    }

    public void setHorseAge(String horseAge) {
        this.horseAge = horseAge;
    }

    public String getHorseDamName() {
        return horseDamName;
    }

    public void setHorseDamName(String horseDamName) {
        this.horseDamName = horseDamName;
    }

    public String getHorseDamCountry() {
        return horseDamCountry;
    }

    public void setHorseDamCountry(String horseDamCountry) {
        this.horseDamCountry = horseDamCountry;
    }

    public String getHorseDamAvg() {
        return horseDamAvg;
    }

    public void setHorseDamAvg(String horseDamAvg) {
        this.horseDamAvg = horseDamAvg;
    }

    public String getHorseSirName() {
        return horseSirName;
    }

    public void setHorseSirName(String horseSirName) {
        this.horseSirName = horseSirName;
    }

    public String getHorseSirCountry() {
        return horseSirCountry;
    }

    public void setHorseSirCountry(String horseSirCountry) {
        this.horseSirCountry = horseSirCountry;
    }

    public String getHorseSirAvg() {
        return horseSirAvg;
    }

    public void setHorseSirAvg(String horseSirAvg) {
        this.horseSirAvg = horseSirAvg;
    }

    public String getSireSirName() {
        return sireSirName;
    }

    public void setSireSirName(String sireSirName) {
        this.sireSirName = sireSirName;
    }

    public String getSireSirCountry() {
        return sireSirCountry;
    }

    public void setSireSirCountry(String sireSirCountry) {
        this.sireSirCountry = sireSirCountry;
    }

    public String getSireSirAvg() {
        return sireSirAvg;
    }

    public void setSireSirAvg(String sireSirAvg) {
        this.sireSirAvg = sireSirAvg;
    }

    public String getDamSirName() {
        return damSirName;
    }

    public void setDamSirName(String damSirName) {
        this.damSirName = damSirName;
    }

    public String getDamSirCountry() {
        return damSirCountry;
    }

    public void setDamSirCountry(String damSirCountry) {
        this.damSirCountry = damSirCountry;
    }

    public String getDamSirAvg() {
        return damSirAvg;
    }

    public void setDamSirAvg(String damSirAvg) {
        this.damSirAvg = damSirAvg;
    }

    /**
     * Returns the stored list itself, so callers that add or remove rows change this object's
     * data.
     */
    public ArrayList<HorseDetailsRecord> getHorseDetailRecords() {
        return horseDetailRecords;
    }

    public void setHorseDetailRecords(ArrayList<HorseDetailsRecord> horseDetailRecords) {
        this.horseDetailRecords = horseDetailRecords;
    }

    /**
     * Same as getHorseDetailRecords: the live list is returned, not a snapshot.
     */
    public ArrayList<HorseDetailsResult> getHorseDetailResults() {
        return horseDetailResults;
    }

    public void setHorseDetailResults(ArrayList<HorseDetailsResult> horseDetailResults) {
        this.horseDetailResults = horseDetailResults;
    }
}
