package com.fenrodex.bo;

import java.util.List;

/**
 * A meeting of the card list and its races. The race list is stored by reference; it may also hold
 * a ReporterHelper at index 0, so it is typed as IRPBOObject.
 */
public class CardsMeeting implements IRPBOObject {

    private String id;
    private String name;
    private List<IRPBOObject> cardsRaces;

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

    public List<IRPBOObject> getCardsRaces() {
        return cardsRaces;
    }

    @SuppressWarnings("unchecked")
    public void setCardsRaces(List<? extends IRPBOObject> cardsRaces) {
        this.cardsRaces = (List<IRPBOObject>) cardsRaces;
    }
}
