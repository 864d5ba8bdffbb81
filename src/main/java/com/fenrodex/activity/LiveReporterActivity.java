package com.fenrodex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.adapter.LiveReportsListAdapter;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.ReporterHelper;
import com.fenrodex.data.CardListDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.LiveReporterDataManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Live reports of one meeting (event 28). CardListActivity selects the meeting and sets its course
 * id on LiveReporterDataManager before starting this screen; the list is headed by the meeting's
 * reporter.
 */
public class LiveReporterActivity extends BaseActivity {

	LiveReporterDataManager manager = LiveReporterDataManager.getInstance();
	CardListDataManager cardListManager = CardListDataManager.getInstance();

	// the course whose reports are on screen, null until the first list is shown
	private String shownReporterId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title is requested before the loading screen is set and installed after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		showLoadingView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.live_reports_header);
		initHeader();
	}

	@Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
		if (event.getType() == DataEvent.GET_LIVE_REPORTS_DATA) {
			if (contentView == R.layout.loading_screen) {
				ImageView loading = (ImageView) findViewById(R.id.loading_image);
				ImageManager.hideLoading(loading);
				loading.setVisibility(View.INVISIBLE);
				setContentView(R.layout.live_reports_list);
			}
			((Button) findViewById(R.id.refreshButton)).setEnabled(true);
			initViews();
		}
	}

	protected void initHeader() {
		TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
		titleLabel.setText(getString(R.string.liveReporter));

		final Button refreshButton = (Button) findViewById(R.id.refreshButton);
		// Stays disabled until a load ends.
		refreshButton.setEnabled(false);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalitycsManager.getInstance().trackClickEvent(LiveReporterActivity.this, "refresh", "");
				refreshButton.setEnabled(false);
				showLoadingView();
				load();
			}
		});
	}

	/**
	 * The list header names the reporter and the meeting; the rows are the reports.
	 */
	public void initViews() {
		List<IRPBOObject> reports = manager.getObjectsList();
		if (reports == null) {
			reports = new ArrayList<IRPBOObject>();
		}

		ListView listView = (ListView) findViewById(R.id.liveReportsList);
		View header = getLayoutInflater().inflate(R.layout.live_reports_list_header, null);
		// CardListActivity only opens this screen from a meeting's reporter row, so the selected
		// meeting has a reporter at index 0.
		ReporterHelper reporter = cardListManager.getSelectedReporter();
		TextView nameLabel = (TextView) header.findViewById(R.id.nameLiveReporter);
		nameLabel.setText(reporter.getByLine());
		TextView fromLabel = (TextView) header.findViewById(R.id.fromLiveReporter);
		fromLabel.setText(String.format("%s %s", getString(R.string.from), cardListManager.getSelectedMeeting().getName()));
		listView.addHeaderView(header, null, false);

		listView.setAdapter(new LiveReportsListAdapter(this, R.id.liveReportsList, reports));
		shownReporterId = manager.getLiveReporterId();
	}

	private void load() {
		manager.removeConsumer(this);
		manager.invalidateDataObjects();
		manager.addConsumer(this, DataEvent.GET_LIVE_REPORTS_DATA);
		manager.loadData();
	}

	private void showLoadingView() {
		setContentView(R.layout.loading_screen);
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		loading.setVisibility(View.VISIBLE);
		ImageManager.showLoading(loading);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// Loads when a load was cut off by onPause, or when the screen is brought back to the
		// front for another meeting's reporter.
		if (contentView == R.layout.loading_screen) {
			load();
		} else if (!manager.getLiveReporterId().equals(shownReporterId)) {
			((Button) findViewById(R.id.refreshButton)).setEnabled(false);
			showLoadingView();
			load();
		}
	}

	@Override
	public void invalidate() {
		manager.removeConsumer(this);
		super.invalidate();
	}

	/**
	 * Stops the spinner and re-enables Refresh, so a failed load can be retried.
	 */
	@Override
	public void hideLoading() {
		super.hideLoading();
		stopLoading();
	}

	@Override
	public void loseConnection() {
		super.loseConnection();
		stopLoading();
	}

	private void stopLoading() {
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
		}
		((Button) findViewById(R.id.refreshButton)).setEnabled(true);
	}

}
