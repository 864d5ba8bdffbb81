/*
 * Lazily created singleton for live reports. Its URL combines the date selected in
 * CardListDataManager with the current reporter id, the reply is parsed by LiveReportsXMLHandler,
 * and it is reported as GET_LIVE_REPORTS_DATA.
 */
package com.fenrodex.data;

import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.LiveReportsXMLHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LiveReporterDataManager extends AbstractDataManager {


    private static LiveReporterDataManager instance;
    private String liveReporterId;

    public static LiveReporterDataManager getInstance() {
        if (instance == null) {
            instance = new LiveReporterDataManager();
        }
        return instance;
    }

    private LiveReporterDataManager() {
        super();
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new LiveReportsXMLHandler();

    }

    @Override
    public int getEventType() {
        return DataEvent.GET_LIVE_REPORTS_DATA;
    }

    @Override
    public String getDataURL() {
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // The first "%@" receives the selected date as year-month-day, and replace then puts the
        // reporter id into every remaining marker. Both the selected date and liveReporterId must
        // be set before this is called.
        return configurationManager.getLiveReporterUrl()
                .replaceFirst("%@", format1.format(CardListDataManager.getInstance().getSelectedDate()))
                .replace("%@", liveReporterId);
    }

    public String getLiveReporterId() {
        return liveReporterId;
    }

    public void setLiveReporterId(String liveReporterId) {
        this.liveReporterId = liveReporterId;
    }

}
