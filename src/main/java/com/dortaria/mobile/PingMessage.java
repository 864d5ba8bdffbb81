/*
 * Immutable pair of a ping timestamp string and a queue size, as passed to onPingMessage. toString
 * formats both, for example "Timestamp: t Queue Size 4".
 */
package com.dortaria.mobile;

public class PingMessage {
    private String theTimestamp;
    private int theQueueSize;

    public PingMessage(String aTimestamp, int aQueueSize) {
        theTimestamp = aTimestamp;
        theQueueSize = aQueueSize;
    }

    public String getTimestamp() {
        return theTimestamp;
    }

    public int getQueueSize() {
        return theQueueSize;
    }

    public String toString() {
        return "Timestamp: " + theTimestamp + " Queue Size "
                + Integer.toString(theQueueSize);
    }
}
