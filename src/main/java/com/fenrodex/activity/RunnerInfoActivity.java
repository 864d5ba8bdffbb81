/*
 * Lets the user choose which runner details to include. The included ones sit in the drag-and-drop
 * view under a top header, and the rest sit in a list below, each with an include icon. Tapping
 * that icon moves the cell and its separator out of the list into the drag view. addToScrollView
 * puts a view back into the list with the same icon and its move handle hidden. CardDataManager
 * supplies the included items and their labels, and its preferences are saved on each pause.
 */
package com.fenrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.view.RPDragAndDropView;

public class RunnerInfoActivity extends Activity {
	
	/**
	 * Upper area holding the top view followed by the included cells.
	 */
	private RPDragAndDropView drugView;

	CardDataManager manager = CardDataManager.getInstance();
	
    @Override
    public void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.runner_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.runner_info_header);

        drugView = (RPDragAndDropView) findViewById(R.id. dragAndDrop);

        initViews();
    }
    
    /**
     * Inflates one cell showing the given label, with full-width, wrap-content layout params.
     */
    private View initCell(String title){
	    View cellView = View.inflate(this, R.layout.runner_info_cell, null);
	    cellView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    TextView textView = (TextView)cellView.findViewById(R.id.textLabel);
	    textView.setText(title);
	    	
	    return cellView; 
	}

    public void initViews(){
    	
    	View topView = View.inflate(this, R.layout.runner_info_top_view, null);
    	topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	drugView.addView(topView);
    	    	
    	// Included items keep the order getIncludesItems returns; their labels come from
    	// getMapInfoString.
    	for (CardDataManager.RunnerInfo e : manager.getIncludesItems()) {
    		View cellView = initCell(manager.getMapInfoString().get(e));
    		drugView.addView(cellView);
    	}
	    	
	    final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
	    	
	    // items not included yet go to the list below, each with an include button
	    CardDataManager.RunnerInfo[] runnerLabels = CardDataManager.RunnerInfo.values();
    	// Only enum values missing from the included list get a cell here, so each value appears
    	// in just one of the two areas.
    	for (final CardDataManager.RunnerInfo label: runnerLabels) {
	    	if (!manager.getIncludesItems().contains(label)) {
	    		final View cellView = initCell(manager.getMapInfoString().get(label));
	    		final View separator = View.inflate(this, R.layout.separator, null);
	    		// A one-pixel line under each cell, removed together with the cell when it is
	    		// included.
	    		separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
	    		
		    	ImageView img = (ImageView)cellView.findViewById(R.id.imageView);
		    	img.setImageResource(R.drawable.runner_info_include);
		    	
		    	img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The cell has to leave the list before it is added to the drag view,
						// because an Android view can have only one parent.
						layout.removeView(cellView);
						layout.removeView(separator);
						drugView.addView(cellView);
					}
				});
		    	layout.addView(cellView); 
		    	layout.addView(separator);
	    	}
	    }
    }
    
    public void addToScrollView(final View v) {
    	final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);    	
    	
    	v.setBackgroundResource(R.color.transparent);
    	
    	final View separator = View.inflate(this, R.layout.separator, null);
		separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
    	ImageView img = (ImageView) v.findViewById(R.id.imageView);
    	img.setImageResource(R.drawable.runner_info_include);
    	
    	img.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
				layout.removeView(v);
				layout.removeView(separator);
				drugView.addView(v);
			}
		});
    	
    	// The move handle is hidden while the cell sits in the list.
    	img = (ImageView) v.findViewById(R.id.moveImg);
    	img.setVisibility(View.GONE);
    	
   	 	layout.addView(v);
   	 	layout.addView(separator);
   	 	
    }
    
    @Override
    protected void onPause() {
    	
    	// Saved on every pause, before super.onPause().
    	manager.savePrefereces();
        super.onPause();
    }
    
    
    @Override
    public boolean onSearchRequested() {
    	// Opens the horse search screen instead of the system search UI; returning false reports
    	// that no system search was started.
    	Intent intent = new Intent(this, HorseSearchListActivity.class);
    	startActivity(intent);
        return false;
    }

}
