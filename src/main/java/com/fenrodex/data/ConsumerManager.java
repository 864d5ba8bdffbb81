/*
 * Keeps a registry that maps integer event types to lists of DataConsumer and sends each DataEvent
 * it receives to the consumers registered for that event's type. handleEvent passes through
 * dispatch to continueDispatch, which copies the matching list before calling each consumer. Each
 * removal method except removeUIConsumer, and invalidate, first calls
 * DataManager.getInstance().cancel(), so the singleton's tracked tasks are cancelled before
 * consumers leave. The registry is read and changed only inside methods synchronized on this
 * instance.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConsumerManager implements DataConsumer {
    /**
     * Keyed by event type. Lists are created lazily by addConsumer and only invalidate removes map
     * entries, so a list emptied by removal stays in the map.
     */
    private HashMap<Integer, List<DataConsumer>> consumers = new HashMap<Integer, List<DataConsumer>>();

    /**
     * Protected, so instances come only from subclasses or from this package.
     */
    protected ConsumerManager() {
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // Cloning always fails, so no second object can share this registry.
        throw new CloneNotSupportedException("Singleton");
    }

    @Override
    public void handleEvent(DataEvent event) {
        dispatch(event);
    }

    @Override
    synchronized public void invalidate() {
        // Tracked tasks are cancelled before the registry is emptied, so tasks started for the old
        // consumers are stopped as well.
        DataManager.getInstance().cancel();
        consumers.clear();
    }

    public void cancel() {
        DataManager.getInstance().cancel();
    }

    /**
     * Scans every event type and drops the listener wherever it appears. One remove per list is
     * enough because addConsumer never stores the same consumer twice under one type.
     */
    final synchronized public void removeConsumer(DataConsumer listener) {
        DataManager.getInstance().cancel();
        Iterator<Integer> iter = consumers.keySet().iterator();
        while (iter.hasNext()) {
            List<DataConsumer> listeners = consumers.get(iter.next());
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    final synchronized public void removeConsumer(DataConsumer listener, int eventType) {
        DataManager.getInstance().cancel();
        // A type that was never registered gives null, and that case is skipped.
        List<DataConsumer> listeners = consumers.get(eventType);
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Same removal across all types as removeConsumer(listener), but running tasks are not
     * cancelled.
     */
    final synchronized public void removeUIConsumer(DataConsumer listener) {
        Iterator<Integer> iter = consumers.keySet().iterator();
        while (iter.hasNext()) {
            List<DataConsumer> listeners = consumers.get(iter.next());
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    final synchronized public void addConsumer(DataConsumer listener, int eventType) {
        List<DataConsumer> listeners = null;

        if (consumers.containsKey(eventType)) {
            listeners = consumers.get(eventType);
        } else {
            listeners = new ArrayList<DataConsumer>();
            consumers.put(eventType, listeners);
        }

        // Registering a consumer again for the same type is ignored. The same consumer may still
        // sit under several types.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    final synchronized protected void dispatch(DataEvent event) {
        continueDispatch(event);
    }

    /**
     * For example, an event of type 3 reaches every consumer registered under 3, and an event of a
     * type with no entry does nothing. The monitor is reentrant, so a consumer on the same thread
     * can call removeConsumer from handleEvent, and the copied list keeps this loop unaffected.
     */
    synchronized public void continueDispatch(DataEvent event) {
        // iterate over a copy so consumers may unregister while handling the event
        List<DataConsumer> listeners = new ArrayList<DataConsumer>();
        int type = event.getType();
        if (consumers.containsKey(type)) {
            listeners.addAll(consumers.get(type));
            Iterator<DataConsumer> iter = listeners.iterator();
            while (iter.hasNext()) {
                DataConsumer consumer = iter.next();
                consumer.handleEvent(event);
            }
        }
    }

}
