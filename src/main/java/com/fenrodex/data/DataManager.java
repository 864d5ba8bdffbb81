/*
 * Process-wide singleton that runs data operations as DataTask instances and keeps the ones
 * started through addTask in a list. Each request method wraps an HTTP call and a parse step in an
 * anonymous DataOperation that reports the caller's event type, then passes it with the consumer
 * to addTask, which starts the task and records it. cancel takes every recorded task off the list
 * and cancels it, and complete lets a finished task remove itself. XML requests take their URL and
 * handler from the consumer, and JSON requests parse the reply into a JSONObject.
 */
package com.fenrodex.data;

import com.fenrodex.http.HttpClient;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataOperation;
import com.fenrodex.task.DataTask;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.RPXMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataManager {

    public static final String TAG = DataManager.class.getName();

    /**
     * Created on the first getInstance call. The static synchronized getter makes concurrent first
     * calls see one instance.
     */
    private static DataManager instance;

    private ArrayList<DataTask> tasks = new ArrayList<DataTask>();

    private DataManager() {
    }

    synchronized public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Singleton");
    }

    /**
     * A null operation is ignored and nothing is recorded. The task receives this manager and the
     * consumer, and it is started before it is added to the list.
     */
    synchronized private void addTask(final DataConsumer consumer, final DataOperation operation) {
        if (operation != null) {
            DataTask task = new DataTask(this, consumer);
            task.execute(operation);
            tasks.add(task);
        }
    }

    synchronized public void cancel() {
        // Runs once per task present on entry and always takes index 0, so the list empties from
        // the front. With three tasks, i counts 3, 2, 1 and each is cancelled with the interrupt
        // flag set.
        for (int i = tasks.size(); i >0; --i) {
            tasks.remove(0).cancel(true);
        }
    }

    synchronized public void complete(DataTask task) {
        // Removal is by equality. A task no longer in the list, for example one already removed by
        // cancel, leaves the list unchanged.
        tasks.remove(task);
    }

    public void getDataFromUrl(final AbstractDataManager consumer, final int eventType) {
        // launch runs later inside the task, not here. It fetches the consumer's URL, parses the
        // XML into the consumer's handler, passes the handler's extra properties back to the
        // consumer and returns the parsed data.
        final DataOperation operation = new DataOperation() {

            @Override
            public Object launch() throws IOException {

                final HttpClient client = HttpClient.getInstance();
                String xmlString = client.get(consumer.getDataURL());

                final RPXMLParser parser = new RPXMLParser();

                final RPXMLHandler handler = consumer.getXMLHandler();
                // The parser fills the handler, and the following lines read the results back from
                // it.
                parser.parceString(xmlString, handler);
                consumer.setAdditionalProperties(handler.getAdditionalProperties());

                return handler.getData();
            }

            @Override
            public int getEventType() {
                return eventType;
            }
        };
        addTask(consumer, operation);
    }

    public void postDataToUrl(final AbstractDataManager consumer, final int eventType,
                              final List<NameValuePair> params) {
        // Posts the form parameters to the consumer's URL and returns the handler's parsed data.
        // Unlike getDataFromUrl, it does not pass additional properties back to the consumer.
        final DataOperation operation = new DataOperation() {

            @Override
            public Object launch() throws IOException {

                final HttpClient client = HttpClient.getInstance();

                String xmlString = client.post(consumer.getDataURL(), params);

                final RPXMLHandler handler = consumer.getXMLHandler();

                final RPXMLParser parser = new RPXMLParser();
                System.out.println(".launch()--" + xmlString);
                parser.parceString(xmlString, handler);
                return handler.getData();
            }

            @Override
            public int getEventType() {
                return eventType;
            }
        };
        addTask(consumer, operation);
    }

    /**
     * Lets callers submit a DataOperation they built themselves, with the same tracking as the
     * built-in requests.
     */
    public void addPreparedTask(DataConsumer consumer, DataOperation operation) {
        addTask(consumer, operation);
    }

    public void getDataFromJSONUrl(final AbstractJSONDataManager consumer, final int eventType,
                                   final JSONObject params) {
        final DataOperation operation = new DataOperation() {

            @Override
            public Object launch() throws IOException, JSONException {
                final HttpClient client = HttpClient.getInstance();

                String urlStr = consumer.getDataURL();
                String retStr;
                // Null params means a GET request, and anything else is sent as a POST with the
                // JSON object. The reply must be JSON object text, or launch throws JSONException.
                if (params == null) {
                    retStr = client.get(urlStr);
                } else {
                    retStr = client.post(urlStr, params);
                }

                return new JSONObject(retStr);
            }

            @Override
            public int getEventType() {
                return eventType;
            }
        };
        addTask(consumer, operation);
    }
}
