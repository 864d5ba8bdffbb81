package com.fenrodex.bo;

/**
 * What a price delta changed: the horse and the direction of its price (2 up, 1 down, 0 same).
 */
public class DiffusionChangeInfo implements IRPBOObject {

    private String horseId;
    private int changeIndex;

    public String getHorseId() {
        return horseId;
    }

    public void setHorseId(String horseId) {
        this.horseId = horseId;
    }

    public int getChangeIndex() {
        return changeIndex;
    }

    public void setChangeIndex(int changeIndex) {
        this.changeIndex = changeIndex;
    }
}
