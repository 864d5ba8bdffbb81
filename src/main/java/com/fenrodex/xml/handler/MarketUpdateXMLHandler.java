/*
 * Reads marketUpdate_story entries into one map each and returns them as a single TipstersList
 * named from an Android string resource, with one TipstersListItem per story carrying its id and
 * headline. The start callback sets currentSection and appends a map; the end callback fills the
 * newest map until the story closes.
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

public class MarketUpdateXMLHandler extends RPXMLHandler {
	/*
    Example response:
	<root>		
		<newsItems>	
			<marketUpdate_story>	
				<marketUpdate_id>039b9168-6b11-4ec7-b5cb-60bf3fe1b48f</marketUpdate_id>	
				<marketUpdate_headline>Jockeys favourites.</marketUpdate_headline>	
				<marketUpdate_bylinepic></marketUpdate_bylinepic>	
				<marketUpdate_content></marketUpdate_content>	
				<marketUpdate_createdOn>2010-09-11 07:14:40</marketUpdate_createdOn>	
				<marketUpdate_byline></marketUpdate_byline>	
			</marketUpdate_story>	
		</newsItems>	
	</root>
    */

	public static final String SECTION_MARKET_UPDATE_ID = "marketUpdate";
    static final String SECTION_MARKET_UPDATE = "marketUpdate_story";
    static final String VALUE_MARKET_UPDATE_ID = "marketUpdate_id";
    static final String VALUE_MARKET_UPDATE_HEAD_LINE = "marketUpdate_headline";

	protected List<HashMap<String, String>> marketUpdate = new ArrayList<HashMap<String, String>>();
	/**
	 * Empty outside a story and set to SECTION_MARKET_UPDATE while one is open.
	 */
	private String currentSection = "";

	public void readStartAttributes(String localName, Attributes attributes) {
        if (localName.equalsIgnoreCase(SECTION_MARKET_UPDATE)) {
			this.parseStarted = true;
            this.currentSection = SECTION_MARKET_UPDATE;
			this.marketUpdate.add(new HashMap<String, String>());
		}
	}

	public void readEndValues(String localName) {

        // A reference comparison, which matches because readStartAttributes assigns this very
        // constant; currentSection has to be set from the constant for this check to pass.
        if (this.currentSection == SECTION_MARKET_UPDATE) {
			this.marketUpdate.get(this.marketUpdate.size()-1).put(localName, builder.toString());
		}

		if (localName.equalsIgnoreCase(SECTION_MARKET_UPDATE)) {
			this.parseStarted = false;
            this.currentSection = "";
		}
	}

	public List<IRPBOObject> getData() {
        // Needs the context held by ContextHolder to resolve the list's display name.
        Context context = ContextHolder.getInstance().getContext();
		List<IRPBOObject> retArray = new ArrayList<IRPBOObject>();

        TipstersList tipstersList = new TipstersList();
        tipstersList.setName(context.getString(R.string.marketUpdate));
        tipstersList.setTipsters(new ArrayList<TipstersListItem>(this.marketUpdate.size()));
        // The list id is the fixed marketUpdate string; with no stories the result is still one
        // list with an empty tipsters list.
        tipstersList.setId(SECTION_MARKET_UPDATE_ID);

        for (HashMap<String, String> map : this.marketUpdate) {
            TipstersListItem item = new TipstersListItem();
            // Only id and headline are copied; other story fields such as content or createdOn are
            // collected in the map but not used here.
            item.setId(map.get(VALUE_MARKET_UPDATE_ID));
            item.setHeadLine(map.get(VALUE_MARKET_UPDATE_HEAD_LINE));

            tipstersList.getTipsters().add(item);
        }

        retArray.add(tipstersList);
		
		return retArray;
	}
	

}
