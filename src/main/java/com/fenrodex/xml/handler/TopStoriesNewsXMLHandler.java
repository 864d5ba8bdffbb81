/*
 * Builds TopStoriesNews objects from RSS items. It reuses the parent's item collection and end-tag
 * storage, and also records the thumbnail width and height and a fullscreen attribute found on
 * link elements. readStartAttributes replaces the parent's version, so it repeats the item-start
 * logic before reading the extra attributes. getData reads the same per-item maps as the parent
 * but fills the richer object.
 */
package com.fenrodex.xml.handler;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.TopStoriesNews;
import com.fenrodex.util.GlobalUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class TopStoriesNewsXMLHandler extends VideoNewsXMLHandler {
	public final static String ATTRIBUTE_WIDTH   = "width";
	public final static String ATTRIBUTE_HEIGHT  = "height";
	public final static String ATTRIBUTE_FULLSCREEN  = "fullscreen";

	public void readStartAttributes(String localName, Attributes attributes) {
		
		// This method overrides the parent's, so the item-start bookkeeping is repeated here;
		// without it no maps would be created.
		if ( localName.equalsIgnoreCase( SECTION_ITEM ) ){
			parseStarted = true;
			bufferArray.add(new HashMap<String, String>());
			bufferIndex = bufferArray.size()-1;
		}
		if (parseStarted){
			if ( localName.equalsIgnoreCase( VALUE_MEDIA_THUMBNAIL ) ){
				// A thumbnail attribute that is absent is stored as null, and getData then hands
				// that null to the setter.
				bufferArray.get( bufferIndex ).put(ATTRIBUTE_URL, attributes.getValue(ATTRIBUTE_URL));
				bufferArray.get( bufferIndex ).put(ATTRIBUTE_WIDTH, attributes.getValue(ATTRIBUTE_WIDTH));
				bufferArray.get( bufferIndex ).put(ATTRIBUTE_HEIGHT, attributes.getValue(ATTRIBUTE_HEIGHT));
			}else if ( localName.equalsIgnoreCase( VALUE_LINK)){
				// This runs only inside an item, so a link at channel level, before the first
				// item, is not read here.
				bufferArray.get( bufferIndex ).put(ATTRIBUTE_FULLSCREEN, attributes.getValue(ATTRIBUTE_FULLSCREEN));
			}
		}
	}	
	
	public List<IRPBOObject> getData() {
		List<IRPBOObject> retArray = new ArrayList< IRPBOObject >(bufferArray.size());
		TopStoriesNews rpBO;
		
		for (HashMap<String, String> b : bufferArray){
			rpBO = new TopStoriesNews();
			rpBO.setDescription(b.get(VALUE_DESCRIPTION));
        	rpBO.setGuid(b.get(VALUE_GUID));
        	rpBO.setImage(b.get(ATTRIBUTE_URL));
        	rpBO.setImageWidth(b.get(ATTRIBUTE_WIDTH));        	
        	rpBO.setImageHeight(b.get(ATTRIBUTE_HEIGHT));
        	rpBO.setLink(b.get(VALUE_LINK));
        	// Boolean.valueOf gives true only for "true" in any letter case; a missing attribute,
        	// for example, gives false.
        	rpBO.setFullScreen(Boolean.valueOf(b.get(ATTRIBUTE_FULLSCREEN)));        	
        	
    		// RFC 2822 style date, read by GlobalUtil.parsePubDate
            // A missing date leaves pubDate unset. An unparseable one sets it to null explicitly.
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
