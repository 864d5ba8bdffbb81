/*
 * Receives only messages whose topic equals getTopic exactly, as dispatched by
 * DiffusionClientImpl.
 */
package com.dortaria.mobile;

public interface TopicListener {
    public String getTopic();

    public void onMessage(Message aMessage);

}
