/*
 * Single shared holder of three boolean flags for the register, forgotten and save-user-name
 * states; all start false and keep their values for as long as the one instance lives.
 */
package com.fenrodex.data;

public class AccountDataManager {
	
	private static AccountDataManager instance;
	
	private boolean isRegister;
	private boolean isForgotten;
	private boolean isSaveUserName;
	
	private AccountDataManager(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards, so a flag set
	 * by one caller is seen by all the others.
	 */
	public static AccountDataManager getInstance() {
		if (instance == null) {
		    instance = new AccountDataManager();
		}
		return instance;
    }

	public boolean isRegister() {
		return isRegister;
	}

	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}

	public boolean isForgotten() {
		return isForgotten;
	}

	public void setForgotten(boolean isForgotten) {
		this.isForgotten = isForgotten;
	}

	public boolean isSaveUserName() {
		return isSaveUserName;
	}

	public void setSaveUserName(boolean isSaveUserName) {
		this.isSaveUserName = isSaveUserName;
	}

	
	

}
