/*
 * Names a tipster list and holds its id and the list of its tipsters.
 */
package com.fenrodex.bo;

import java.util.List;

public class TipstersList implements IRPBOObject {

	private String name;
	private List<IRPBOObject> tipsters;
	
	private String id;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IRPBOObject> getTipsters() {
		return tipsters;
	}

	public void setTipsters(List<? extends IRPBOObject> tipsters) {
		// Stores the caller's list itself through an unchecked cast, so changes made to it
		// afterwards show up here.
		this.tipsters = (List<IRPBOObject>) tipsters;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
