package com.dortaria.mobile;

/**
 * A simple implementation of the connection listener so that subclasses can implement selected methods of the
 * DiffusionConnectionListener interface
 */
public abstract class SimpleConnectionListener implements DiffusionConnectionListener {
    /**
     * Every callback does nothing, so events are dropped unless a subclass overrides the matching
     * method.
     */
    public void onMessageNotAcknowledged(TopicMessage aMessage) {
    }
    public void connected() {
    }
    public void connectionAborted() {
    }
    public void disconnected() {
    }
    public void errorConnecting(Exception e) {
    }
    /**
     * Override this to receive data; by default every message is discarded.
     */
    public void onMessage(Message aMessage) {
    }
    public void onPingMessage(PingMessage aPingMessage) {
    }
    public void onServerRejectedCredentials() {
    }
}
