package com.fenrodex.bo;

import java.util.Date;

/**
 * A free bet offered with a validated selection. value is the whole amount shown to the user,
 * tokenId is what goes back to the server when the free bet is used.
 */
public class FreeBet implements IRPBOObject {

    private int value;
    private Date expiryDate;
    private String offerName;
    private int tokenId;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public int getTokenId() {
        return tokenId;
    }

    public void setTokenId(int tokenId) {
        this.tokenId = tokenId;
    }
}
