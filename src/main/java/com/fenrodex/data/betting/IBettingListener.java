/*
 * Callback that receives a betting event id, its response object and its response code.
 */
package com.fenrodex.data.betting;

public interface IBettingListener {

	void handleBettingEvent(int eventType, Object responseObject, int responseCode);
	
}
