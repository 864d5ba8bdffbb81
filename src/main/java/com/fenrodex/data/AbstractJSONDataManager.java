package com.fenrodex.data;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.task.DataEvent;

import java.util.List;

import org.json.JSONObject;

/**
 * Manager for JSON data 
 * @category DataManager
 *
 */
public abstract class AbstractJSONDataManager extends ConsumerManager {
    
    public static ConfigurationManager configurationManager = ConfigurationManager.getInstance();
    
    
    /**
     * Only set here; loadData sends whatever getParams returns, not this field.
     */
    public JSONObject params;
    
    
    
    /**
     * loads latest data from target URL
     */
    public void loadData() {
            
	try {

	    // The parameters come from getParams(), so each subclass decides what is sent.
	    DataManager.getInstance().getDataFromJSONUrl(this, getEventType(), this.getParams());
	} catch (Exception e) {
	}
    }


    @Override
    public void handleEvent(DataEvent event) {
	
	super.handleEvent(event);
    }

    /**
     * A no-op, since this class keeps no list of its own.
     */
    public void invalidateDataObjects() {

    }

    /**
     * type of DataEvent
     * @return type of Event to handle
     */
    public abstract int getEventType();

    /**
     * target URL to download data
     * @return target URL string
     */
    public abstract String getDataURL();
  
    public abstract List<IRPBOObject> getObjectsList();
    
    public abstract JSONObject getParams();
    
    public void setParams(JSONObject params) {
        this.params = params;
    }
}
