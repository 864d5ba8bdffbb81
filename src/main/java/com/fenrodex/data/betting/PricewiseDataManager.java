/*
 * Loads price data through a POST with no form fields and parses the response with
 * PricewiseXMLHandler. It is a lazily created singleton with a synchronized getInstance, and it
 * reads its URL from ConfigurationManager on each call. getObjectsList returns null.
 */
package com.fenrodex.data.betting;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.AbstractDataManager;
import com.fenrodex.data.DataManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.PricewiseXMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class PricewiseDataManager extends AbstractDataManager {

	private static PricewiseDataManager instance;
	
	private PricewiseDataManager() {
        
    }
	
	public synchronized static PricewiseDataManager getInstance() {
        if ( instance == null ) {
        	instance = new PricewiseDataManager();
        }
        
        return instance;
    }

    @Override
    public String getDataURL() {
        return ConfigurationManager.getInstance().getPricewiseUrl();
    }

    @Override
    public List<IRPBOObject> getObjectsList() {
    	return null;
    }
    
    @Override
    public int getEventType() {
        return DataEvent.GET_PRICEWISE_DATA;
    }
    
    @Override
    public void loadData() {
        try {
            // This empty name/value list goes to DataManager.postDataToUrl along with this manager
            // and its event id, in place of the inherited load.
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(0);
            
            DataManager.getInstance().postDataToUrl(this, getEventType(), nameValuePairs);
        } catch (Exception e) {
        	// Any exception is only printed, so the caller gets no signal that the load failed.
        	e.printStackTrace();
        }
    }
    
    @Override
	public RPXMLHandler getXMLHandler() {
    	return new PricewiseXMLHandler();
	}
}
