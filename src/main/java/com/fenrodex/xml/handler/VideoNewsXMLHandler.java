/*
 * Gathers RSS item elements into one map per item, keyed by child element name, plus the thumbnail
 * url attribute, and converts each map into a VideoNews. readStartAttributes opens a map when an
 * item starts and points bufferIndex at it. readEndValues stores the builder text under the
 * closing element's name in that map. getData, called after parsing, walks the maps in document
 * order. Subclasses reuse bufferArray, bufferIndex and readEndValues.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.VideoNews;
import com.fenrodex.util.GlobalUtil;
import com.fenrodex.xml.RPXMLHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class VideoNewsXMLHandler extends RPXMLHandler {	
	public final static String SECTION_CHANNEL        =  "channel";
	public final static String SECTION_ITEM           =  "item";
	 
	public final static String VALUE_TITLE            =  "title";
	public final static String VALUE_LINK            =  "link";
	public final static String VALUE_DESCRIPTION            =  "description";
	public final static String VALUE_GUID            =  "guid";
	public final static String VALUE_PUB_DATE              =  "pubDate"; 
	public final static String VALUE_MEDIA_THUMBNAIL            =  "thumbnail";
	 
	public final static String ATTRIBUTE_URL          = "url";
	 
			
	//local storage arrays
	protected  List <HashMap<String, String>> bufferArray = new ArrayList<HashMap<String, String>>();
	/**
	 * After any item start this equals bufferArray.size() - 1, so it always names the newest map.
	 */
	protected int bufferIndex;

	/**
	 * Stores whatever parseStarted says, and skips end tags that come before the first item.
	 * Tags that follow a closed item still land in that item's map.
	 */
	public void readEndValues(String localName) {

		
        if (!bufferArray.isEmpty()) {
        	// Keys keep the case of the closing tag, so a tag such as "PubDate" is stored under
        	// that exact name, and the lookup for "pubDate" in getData finds nothing.
        	bufferArray.get( bufferIndex ).put(localName, builder.toString());
        }
        
        if(localName.equalsIgnoreCase(SECTION_ITEM)){
        	// Clearing the flag stops thumbnail attributes after a closed item from being read in
        	// readStartAttributes.
        	parseStarted = false;
        }
	}

	public void readStartAttributes(String localName, Attributes attributes) {
		
		if ( localName.equalsIgnoreCase( SECTION_ITEM ) ){
			parseStarted = true;
			bufferArray.add(new HashMap<String, String>());
			bufferIndex = bufferArray.size()-1;
		}
		if (parseStarted){
			// The url is read only between an item's start and end, so channel-level thumbnails
			// are ignored.
			if ( localName.equalsIgnoreCase( VALUE_MEDIA_THUMBNAIL ) ){
				bufferArray.get( bufferIndex ).put(ATTRIBUTE_URL, attributes.getValue(ATTRIBUTE_URL));
			}
		}
	}
	
	public List<IRPBOObject> getData() {
		// The list is sized to the number of items, giving one VideoNews per collected map in
		// document order.
		List<IRPBOObject> retArray = new ArrayList< IRPBOObject >(bufferArray.size());
		VideoNews rpBO;
		
		for (HashMap<String, String> b : bufferArray){
			rpBO = new VideoNews();
			rpBO.setDescription(b.get(VALUE_DESCRIPTION));
        	rpBO.setGuid(b.get(VALUE_GUID));
        	rpBO.setImage(b.get(ATTRIBUTE_URL));
        	rpBO.setLink(b.get(VALUE_LINK));
        	// RFC 2822 style date, read by GlobalUtil.parsePubDate
        	
            try 
            {
            	if (b.get(VALUE_PUB_DATE) != null){
            		rpBO.setPubDate(GlobalUtil.parsePubDate(b.get(VALUE_PUB_DATE)));
            	}
            } 
            catch (ParseException e) 
            {                               
            	rpBO.setPubDate(null);
            }
            
        	
        	rpBO.setTitle(b.get(VALUE_TITLE)); 	
			retArray.add(rpBO);		
		}
		return retArray;
	}

	

}
