package com.dortaria.mobile.internal;

import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;
import com.dortaria.mobile.enums.MessageType;

import java.util.Vector;

/**
 * Implementation of <code>Message</code>.
 */
public class MessageImpl implements Message {
    private String theTopic;
    private MessageType theType;
    private Vector theHeaders;
    private Vector theRecords;
    /**
     * Shared by all instances. Each setAckRequired call takes the next value, whichever message it
     * is on.
     */
    private static int theNextAckID = 0;
    private String theAckID = null;
    private boolean isAckRequired = false;
    private int theAckTimeout = 0;

    /**
     * Create a <code>MessageImpl</code> object with the appropriate parameters.
     *
     * @param topic
     *            is the topic on which the message is based.
     * @param type
     *            is the type of the message.
     * @param headers
     *            is a <code>Vector</code> of <code>String</code> header fields.
     * @param records
     *            is a <code>Vector</code> of <code>Record</code> objects.
     */
    public MessageImpl(String topic, MessageType type, Vector headers, Vector records) {
        // The vectors are kept as passed, not copied, so removeFirstHeader also changes the
        // caller's vector.
        theTopic = topic;
        theType = type;
        theHeaders = headers;
        theRecords = records;
    }

    /**
     * Set topic for this message.
     *
     * @param topic
     *            of the message.
     */
    public void setTopic(String topic) {
        theTopic = topic;
    }

    /**
     * Set type for this message.
     *
     * @param type
     *            is one of the values defined in <code>MessageType</code>
     * @see com.dortaria.mobile.enums.MessageType
     */
    public void setType(MessageType type) {
        theType = type;
    }

    /**
     * Set headers for this message.
     *
     * @param headers
     *            is a <code>Vector</code> of <code>String</code> objects.
     */
    public void setHeaders(Vector headers) {
        theHeaders = headers;
    }

    /**
     * Set records for this message.
     *
     * @param records
     *            is a <code>Vector</code> of <code>Record</code> objects.
     */
    public void setRecords(Vector records) {
        theRecords = records;
    }

    /**
     * getTopic
     *
     * @return the topic of this message.
     */
    public String getTopic() {
        return theTopic;
    }

    /**
     * Get the type of this message.
     *
     * @return the <code>MessageType</code> of this message.
     * @see com.dortaria.mobile.enums.MessageType
     */
    public MessageType getMessageType() {
        return theType;
    }

    /**
     * Get the <code>String</code> array representing the header fields of this message.
     *
     * @return a <code>String</code> array.
     */
    public String[] getHeaders() {
        // Returns a new array on each call, or null when no header vector was set.
        // getNumberOfHeaders gives 0 in that case instead.
        if (theHeaders != null) {
            String[] headers = new String[theHeaders.size()];
            for (int i = 0; i < headers.length; i++) {
                headers[i] = (String) theHeaders.elementAt(i);
            }
            return headers;
        }
        return null;
    }

    /**
     * This method removes the first header from the message and return that header.
     *
     * @return the first header.
     */
    public String removeFirstHeader() {
        // Throws NullPointerException when there are no headers and ArrayIndexOutOfBoundsException
        // when the vector is empty.
        String result = (String) theHeaders.elementAt(0);
        theHeaders.removeElementAt(0);
        return result;
    }

    /**
     * Get the list of <code>Record</code> objects representing the data segments of this message.
     *
     * @return a <code>Record</code> array.
     */
    public Record[] getRecords() {
        if (theRecords != null) {
            Record[] records = new Record[theRecords.size()];
            for (int i = 0; i < records.length; i++) {
                records[i] = (Record) theRecords.elementAt(i);
            }
            return records;
        }
        return null;
    }

    /**
     * @return the size of the header
     */
    public int getNumberOfHeaders() {
        return (theHeaders != null) ? theHeaders.size() : 0;
    }

    /**
     * @return the size of the list of <code>Record</code> objects representing the data segments of this message.
     */
    public int getNumberOfRecords() {
        return (theRecords != null) ? theRecords.size() : 0;
    }

    /** {@inheritDoc} */
    public String toString() {
        StringBuffer s = new StringBuffer();
        // Requires a non-null type. Output looks like "[Message
        // Type=T,Topic=x][h1<FD>h2<RD>]r1<RD>r2", with the topic and header parts left out when
        // absent or empty.
        s.append("[Message Type=").append(theType.toString());
        if (theTopic != null) {
            s.append(',');
            s.append("Topic=").append(theTopic);
        }
        s.append("]");
        if (theHeaders != null && theHeaders.size() > 0) {
            s.append("[");
            for (int i = 0; i < theHeaders.size(); i++) {
                if (i > 0) {
                    s.append("<FD>");
                }
                s.append((String) theHeaders.elementAt(i));
            }
            s.append("<RD>]");
        }
        if (theRecords != null && theRecords.size() > 0) {
            for (int i = 0; i < theRecords.size(); i++) {
                s.append(((Record) theRecords.elementAt(i)).toString());
                if (i < theRecords.size() - 1) {
                    s.append("<RD>");
                }
            }
        }
        return s.toString();
    }

    /** {@inheritDoc} */
    public boolean isDeltaMessage() {
        // Compares the type's byte value directly, so it needs a non-null type.
        return (theType.getByteRepresentation() == 21 ||
                theType.getByteRepresentation() == 31);
    }

    public boolean isInitialTopicLoad() {
        return (theType.getByteRepresentation() == 20 ||
                theType.getByteRepresentation() == 30);
    }

    /**
     * Get the identifier string for this message if one exists. Typically a message has no identifier associated with
     * it.
     *
     * @return A string value as set up by setAckRequired() or null if there is none.
     */
    public String getAckID() {
        return theAckID;
    }

    /**
     * Tells if the message requires acknowledgement.
     *
     * @return true if acknowledgement is required, false if not.
     */
    public boolean getAckRequired() {
        return isAckRequired;
    }

    /**
     * Get the acknowledgement timeout value for this message.
     *
     * @return integer representing the timeout.
     */
    public int getAckTimeout() {
        return theAckTimeout;
    }

    /**
     * Mark this message as requiring acknowledgement and assign it a new ack ID.
     *
     * @param timeoutSecs
     *            is the timeout for the acknowledgement
     * @return the ack ID assigned to this message.
     */
    public String setAckRequired(int timeoutSecs) {
        theAckTimeout = timeoutSecs;
        // The ID is the counter in base 32. For example, 31 gives "v" and 32 gives "10". Calling
        // again on the same message replaces both the ID and the timeout. Past Integer.MAX_VALUE
        // the counter wraps and the IDs become negative.
        theAckID = Integer.toString(theNextAckID++, 32);
        isAckRequired = true;
        return theAckID;
    }

    /**
     * This is an internal method that sets the given ack ID without incrementing the ack ID counter.
     */
    void internalSetAck(String ackID) {
        // Leaves the timeout as it was and does not advance the shared counter, so the given ID
        // may equal one issued later by setAckRequired.
        theAckID = ackID;
        isAckRequired = true;
    }
}
