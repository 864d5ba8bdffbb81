package com.dortaria.mobile.internal;

import com.dortaria.mobile.DiffusionClientCredentials;
import com.dortaria.mobile.DiffusionConnectionListener;
import com.dortaria.mobile.TopicMessage;

/**
 * The transport operations required by a client implementation.
 * 
 */
public interface DiffusionTransport {
    public void setConnectionListener(DiffusionConnectionListener listener);

    public void setCredentials(DiffusionClientCredentials creds);

    /**
     * In DiffusionSocketImpl, set the listener and credentials before this call. The handshake
     * reply goes to the listener, and the credentials are written into the request.
     */
    public void connect() throws java.io.IOException;

    public void sendCredentials(DiffusionClientCredentials creds)
        throws java.io.IOException;

    /**
     * If the connection has been established this method will return the
     * connection id, otherwise it will return null.
     * 
     * @return The current connection ID, if the connection has been established,
     *             or null, if the connection has not been established yet.
     */
    public String getClientID();
    
    public void send(String topic, String message) throws java.io.IOException;

    public void sendTopicMessage(TopicMessage topicMessage)
            throws java.io.IOException;

    /**
     * DiffusionSocketImpl throws RuntimeException when the server protocol version is below 3,
     * including before connect.
     */
    public void fetch(String topic) throws java.io.IOException;
    
    public void subscribe(String topic) throws java.io.IOException;

    public void unsubscribe(String topic) throws java.io.IOException;

    public void ping() throws java.io.IOException;

    /**
     * msgID is the ack ID attached to a received message when auto-ack is off.
     */
    public void acknowledge(String msgID) throws java.io.IOException;

    /**
     * Sets whether the client should automatically acknowledge messages where
     * acknowledgement is requested. <code>true</code> if messages should be
     * automatically acknowledged, <code>false</code> if messages should be
     * acknowledged by calling <code>acknowledge(String) </code>  .
     * 
     * @param autoAck
     */
    public void setAutoAck(boolean autoAck);

    /**
     * In DiffusionSocketImpl, failures while closing are swallowed, not thrown.
     */
    public void close();
}
