/*
 * Does the same work as DataTask: it runs the first DataOperation in the background, delivers a
 * non-null DataEvent to the consumer and routes caught exceptions to ExceptionHandler. It has no
 * DataManager, so nothing is notified when the task ends.
 */
package com.fenrodex.task;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;

public class SingleDataTask extends AsyncTask<DataOperation, Exception, DataEvent> {

    private DataConsumer consumer;

    public SingleDataTask(final DataConsumer pConsumer) {
        super();
        this.consumer = pConsumer;
    }

    @Override
    protected final void onPostExecute(final DataEvent event) {
        // A null event, from a caught exception or a null ops array, means the consumer is not
        // called at all.
        if (event != null) {
            consumer.handleEvent(event);
        }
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
