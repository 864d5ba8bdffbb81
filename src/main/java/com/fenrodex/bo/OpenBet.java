/*
 * Describes one bet with its betDateTime, betType, betReference, betModifier and receiptId, its
 * stakes and estimatedReturns, its settled value, and its list of OpenBetSelection entries. Money
 * and status values are Strings as received, so nothing is computed here. For example, totalStake
 * is not derived from unitStake and the number of selections, and each must be set on its own.
 */
package com.fenrodex.bo;

import java.util.List;

public class OpenBet implements IRPBOObject {

    private String betDateTime;
    /**
     * settled is text, not a boolean, so testing it means comparing strings and allowing for null.
     */
    private String settled;
    private String betType;
    private String betReference;
    private String betModifier;
    /**
     * The selections list is stored and returned by reference and is null until set, so callers
     * that iterate it should expect null.
     */
    private List<OpenBetSelection> selections;
    private String estimatedReturns;
    private String totalStake;
    private String unitStake;
    private String receiptId;

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public String getUnitStake() {
        return unitStake;
    }

    public void setUnitStake(String unitStake) {
        this.unitStake = unitStake;
    }

    public String getTotalStake() {
        return totalStake;
    }

    public void setTotalStake(String totalStake) {
        this.totalStake = totalStake;
    }

    public List<OpenBetSelection> getSelections() {
        return selections;
    }

    public void setSelections(List<OpenBetSelection> selections) {
        this.selections = selections;
    }

    public String getEstimatedReturns() {
        return estimatedReturns;
    }

    public void setEstimatedReturns(String estimatedReturns) {
        this.estimatedReturns = estimatedReturns;
    }

    public String getBetModifier() {
        return betModifier;
    }

    public void setBetModifier(String betModifier) {
        this.betModifier = betModifier;
    }

    public String getSettled() {
        return settled;
    }

    public void setSettled(String settled) {
        this.settled = settled;
    }

    public String getBetReference() {
        return betReference;
    }

    public void setBetReference(String betReference) {
        this.betReference = betReference;
    }

    public String getBetType() {
        return betType;
    }

    public void setBetType(String betType) {
        this.betType = betType;
    }

    public String getBetDateTime() {
        return betDateTime;
    }

    public void setBetDateTime(String betDateTime) {
        this.betDateTime = betDateTime;
    }

}
