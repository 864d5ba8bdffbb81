package com.fenrodex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrodex.R;
import com.fenrodex.adapter.HorseSearchListAdapter;
import com.fenrodex.bo.HorseSearchRecord;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.data.HorseDetailDataManager;
import com.fenrodex.data.HorseSearchDataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Horse search: the title bar holds the search box, the list the horses found (event 20). The
 * manager is a shared singleton, so the last search and its results are shown again on return. A
 * tapped horse opens HorseDetailActivity in search mode.
 */
public class HorseSearchListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	HorseSearchDataManager manager = HorseSearchDataManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader();
	}

	@Override
	public void handleEvent(DataEvent event) {
		super.handleEvent(event);
		if (event.getType() == DataEvent.GET_HORSE_SEARCH_LIST_DATA) {
			hideLoadingView();
			initViews();
		}
	}

	/**
	 * The custom title must be requested before the first setContentView and set after it.
	 */
	protected void initHeader() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.result_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.horse_search_header);

		final EditText searchText = (EditText) findViewById(R.id.searchText);
		searchText.setText(manager.getSearchString());

		Button searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box sends no request.
				if (searchText.getText().toString().trim().length() == 0) {
					return;
				}
				AnalitycsManager.getInstance().trackClickEvent(HorseSearchListActivity.this, "search", "");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

				showLoadingView();
				manager.setSearchString(searchText.getText().toString().trim());
				load();
			}
		});

		// Results of an earlier search are still held by the manager.
		if (manager.getObjectsList() != null) {
			initViews();
		}
	}

	/**
	 * Fills the list from the manager. A search that found nothing shows one disabled row with
	 * the noResultsFound text, which the adapter recognises by its style name.
	 */
	public void initViews() {
		List<IRPBOObject> horses = manager.getObjectsList();
		if (horses == null || horses.isEmpty()) {
			horses = new ArrayList<IRPBOObject>(1);
			HorseSearchRecord record = new HorseSearchRecord();
			record.setStyleName(getString(R.string.noResultsFound));
			horses.add(record);
		}

		ListView listView = (ListView) findViewById(R.id.resultListView);
		listView.setAdapter(new HorseSearchListAdapter(this, R.id.resultListView, horses));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HorseSearchRecord record = (HorseSearchRecord) parent.getItemAtPosition(position);
		AnalitycsManager.getInstance().trackClickEvent(this, "show_horse_detail", "");

		// The detail screen reads the horse id and search mode from its manager.
		HorseDetailDataManager horseManager = HorseDetailDataManager.getInstance();
		horseManager.setCurrentHorseId(record.getId());
		horseManager.setFromSearch(true);
		startActivity(new Intent(this, HorseDetailActivity.class));
	}

	private void showLoadingView() {
		findViewById(R.id.searchButton).setEnabled(false);
		setContentView(R.layout.loading_screen);
		ImageView loading = (ImageView) findViewById(R.id.loading_image);
		loading.setVisibility(View.VISIBLE);
		ImageManager.showLoading(loading);
	}

	/**
	 * Swaps the spinner back for the list layout; the list is empty until initViews fills it.
	 */
	private void hideLoadingView() {
		if (contentView == R.layout.loading_screen) {
			ImageView loading = (ImageView) findViewById(R.id.loading_image);
			ImageManager.hideLoading(loading);
			loading.setVisibility(View.INVISIBLE);
			setContentView(R.layout.result_list);
		}
		findViewById(R.id.searchButton).setEnabled(true);
	}

	private void load() {
		manager.removeConsumer(this);
		manager.invalidateDataObjects();
		manager.addConsumer(this, DataEvent.GET_HORSE_SEARCH_LIST_DATA);
		manager.loadData();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// A search cancelled by onPause is started again.
		if (contentView == R.layout.loading_screen) {
			load();
		}
	}

	@Override
	public void invalidate() {
		manager.removeConsumer(this);
		super.invalidate();
	}

	@Override
	public void hideLoading() {
		super.hideLoading();
		hideLoadingView();
	}

	@Override
	public void loseConnection() {
		super.loseConnection();
		hideLoadingView();
	}

}
