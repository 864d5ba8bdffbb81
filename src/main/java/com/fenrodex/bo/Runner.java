/*
 * Holds one runner of a race card as the card feed gave it, for list rows, the runner's detail and
 * sorting. The parser fills it through the setters. No value is converted, trimmed or defaulted,
 * so an absent element leaves its field null, and any code that parses a field must handle null
 * and non-numeric text itself. The form results list keeps the object the setter received rather
 * than a copy, so the caller and this runner share it.
 */
package com.fenrodex.bo;

import java.util.List;

/**
 * A runner on a race card. Every field is a String as read from the feed; comparators parse
 * number, age, rpr and topSpeed as integers and weight as st-lb. results (FormResult objects)
 * stays null when the feed has none.
 */
public class Runner implements IRPBOObject {

    private String id;
    private String number;
    private String name;
    private String silk;
    private String trainer;
    private String jockey;
    private String age;
    /**
     * As st-lb, 10-2 is 10 × 14 + 2 = 142 lb and 9-13 is 139 lb, so 10-2 is the heavier although
     * it comes first as plain text.
     */
    private String weight;
    private String sex;
    private String comment;
    private String failed;
    private String userType;
    private String rpr;
    private String topSpeed;
    private String form;
    private String draw;
    private String tipsQuantity;
    private List<IRPBOObject> results;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSilk() {
        return silk;
    }

    public void setSilk(String silk) {
        this.silk = silk;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFailed(String failed) {
        this.failed = failed;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getRpr() {
        return rpr;
    }

    public void setRpr(String rpr) {
        this.rpr = rpr;
    }

    public String getTopSpeed() {
        return topSpeed;
    }

    public void setTopSpeed(String topSpeed) {
        this.topSpeed = topSpeed;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getDraw() {
        return draw;
    }

    public void setDraw(String draw) {
        this.draw = draw;
    }

    public String getTipsQuantity() {
        return tipsQuantity;
    }

    public void setTipsQuantity(String tipsQuantity) {
        this.tipsQuantity = tipsQuantity;
    }

    public List<IRPBOObject> getResults() {
        return results;
    }

    @SuppressWarnings("unchecked")
    public void setResults(List<? extends IRPBOObject> results) {
        // The cast only changes the static type of the caller's list; adding to it through
        // getResults puts the element in that same list, whose real element type may be narrower.
        this.results = (List<IRPBOObject>) results;
    }
}
