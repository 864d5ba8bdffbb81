/*
 * Holds the raw byte codes of the wire protocol: message type codes, encoding codes, delimiter
 * bytes, client type codes and handshake response codes. DiffusionSocketImpl writes them into
 * outgoing messages and compares incoming bytes against them, so each value has to match what the
 * server uses.
 */
package com.dortaria.mobile.internal;

/**
 * Protocol constants used by the API implementations.
 * 
 */
public class DiffusionConstants {
    /**
     * Shares the number 28 with BLACKBERRY_CLIENT_TYPE; the meaning depends on where the byte
     * sits, message type position or handshake client type position.
     */
    public static final byte ABORT_MESSAGE_VALUE = 28;
    
    public static final byte ACK_DELTA_VALUE = 31;
    
    public static final byte ACK_RESPONSE_VALUE = 32;
    
    public static final byte ACK_TOPIC_LOAD_VALUE = 30;
    
    /**
     * Client type codes; the handshake's third byte is whatever getClientType returns.
     */
    public static final byte ANDROID_CLIENT_TYPE = 27;
    
    public static final byte BASE64_ENCODING = 19;
    
    public static final byte BLACKBERRY_CLIENT_TYPE = 28;
    
    public static final byte CLOSE_MESSAGE_VALUE = 29;
    
    public static final byte COMPRESSED_ENCODING = 18;
    
    public static final byte DELTA_VALUE = 21;
    
    public static final byte ENCRYPTED_ENCODING = 17;
    
    public static final byte FETCH_REQUEST_VALUE = 33;
    
    public static final byte FETCH_RESPONSE_VALUE = 34;
    
    public static final byte FIELD_DELIM = 2;
    
    public static final byte J2ME_CLIENT_TYPE = 26;
    
    public static final byte MESSAGE_DELIM = 8;
    
    public static final byte NONE_ENCODING = 0;
    
    public static final byte PING_CLIENT_VALUE = 25;
    
    /**
     * Same code as PING_CLIENT_VALUE, because a client ping is answered with the type it arrived
     * with.
     */
    public static final byte PING_RESPONSE_VALUE = 25;
    
    public static final byte PING_SERVER_VALUE = 24;

    /**
     * Leading byte of the handshake in both directions; readConnectionResponse rejects a response
     * that starts with any other value.
     */
    public static final byte PROTOCOL_BYTE_VALUE = (byte)35;
    
    public static final byte RECORD_DELIM = 1;
    
    public static final byte RESPONSE_ABORT_VALUE = (byte)111;
    
    /**
     * Handshake response codes; both are below 128, so the int from InputStream.read matches them
     * directly in a switch.
     */
    public static final byte RESPONSE_OK_VALUE = (byte)100;
    
    public static final byte SEND_CREDENTIALS_VALUE = 26;
    
    public static final byte SERVER_REJECTED_CREDENTIALS_VALUE = 27;
    
    public static final byte SUBSCRIBE_VALUE = 22;
    
    public static final byte TOPIC_LOAD_VALUE = 20;

    public static final byte TOPIC_STATUS_NOTIFICATION_VALUE = 35;

    public static final byte UNSUBSCRIBE_VALUE = 23;
}
