/*
 * Groups a meeting name with its list of result races.
 */
package com.fenrodex.bo;

import java.util.List;

public class ResultMeeting implements IRPBOObject {

	private String name;
	private List<IRPBOObject> resultRaces;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IRPBOObject> getResultRaces() {
		return resultRaces;
	}

	public void setResultRaces(List<? extends IRPBOObject> resultRaces) {
		// The unchecked cast keeps the caller's own list, so later changes through either
		// reference are shared.
		this.resultRaces = (List<IRPBOObject>) resultRaces;
	}

}
