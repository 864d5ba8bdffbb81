package com.fenrodex.data;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;

import java.util.List;
import java.util.Map;

/**
 * @category DataManager
 *
 */
public abstract class AbstractDataManager extends ConsumerManager {

    /**
     * Shared by every data manager and fetched once, when the class loads.
     */
    public static ConfigurationManager configurationManager = ConfigurationManager.getInstance();

    protected List<IRPBOObject> objectsList;

    /**
     * loads latest data from target URL
     */
    public void loadData() {
	// Any exception while starting the load is logged and swallowed, so callers get no error here.
	try {
	    DataManager.getInstance().getDataFromUrl(this, getEventType());
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public List<IRPBOObject> getObjectsList() {
	return objectsList;
    }

    /**
     * {@inheritDoc}
     * unpacks a List of objects from target DataEvent
     */
    @Override
    public void handleEvent(DataEvent event) {
	// The event data must be a List of IRPBOObject. It is stored before super runs, so listeners
	// already see the new list.
	List<IRPBOObject> objectsList = (List<IRPBOObject>) event.getData();
	this.objectsList = objectsList;
	super.handleEvent(event);
    }

    /**
     * removes all previously downloaded objects and prepares Model for fresh download by dereferencing {@link #objectsList}
     */
    public void invalidateDataObjects() {
	// getObjectsList returns null until the next handled event.
	objectsList = null;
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

    public abstract RPXMLHandler getXMLHandler();

    /**
     * The default ignores extra properties; subclasses override this to read them.
     */
    public void setAdditionalProperties(Map<String, Object> addProperties) {

    }
}
