/*
 * Reads horse elements from a predictor response, taking id and name from each horse's attributes
 * and points, sliderless points, trap and first-time trainer values from its children. It then
 * builds one PredictorObject per horse that has points. Parsing appends a map per horse, and
 * bufferIndex points at that map until the horse closes.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.PredictorObject;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class PredictorXMLHandler extends RPXMLHandler {

	/*
	 * Structure of XML:
	 * 
	 * <horse id="748662" name="Super Tour" >
			<points>0.0</points>
			<sliderless_points>%</sliderless_points>
			<trap>0</trap>
			<trainer_1st_time>0</trainer_1st_time>
	 * 	</horse>
	 */
	
	public static final String SECTION_HORSE = "horse";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_NAME = "name";
	
	public static final String SECTION_PREDICTOR = "predictor";
	public static final String VALUE_POINTS = "points";
	public static final String VALUE_SLIDERLESS_POINTS = "sliderless_points";
	public static final String VALUE_TRAP = "trap";
	public static final String VALUE_TRAINER_FIRST_TIME = "trainer_1st_time";

	protected List<HashMap<String, String>> bufferArray = new ArrayList<HashMap<String,String>>();
	/**
	 * Index of the map for the horse being parsed, which after a horse start is the last one in
	 * bufferArray.
	 */
	protected int bufferIndex;
	
	public void readStartAttributes(String localName, Attributes attributes) {
		// <horse id="748662" name="Super Tour" >
		
		if (localName.equalsIgnoreCase(SECTION_HORSE)) {
			this.parseStarted = true;
			this.bufferArray.add(new HashMap<String, String>());
			this.bufferIndex = this.bufferArray.size()-1;
		}

		if (this.parseStarted && localName.equalsIgnoreCase(SECTION_HORSE)) {
			// Attribute values come from the start tag because readEndValues sees only element
			// text; absent attributes are stored as null.
			this.bufferArray.get(this.bufferIndex).put(ATTRIBUTE_ID, attributes.getValue(ATTRIBUTE_ID));
			this.bufferArray.get(this.bufferIndex).put(ATTRIBUTE_NAME, attributes.getValue(ATTRIBUTE_NAME));
		} 
	}

	public void readEndValues(String localName) {
		if (this.parseStarted) {
			// Child element text is keyed by element name; the horse closing tag is also stored
			// before parseStarted is cleared.
			this.bufferArray.get(this.bufferIndex).put(localName, builder.toString());
		}
		
		if (localName.equalsIgnoreCase(SECTION_HORSE)) {
			this.parseStarted = false;
		} 	
	}

	public List<IRPBOObject> getData() {
		List<IRPBOObject> retArray = new ArrayList<IRPBOObject>(this.bufferArray.size());
		
		for(HashMap<String, String> map : this.bufferArray) {
			
			// horses without points are skipped
			if (map.get(VALUE_POINTS) != null) {
				PredictorObject boObject = new PredictorObject();
				boObject.setHorseId(map.get(ATTRIBUTE_ID));
				boObject.setHorseName(GlobalUtil.unescape(map.get(ATTRIBUTE_NAME)));
				boObject.setSliderlessPoints(map.get(VALUE_SLIDERLESS_POINTS));
				boObject.setTrainerFirstTime(map.get(VALUE_TRAINER_FIRST_TIME));
				
				try {
					// A missing trap makes Integer.valueOf throw NumberFormatException, so trap is
					// simply left unset; text such as 0 parses to 0.
					boObject.setTrap(Integer.valueOf(map.get(VALUE_TRAP)));
				} catch (NumberFormatException e) {
				}
				
				try {
					// Points are non-null here; text such as 0.0 parses to 0.0f, while unparseable
					// text prints a stack trace and the object is still added without points.
					boObject.setPoints(Float.valueOf(map.get(VALUE_POINTS)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				retArray.add(boObject);
			}
		}
		
		return retArray;
	}

}
