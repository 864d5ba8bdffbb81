package com.dortaria.mobile;

/**
 * Told about topic status messages from the server. Only deletion is reported.
 */
public interface DiffusionTopicStatusListener {

    /**
     * Called with the name of a topic the server has removed.
     */
    public void topicDeleted(String topic);
}
