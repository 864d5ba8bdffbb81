package com.dortaria.mobile;

/**
 * DiffusionClientImpl forwards each event here. onMessage gets messages whose alias names are
 * already resolved.
 */
public interface DiffusionConnectionListener {
    
    /**
     * Called when server has accepted connection and credentials
     */
    public void connected();
    
    /**
     * The client is marked not connected before this is called.
     */
    public void errorConnecting(Exception e);
    
    /**
     * Called when transport stream is interrupted either for reconnect or disconnect
     */
    public void connectionAborted();
    
    public void disconnected();
    
    public void onMessageNotAcknowledged(TopicMessage aMessage);
    
    public void onMessage(Message aMessage);
    
    public void onServerRejectedCredentials();
    
    public void onPingMessage(PingMessage aPingMessage);
}
