/*
 * Collects the text of every element inside root into one flat map and turns three of its entries
 * into integer fields of a single RPLoginInfo.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.RPLoginInfo;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class LoginXMLHandler extends RPXMLHandler {
	
	public static final String SECTION_ROOT = "root";
	public static final String ATTRIBUTE_USERTYPE = "userType";
	public static final String ATTRIBUTE_IS_SUCCESSFUL = "isSuccessful";
	public static final String ATTRIBUTE_HAS_ACCESS_TO_PRICEWISE = "hasAccessToPricewise";
	
	/**
	 * Keyed by element name; despite the ATTRIBUTE_ prefix of the constants, the values come from
	 * element text, not from XML attributes.
	 */
	HashMap<String, String> bufferMap = new HashMap<String, String>();
	
	public void readStartAttributes(String localName, Attributes attributes) {
		
		if (localName.equalsIgnoreCase(SECTION_ROOT)) {
			this.parseStarted = true;
		} 
		
	}

	public void readEndValues(String localName) {
			if (this.parseStarted) {
				this.bufferMap.put(localName, builder.toString());
			}		
			
			if (localName.equalsIgnoreCase(SECTION_ROOT)) {
				this.parseStarted = false;
			}
	}

	public List<IRPBOObject> getData() {
		List<IRPBOObject> retArray = new ArrayList<IRPBOObject>(1);
		
		RPLoginInfo loginInfo = new RPLoginInfo();
		// A missing element gives 0 and text such as 1 gives 1; non-numeric text makes
		// Integer.valueOf throw NumberFormatException out of getData.
		loginInfo.setHasAccessToPricewise(
			this.bufferMap.get(ATTRIBUTE_HAS_ACCESS_TO_PRICEWISE) == null ? 
			0 : 
			Integer.valueOf(this.bufferMap.get(ATTRIBUTE_HAS_ACCESS_TO_PRICEWISE)));
		
		loginInfo.setIsSuccessful(
			this.bufferMap.get(ATTRIBUTE_IS_SUCCESSFUL) == null ?
			0 :
			Integer.valueOf(this.bufferMap.get(ATTRIBUTE_IS_SUCCESSFUL)));
		
		loginInfo.setUserType(
			this.bufferMap.get(ATTRIBUTE_USERTYPE) == null ?
			0 :
			Integer.valueOf(this.bufferMap.get(ATTRIBUTE_USERTYPE))
		);
		
		retArray.add(loginInfo);
		return retArray;
	}

}
