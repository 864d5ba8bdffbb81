package com.dortaria.mobile.internal;

import com.dortaria.mobile.Message;
import com.dortaria.mobile.Record;
import com.dortaria.mobile.enums.Delimiter;
import com.dortaria.mobile.enums.EncodingValue;
import com.dortaria.mobile.enums.MessageType;

import java.util.Vector;

/**
 * Factory class for building <code>Message</code> objects from raw bytes. When the single buffered message is used,
 * building a message overwrites the message previously built that way.
 */
public class MessageFactory {
    /**
     * Shared by every buffered call: each such call refills this one instance, so a message
     * returned earlier from the buffered path changes under its holder.
     */
    private static Message bufferedMessage;

    /**
     * Create a message obect based on the byte array provided.
     *
     * @param message
     *            is the raw byte array.
     * @return the <code>Message</code> object built.
     */
    static public Message create(byte[] message) {
        return create(message, false);
    }

    /**
     * Create a message object based on the byte array provided, optionally reusing the single buffered message.
     *
     * @param message
     *            is the raw byte array.
     * @param buffered
     *            whether the single buffered message is reused.
     * @return the <code>Message</code> object built.
     */
    static public Message create(byte[] message, boolean buffered) {
        int idx = 0;

        // Parse for header
        MessageType type = MessageType.valueOf(message[idx++]);
        EncodingValue encoding = EncodingValue.valueOf(message[idx++]);

        Codecs.checkEncoding(encoding);

        byte delim;

        String topic = null;
        Vector headers = null;
        if (type.hasHeader()) {
            headers = new Vector(1);
            boolean next = true;
            StringBuffer buf = new StringBuffer();
            // Stops after the first record delimiter. The loop increment still runs, so idx ends
            // just past that delimiter, where the data begins.
            for (; idx < message.length && next; idx++) {
                delim = message[idx];
                // A field delimiter always adds a header, even an empty one. A record delimiter
                // adds only non-empty trailing text.
                if (Delimiter.FIELD.equals(delim)) {
                    headers.addElement(buf.toString());
                    buf = new StringBuffer();
                }
                else if (Delimiter.RECORD.equals(delim)) {
                    if (buf.length() > 0) {
                        headers.addElement(buf.toString());
                    }
                    next = false;
                }
                else {
                    // Each byte becomes one char with sign extension, so only values below 0x80
                    // keep their code.
                    buf.append((char) delim);
                }
            }

            // These types need at least one header, or elementAt(0) throws. For example,
            // "a<FD>b<RD>" gives topic "a" and headers ["b"].
            if (type.equals(MessageType.DELTA_MESSAGE) || type.equals(MessageType.TOPIC_LOAD_MESSAGE)
                        || type.equals(MessageType.FETCH_RESPONSE)) {
                // For these types the first header is the topic, which is kept apart from the other headers.
                topic = (String) headers.elementAt(0);
                headers.removeElementAt(0);
            }
        }

        // Process the records
        Vector records = null;
        if (type.hasData()) {
            if (Codecs.isEncoded(encoding)) {
                // Decode the byte array with appropriate decoder
                message = Codecs.decode(encoding, message, idx);
                // The decoded array replaces the raw one, so parsing restarts at its first byte.
                idx = 0;
            }

            records = new Vector(1);
            StringBuffer buf = new StringBuffer();
            Record dataRecord = new Record();
            for (; idx < message.length; idx++) {
                delim = message[idx];
                if (Delimiter.FIELD.equals(delim)) {
                    dataRecord.add(buf.toString());
                    buf = new StringBuffer();
                }
                else if (Delimiter.RECORD.equals(delim)) {
                    if (buf.length() > 0) {
                        dataRecord.add(buf.toString());
                    }
                    // Added even when it has no fields, so two adjacent record delimiters give an
                    // empty record.
                    records.addElement(dataRecord);
                    buf = new StringBuffer();
                    dataRecord = new Record();
                }
                else {
                    buf.append((char) delim);
                }
            }

            // if the message has not been ended with a record,
            // the pieces left in buf is got out
            if (buf.length() > 0) {
                dataRecord.add(buf.toString());
            }

            // a last record not terminated by a record delimiter is not added in the loop above,
            // so add it here if it has any fields
            if (dataRecord.getFields().length > 0) {
                records.addElement(dataRecord);
            }
        }

        // Topic, headers and records are always overwritten, with null where this type has none.
        if (buffered) {
            if (bufferedMessage == null) {
                bufferedMessage = new MessageImpl(topic, type, headers, records);
            }
            else {
                ((MessageImpl) bufferedMessage).setTopic(topic);
                ((MessageImpl) bufferedMessage).setType(type);
                ((MessageImpl) bufferedMessage).setHeaders(headers);
                ((MessageImpl) bufferedMessage).setRecords(records);
            }
            return bufferedMessage;
        }

        return new MessageImpl(topic, type, headers, records);
    }

    /**
     * This is an internal method that creates a buffered message.
     *
     * @param data
     *            represent a message defined in raw bytes.
     * @return the single buffered <code>MessageImpl</code> object, filled with the new message
     */
    static public Message createUsingSingleBufferedMessage(byte[] data) {
        return create(data, true);
    }
}
