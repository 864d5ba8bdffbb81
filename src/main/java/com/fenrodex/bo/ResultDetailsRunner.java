/*
 * Holds one finisher of a race result, filled through the setters by the result detail parser and
 * read through the getters by the code that lists it. Nothing is converted, trimmed or defaulted,
 * so an element the feed leaves out stays null and its getter returns null.
 */
package com.fenrodex.bo;

/**
 * A runner of a race result. Every field is a String as read from the feed, weight included (st-lb).
 */
public class ResultDetailsRunner implements IRPBOObject {

    private String id;
    private String name;
    private String rate;
    private String rpDstDesc;
    private String silk;
    private String rpCloseUpCmnt;
    private String rpBettingMoves;
    /**
     * Kept as text, so a placing that is not a number is stored as sent, and ordering by the
     * String puts "10" before "2" unless it is parsed first.
     */
    private String position;
    private String trainer;
    private String jockey;
    private String age;
    /**
     * To compare weights, turn st-lb into pounds: 11-4 is 11 × 14 + 4 = 158 lb.
     */
    private String weight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRpDstDesc() {
        return rpDstDesc;
    }

    public void setRpDstDesc(String rpDstDesc) {
        this.rpDstDesc = rpDstDesc;
    }

    public void setSilk(String silk) {
        this.silk = silk;
    }

    public String getRpCloseUpCmnt() {
        return rpCloseUpCmnt;
    }

    public void setRpCloseUpCmnt(String rpCloseUpCmnt) {
        this.rpCloseUpCmnt = rpCloseUpCmnt;
    }

    public String getRpBettingMoves() {
        return rpBettingMoves;
    }

    public void setRpBettingMoves(String rpBettingMoves) {
        this.rpBettingMoves = rpBettingMoves;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getJockey() {
        return jockey;
    }

    public void setJockey(String jockey) {
        this.jockey = jockey;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
