/*
 * Runs one DataOperation off the main thread and hands its result, wrapped in a DataEvent, to a
 * consumer on the main thread, then reports itself to the DataManager. JSON and I/O failures and
 * IllegalStateException go through publishProgress to ExceptionHandler instead of producing an
 * event.
 */
package com.fenrodex.task;

import android.os.AsyncTask;

import com.fenrodex.data.DataManager;

import java.io.IOException;

import org.json.JSONException;

public class DataTask extends AsyncTask<DataOperation, Exception, DataEvent> {

    private DataConsumer consumer;
    private DataManager manager;

    public DataTask(final DataManager pManager, final DataConsumer pConsumer) {
        super();
        this.consumer = pConsumer;
        this.manager = pManager;
    }

    @Override
    protected final void onPostExecute(final DataEvent event) {
        if (event != null) {
            consumer.handleEvent(event);
        }
        // Called whether or not an event was produced, so the manager hears of failed runs too.
        manager.complete(this);
    }

    @Override
    protected final void onProgressUpdate(final Exception... exceptions) {
        super.onProgressUpdate(exceptions);
        ExceptionHandler.getInstance().handle(isCancelled(), true, exceptions);
    }

    @Override
    protected final DataEvent doInBackground(final DataOperation... ops) {
        DataEvent event = null;
        if (ops != null) {
            try {
                // Only the first operation is launched; any further arguments are ignored.
                event = new DataEvent(ops[0].launch(), ops[0].getEventType());
            }
            catch(JSONException e) {
                publishProgress(e);
            }
            catch (IOException e) {
                publishProgress(e);
            } catch (IllegalStateException e) {
                publishProgress(e);
            }
        }
        return event;
    }

}
