/*
 * Collects three kinds of story elements from SAX events into lists of maps, one list per section,
 * and turns them into three TipstersList objects. readStartAttributes appends an empty map and
 * records the current section when a section's story element opens. readEndValues puts the
 * inherited builder text into the latest map of that section, under the closing element's local
 * name. Closing a story element clears the section. getData is meant to run after parsing and
 * returns market update, eye catchers and key stats in that order, including sections that had no
 * stories.
 */
package com.fenrodex.xml.handler;

import android.content.Context;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.TipstersList;
import com.fenrodex.bo.TipstersListItem;
import com.fenrodex.xml.RPXMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class TipstersXMLHandler extends RPXMLHandler {
	public final static String  SECTION_MARKET_UPDATE_ID     = "marketUpdate";
	static final String         SECTION_MARKET_UPDATE        = "marketUpdate_story";
	static final String         VALUE_MARKET_UPDATE_ID       = "marketUpdate_id";
	static final String         VALUE_MARKET_UPDATE_HEAD_LINE     = "marketUpdate_headline";
	public final static String  SECTION_EYE_CATCHERS_ID      = "eyeCatchers";
	static final String         SECTION_EYE_CATCHERS         = "eyeCatchers_story";
	static final String         VALUE_EYE_CATCHERS_ID        = "eyeCatchers_id";
	static final String         VALUE_EYE_CATCHERS_HEAD_LINE      = "eyeCatchers_headline";
	public final static String  SECTION_KEY_STATS_ID             = "keyStats";
	static final String         SECTION_KEY_STATS            = "keyStats_story";
	static final String         VALUE_KEY_STATS_ID           = "keyStats_id";
	static final String         VALUE_KEY_STATS_HEAD_LINE         = "keyStats_headline";

	/**
	 * Holds one of the three SECTION_* constants or the empty literal, which lets readEndValues
	 * compare it by reference.
	 */
	private String currentSection = "";
	//local storage arrays
	protected List <HashMap<String, String>> marketUpdate = new ArrayList<HashMap<String, String>>();
	protected List <HashMap<String, String>> eyeCatchers = new ArrayList<HashMap<String, String>>();
	protected List <HashMap<String, String>> keyStats = new ArrayList<HashMap<String, String>>();

	/**
	 * Names are matched ignoring case, and each matching start appends a fresh map, so the last
	 * map in a list is always the one being filled.
	 */
	public void readStartAttributes(String localName, Attributes attributes) {
		if ( localName.equalsIgnoreCase( SECTION_MARKET_UPDATE ) ){
			parseStarted = true;
			currentSection = SECTION_MARKET_UPDATE;
			marketUpdate.add(new HashMap<String, String>());
		}
		if ( localName.equalsIgnoreCase( SECTION_EYE_CATCHERS ) ){
			parseStarted = true;
			currentSection = SECTION_EYE_CATCHERS;
			eyeCatchers.add(new HashMap<String, String>());
		}
		if ( localName.equalsIgnoreCase( SECTION_KEY_STATS ) ){
			parseStarted = true;
			currentSection = SECTION_KEY_STATS;		
			keyStats.add(new HashMap<String, String>());
		}
	}
	
	
	/**
	 * The value is stored before the section is cleared, so the closing story element's own text
	 * also goes into its map under its own name.
	 */
	public void readEndValues(String localName) {
        
        // The reference comparison matches because currentSection is only ever assigned these same
        // constant references or the empty literal.
        if (currentSection ==  SECTION_MARKET_UPDATE){
        	marketUpdate.get( marketUpdate.size()-1 ).put(localName, builder.toString());
        }
        if (currentSection ==  SECTION_EYE_CATCHERS){
        	eyeCatchers.get( eyeCatchers.size()-1 ).put(localName, builder.toString());
        }
        if (currentSection ==  SECTION_KEY_STATS){
        	keyStats.get( keyStats.size()-1 ).put(localName, builder.toString());
        }
        
        // After a story element closes, end tags are dropped until the next story element starts,
        // because currentSection no longer equals any constant.
        if(localName.equalsIgnoreCase(SECTION_MARKET_UPDATE) || 
        		localName.equalsIgnoreCase(SECTION_EYE_CATCHERS) ||
        		localName.equalsIgnoreCase(SECTION_KEY_STATS)){
        	parseStarted = false;
        	currentSection = "";
        }
	}

	
	/**
	 * Needs ContextHolder to already hold a Context, because the section names come from string
	 * resources.
	 */
	public List<IRPBOObject> getData() {
		Context     context = ContextHolder.getInstance().getContext();
		List<IRPBOObject> retArray = new ArrayList< IRPBOObject >();
		TipstersList rpBOL = null;
		TipstersListItem rpBO = null;

		rpBOL = new TipstersList();
        rpBOL.setName(context.getString(R.string.marketUpdate));
		rpBOL.setTipsters(new ArrayList<TipstersListItem>(marketUpdate.size()));
		rpBOL.setId(SECTION_MARKET_UPDATE_ID);
		for (HashMap<String, String> b : marketUpdate){
			rpBO = new TipstersListItem();
			// Keys are the exact local names seen by readEndValues, so a missing or differently
			// cased child element gives a null id or headline.
			rpBO.setId(b.get(VALUE_MARKET_UPDATE_ID));
			rpBO.setHeadLine(b.get(VALUE_MARKET_UPDATE_HEAD_LINE));
			rpBOL.getTipsters().add(rpBO);	
		}
        // The list is added even when marketUpdate is empty, so callers always get three entries.
        retArray.add(rpBOL);	 
        
        rpBOL = new TipstersList();
        rpBOL.setName(context.getString(R.string.eyecatchers));
		rpBOL.setTipsters(new ArrayList<TipstersListItem>(eyeCatchers.size()));
		rpBOL.setId(SECTION_EYE_CATCHERS_ID);
		for (HashMap<String, String> b : eyeCatchers){
			rpBO = new TipstersListItem();
			rpBO.setId(b.get(VALUE_EYE_CATCHERS_ID));
			rpBO.setHeadLine(b.get(VALUE_EYE_CATCHERS_HEAD_LINE));
			rpBOL.getTipsters().add(rpBO);	
		}
        retArray.add(rpBOL);
        
        rpBOL = new TipstersList();
        rpBOL.setName(context.getString(R.string.keyStats));
		rpBOL.setTipsters(new ArrayList<TipstersListItem>(keyStats.size()));
		rpBOL.setId(SECTION_KEY_STATS_ID);
		for (HashMap<String, String> b : keyStats){
			rpBO = new TipstersListItem();
			rpBO.setId(b.get(VALUE_KEY_STATS_ID));
			rpBO.setHeadLine(b.get(VALUE_KEY_STATS_HEAD_LINE));
			rpBOL.getTipsters().add(rpBO);	
		}
        retArray.add(rpBOL); 	 
		
		return retArray;
	}

}
