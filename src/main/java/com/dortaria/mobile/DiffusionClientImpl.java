/*
 * Holds connection settings and listeners, and routes traffic between a transport supplied by a
 * subclass and the application's callbacks. Sending, fetching, subscribing and pinging all
 * delegate to getTransport(). On IOException these calls close the transport instead of throwing.
 * Incoming messages pass through onMessage, which resolves topic aliases through a shared alias
 * map, then notifies the connection listener, then each topic listener whose topic matches
 * exactly. Connection callbacks set isConnected before forwarding, and close resets the topic
 * listener list and the alias map.
 */
package com.dortaria.mobile;

import com.dortaria.mobile.internal.DiffusionTransport;
import com.dortaria.mobile.internal.MessageImpl;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class DiffusionClientImpl
        implements DiffusionConnectionListener, DiffusionTopicStatusListener {
    
    private DiffusionClientCredentials theCredentials = null;
    private boolean isConnected = false;
    private String theConnectionURL = null;
    private boolean isAutoAck = true;
    private DiffusionConnectionListener theConnectionListener;
    
    private String theHost;
    private int thePort;
    /**
     * Default of 2000 is handed by DiffusionSocket to Socket.connect, which treats it as
     * milliseconds.
     */
    private int theConnectTimeout = 2000;
    private DiffusionTopicStatusListener theTopicStatusListener;

    public void setHost(String aHost) {
        theHost = aHost;
    }

    public String getHost() {
        return theHost;
    }

    public void setPort(int aPort) {
        thePort = aPort;
    }

    public int getPort() {
        return thePort;
    }
    
    public void setConnectionURL(String ConnectionURL) {
            theConnectionURL = ConnectionURL;
    }

    public String getConnectionURL() {
            return theConnectionURL;
    }
    /**
     * Topic selection read through getTopics by the DiffusionSocket constructor and passed to its
     * superclass.
     */
    private String theConnectionTopics;

    public void setTopic(String aTopicSelection) {
        theConnectionTopics = aTopicSelection;
    }

    public String getTopics() {
        return theConnectionTopics;
    }

    public void setCredentials(DiffusionClientCredentials aCredentials) {
        theCredentials = aCredentials;
    }

    public DiffusionClientCredentials getCredentials() {
        return theCredentials;
    }

    public int getConnectTimeout() {
        return theConnectTimeout;
    }

    public void setConnectTimeout(int aTimeout) {
        theConnectTimeout = aTimeout;
    }

    public DiffusionTopicStatusListener getTopicStatusListener() {
        return theTopicStatusListener;
    }

    public void setTopicStatusListener(DiffusionTopicStatusListener aListener) {
        theTopicStatusListener = aListener;
    }

    // Updated by the connection callbacks below
    public boolean isConnected() {
        return isConnected;
    }

    public abstract void connect();

    public void close() {
        // Notifies the connection listener directly, so listeners may see disconnected here as
        // well as from the transport callback.
        getTransport().close();
        if (theConnectionListener != null) {
            theConnectionListener.disconnected();
        }
        
        // Fresh collections drop every topic listener and every learned alias, so aliases from an
        // earlier session no longer resolve.
        theTopicListeners = new Vector(0);
        theAliasMap = new Hashtable();
    }

    public String getClientID() {
        return getTransport().getClientID();
    }

    public void ping() {
        // A failed ping is not rethrown; the transport is closed instead, as in the send and
        // subscription methods below.
        try {
            getTransport().ping();
        } catch (IOException e) {
            getTransport().close();
        }
    }
    /**
     * Listeners are kept in insertion order; duplicates stay, each copy is notified, and
     * removeTopicListener drops only the first match.
     */
    private Vector theTopicListeners = new Vector(2);

    public void addTopicListener(TopicListener aListener) {
        theTopicListeners.addElement(aListener);
    }

    public void removeTopicListener(TopicListener aListener) {
        theTopicListeners.removeElement(aListener);
    }

    public void send(String aTopic, String aMessage) {
        try {
            getTransport().send(aTopic, aMessage);
        } catch (IOException e) {
            getTransport().close();
        }
    }

    public void sendTopicMessage(TopicMessage aTopicMessage) {
        try {
            getTransport().sendTopicMessage(aTopicMessage);
        } catch (IOException e) {
            getTransport().close();
        }
    }

    public void fetch(String aTopicLoadParams) {
        try {
            getTransport().fetch(aTopicLoadParams);
        } catch (IOException e) {
            getTransport().close();
        }
    }

    public void subscribe(String aTopicSelection) {
        try {
            getTransport().subscribe(aTopicSelection);
        } catch (IOException e) {
            getTransport().close();
        }
    }

    public void unsubscribe(String aTopicSelection) {
        try {
            getTransport().unsubscribe(aTopicSelection);
        } catch (IOException e) {
            getTransport().close();
        }
    }

    public abstract DiffusionTransport getTransport();

    public void setConnectionListener(
            DiffusionConnectionListener aConnectionListener) {
        theConnectionListener = aConnectionListener;
    }

    public DiffusionConnectionListener getConnectionListener() {
        return theConnectionListener;
    }

    // Maps topic aliases to the actual topic names
    private Hashtable theAliasMap = new Hashtable();

    public void onMessage(Message aMessage) {
        // A '!' marks an aliased topic. On an initial load the topic reads name!alias: "prices!3"
        // maps alias "3" to "prices", and the message topic becomes "prices". Later messages such
        // as "!3" drop their first character and look the name up in the map.
        int lBangIndex = aMessage.getTopic().indexOf('!');
        if (lBangIndex != -1) {
            // Aliased messages must be MessageImpl instances, because setTopic and
            // isInitialTopicLoad are reached through that type.
            MessageImpl lMessageImpl = (MessageImpl) aMessage;
            String lAliasMessageTopic = aMessage.getTopic();
            if (lMessageImpl.isInitialTopicLoad()) {
                String lActualNameAlias = lAliasMessageTopic.substring(0,
                        lBangIndex);
                String lAliasToReplace = lAliasMessageTopic.substring(lBangIndex
                        + 1);
                theAliasMap.put(lAliasToReplace, lActualNameAlias);
                lMessageImpl.setTopic(lActualNameAlias);
            } else {
                String lAlias = lAliasMessageTopic.substring(1);
                // An alias not yet in the map yields null, so the message topic becomes null and
                // no topic listener below matches it.
                String lActualTopicName = (String) theAliasMap.get(lAlias);
                lMessageImpl.setTopic(lActualTopicName);
            }
        }
        // The connection listener receives every message, including ones no topic listener
        // matches.
        if (theConnectionListener != null) {
            theConnectionListener.onMessage(aMessage);
        }
        for (int i = 0; i < theTopicListeners.size(); i++) {
            TopicListener lTopicListener = (TopicListener) theTopicListeners.elementAt(i);
            if (lTopicListener.getTopic().equals(aMessage.getTopic())) {
                // Any Throwable from one topic listener is swallowed so that later listeners still
                // receive the message.
                try {
                    lTopicListener.onMessage(aMessage);
                } catch (Throwable e) {
                }
            }
        }
    }

    /*
     * DiffusionConnectionListener
     */
    public void connected() {
        // theConnectionListener must be set before these callbacks fire, because unlike close and
        // onMessage they do not check for null.
        isConnected = true;
        theConnectionListener.connected();
    }

    public void disconnected() {
        isConnected = false;
        theConnectionListener.disconnected();
    }

   public void errorConnecting(Exception e) {
        isConnected = false;
        theConnectionListener.errorConnecting(e);
    }

    public void connectionAborted() {
        isConnected = false;
        theConnectionListener.connectionAborted();
    }

    public void onPingMessage(PingMessage aPingMessage) {
        theConnectionListener.onPingMessage(aPingMessage);
    }

    public void onServerRejectedCredentials() {
        theConnectionListener.onServerRejectedCredentials();
    }

    public void onMessageNotAcknowledged(TopicMessage aTopicMessage) {
        theConnectionListener.onMessageNotAcknowledged(aTopicMessage);
    }

    public boolean isAutoAck() {
        return isAutoAck;
    }

    public void setAutoAck(boolean aFlag) {
        // With no transport yet, the flag is stored here and connect passes it on.
        if(getTransport() != null) {
            getTransport().setAutoAck(aFlag);
        }
        isAutoAck = aFlag;
    }

    /**
     * Splits a String into the pieces between occurrences of a delimiter String.
     *
     * @param input   - String to be split. May be "".
     * @param sSpacer - Substring to split up on. Must not be null.
     * @return String array with substrings. Never null.
     */
    static String[] split(String input, String sSpacer) {
        Vector vtWords = new Vector();
        int intPosCurrent;
        int intPosStart = 0;
        // Example: split("a!b!", "!") gives {"a", "b", ""}. An input without the delimiter, or "",
        // gives a one-element array holding the whole input.
        while (-1 != (intPosCurrent = input.indexOf(sSpacer, intPosStart))) {
            vtWords.addElement(input.substring(intPosStart, intPosCurrent));
            // addElement handles increasing size.
            intPosStart = intPosCurrent + sSpacer.length();

        }
        vtWords.addElement(input.substring(intPosStart));// grab last chunk.
        String sWords[] = new String[vtWords.size()];  // allocate right size.
        vtWords.copyInto(sWords);
        return sWords;
        
     }

    public void topicDeleted(String topic) {
        String splitted[] = split(topic, "!");
        
        // "prices!3" removes alias "3" and reports "prices", and any pieces after the second are
        // ignored. A topic without '!' is reported unchanged.
        if ( splitted.length > 1 ) {
            String lActualTopicName = splitted[0];
            String lAlias = splitted[1];
            
            theAliasMap.remove(lAlias);
            
            if ( theTopicStatusListener != null )
                theTopicStatusListener.topicDeleted(lActualTopicName);
        }
        else if ( theTopicStatusListener != null )
            theTopicStatusListener.topicDeleted(topic);
        

    }
}
