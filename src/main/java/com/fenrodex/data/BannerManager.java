/*
 * Singleton feed manager whose URL is the configured app-ads URL, parsed by VideoNewsXMLHandler
 * and announced as GET_BANNER_DATA events; loading and keeping the parsed list come from
 * AbstractDataManager.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.VideoNewsXMLHandler;

public class BannerManager extends AbstractDataManager {

    private static BannerManager instance;

    private BannerManager() {
    }
    
    public static BannerManager getInstance() {
	if (instance == null) {
	    instance = new BannerManager();
	}
	return instance;
    }

    @Override
    public String getDataURL() {
	return configurationManager.getAppAdsUrl();
    }

    @Override
    public RPXMLHandler getXMLHandler() {
	// A new handler is made on each call, so no parse state carries over between loads.
	return new VideoNewsXMLHandler();
    }

    @Override
    public int getEventType() {
	return DataEvent.GET_BANNER_DATA;
    }
}
