/*
 * Holds the outcome of a login as three int values; the setters store whatever int they get, so
 * nothing limits a flag to 0 or 1, and each value reads 0 until it is set.
 */
package com.fenrodex.bo;

public class RPLoginInfo implements IRPBOObject {

	private int isSuccessful;
	private int hasAccessToPricewise;
	private int userType;
	
	public int getIsSuccessful() {
		return isSuccessful;
	}

	public void setIsSuccessful(int value) {
		isSuccessful = value;
	}

	public int getHasAccessToPricewise() {
		return hasAccessToPricewise;
	}

	public void setHasAccessToPricewise(int hasAccess) {
		hasAccessToPricewise = hasAccess;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int uType) {
		userType = uType;
	}

}
