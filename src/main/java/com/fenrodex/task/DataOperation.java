/*
 * Unit of background work: launch returns the payload, and getEventType gives its DataEvent type
 * code.
 */
package com.fenrodex.task;

import java.io.IOException;

import org.json.JSONException;

public interface DataOperation {

    public Object launch() throws IOException, JSONException;
    
    int getEventType();
}
