/*
 * Lists the protocol's message types with their wire codes and two flags saying whether a message
 * of that type carries header fields and data. The codes equal the type values in
 * DiffusionConstants, for example DELTA_MESSAGE 21 and FETCH_RESPONSE 34, which lets the socket
 * layer switch on getByteRepresentation. Lookups go through the shared values vector by name,
 * ordinal or byte.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

/**
 * A typesafe enum for all the different message types.
 *
 */
public class MessageType extends ByteEnum {
    /**
     * Declared ahead of the constants so it exists when their constructors register; the capacity
     * is only an initial size and the vector grows as constants are added.
     */
    private static Vector values = new Vector(7);
    
    public final static MessageType TOPIC_LOAD_MESSAGE =
        new MessageType("TOPIC_LOAD_MESSAGE",(byte)20, 0, true, true);

    public final static MessageType DELTA_MESSAGE =
        new MessageType("DELTA_MESSAGE",(byte)21, 1, true, true);

    public final static MessageType SUBSCRIBE_MESSAGE =
        new MessageType("SUBSCRIBE_MESSAGE",(byte)22, 2, true, false);

    public final static MessageType UNSUBSCRIBE_MESSAGE =
        new MessageType("UNSUBSCRIBE_MESSAGE",(byte)23, 3, true, false);

    public final static MessageType PING_SERVER =
        new MessageType("PING_SERVER",(byte)24, 4, true, false);

    public final static MessageType PING_CLIENT =
        new MessageType("PING_CLIENT",(byte)25, 5, true, false);

    /**
     * The only type here with neither headers nor data.
     */
    public final static MessageType ABORT_MESSAGE_NOTIFICATION =
        new MessageType("ABORT_MESSAGE_NOTIFICATION",(byte)28, 6, false, false);

    public final static MessageType FETCH_RESPONSE =
        new MessageType("FETCH_RESPONSE",(byte)34, 7, true, true);

    public final static MessageType TOPIC_STATUS_NOTIFICATION =
        new MessageType("TOPIC_STATUS_NOTIFICATION",(byte)35, 8, true, false);
    
    /**
     * Fixed per constant; only the constructor assigns them.
     */
    private boolean hasHeader;
    private boolean hasData;

    private MessageType(String name,
                        byte byteRepresentation,
                        int ordinal,
                        boolean hasHeader,
                        boolean hasData) {
        super(values, name, ordinal, byteRepresentation);
        this.hasHeader = hasHeader;
        this.hasData = hasData;
    }

    public boolean hasData() {
        return this.hasData;
    }

    public boolean hasHeader() {
        return this.hasHeader;
    }

    public static MessageType valueOf(String name) {
        return (MessageType) get(values, name);
    }

    public static MessageType valueOf(int ordinal) {
        return (MessageType) get(values, ordinal);
    }

    public static MessageType valueOf(byte byteRepresentation) {
        return (MessageType) get(values, byteRepresentation);
    }
}
