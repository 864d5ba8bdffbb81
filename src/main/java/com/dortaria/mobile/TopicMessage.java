/*
 * Outgoing message holding a topic, a body string, optional user headers, an acknowledgement
 * request and an encoding. setAckRequired draws IDs from one counter shared by all instances.
 * setEncoding accepts only encodings that Codecs reports it can handle.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.enums.EncodingValue;
import com.dortaria.mobile.internal.Codecs;

import java.util.Vector;

public class TopicMessage {

    public final static byte RECORD_DELIM = (byte) 1;
    public final static byte FIELD_DELIM = (byte) 2;
    private String theTopic;
    private String theMessage;
    private Vector theHeaders = null;
    private String theAckID = null;
    private static int theNextAckID = 0;
    private boolean isAckRequired = false;
    private int theTimeout = 0;
    private EncodingValue theEncoding = EncodingValue.NONE;

    public TopicMessage(String aTopic, String aMessage) {
        theTopic = aTopic;
        theMessage = aMessage;
    }

    public String getTopic() {
        return theTopic;
    }

    public String getMessage() {
        return theMessage;
    }
    
    /**
     * Sets the user headers of this message.
     * @param aHeaders Vector of String headers
     */
    public void setUserHeaders(Vector aHeaders) {
        theHeaders = aHeaders;
    }

    public Vector getUserHeaders() {
        return theHeaders;
    }

    public void addUserHeader(String aHeader) {
        if (theHeaders == null) {
            // Created lazily, so getUserHeaders returns null until a header is added or set.
            theHeaders = new Vector(2);
        }
        theHeaders.addElement(aHeader);
    }

    public String setAckRequired(int aTimeout) {
        isAckRequired = true;
        // The ID is the counter in base 32: counter 32 gives "10". Calling this again on the same
        // message replaces its earlier ID.
        theAckID = Integer.toString(theNextAckID++, 32);
        theTimeout = aTimeout;
        return theAckID;
    }

    public int getTimeout() {
        return theTimeout;
    }

    public String getAckID() {
        return theAckID;
    }

    public boolean isAckRequired() {
        return isAckRequired;
    }
    
    public void setEncoding(EncodingValue aValue) {
        if (!Codecs.canHandle(aValue)){
            // A rejected value leaves the current encoding, NONE by default, unchanged.
            throw new IllegalArgumentException("Cannot handle encoding = " + aValue);
        }
        theEncoding = aValue;
    }
    
    public EncodingValue getEncoding() {
        return theEncoding;
    }

}
