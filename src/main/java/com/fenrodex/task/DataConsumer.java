package com.fenrodex.task;

/**
 * This interface declares capabilities that must be implemented by objects
 * intended to consume 'DataEvent' notifications.
 */
public interface DataConsumer {

    /**
     * Invalidate this consumer such that it is no longer a valid receiver
     * of data event messages.
     */
    public void invalidate();

    /**
     * Receive and handle a data message.
     *
     * @param event The data event message to be handled.
     */
    public void handleEvent(final DataEvent event);

}
