/*
 * Shows a banner image that rotates through a list loaded by one of two banner managers, picked by
 * the hosting activity, and opens the current banner's link when tapped. loadBannerData either
 * uses a list the manager already holds, or registers this view as a consumer and starts a load.
 * handleEvent receives that list and the timer events, and each timer event of the current
 * rotation advances currentBannerImage. getCurrentUrl also records the chosen banner in object,
 * which onClick reads. setDelay has to be called before loadBannerData, because the delay is
 * converted to milliseconds there.
 */
package com.fenrodex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenrodex.activity.NewsDetailActivity;
import com.fenrodex.activity.ResultDetailActivity;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.VideoNews;
import com.fenrodex.data.BannerManager;
import com.fenrodex.data.DataManager;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.ResultBannerManager;
import com.fenrodex.googleanalytics.AnalitycsManager;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;
import com.fenrodex.task.DataOperation;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class BannerImageView extends ImageView implements DataConsumer, View.OnClickListener {
	
	private List<IRPBOObject> urls;	
	private BannerManager bannerManager;
	private ResultBannerManager resultBannerManager;
	/**
	 * Index into urls of the banner being shown; it wraps back to 0 after the last entry.
	 */
	private int currentBannerImage = 0;
	
	/**
	 * Seconds between banners, multiplied by MS_CONSTANT when a load starts.
	 */
	private int delay;

	public static final int MS_CONSTANT = 1000;
	
	private WebImageView webImage;
	private Context context;
	private VideoNews object ;
	private int currentDelay ;
	/**
	 * Counter bumped on every loadBannerData call; timer results carrying an older value are
	 * ignored by handleEvent.
	 */
	private int rotation;
	
	
	public BannerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.bannerManager = BannerManager.getInstance();
		this.resultBannerManager = ResultBannerManager.getInstance();
		this.context = context;
		
		// Each time a banner bitmap is set, this queues a task that sleeps currentDelay ms and
		// reports event type 24. handleEvent then shows the next banner, so the rotation keeps
		// going as long as images keep arriving. Each load starts a new rotation, and a step of an
		// older one ends there.
		webImage = new WebImageView(this) {
			@Override
			public void setBitmap(Bitmap bitmap) {
				super.setBitmap(bitmap);
				final Integer step = rotation;
				DataOperation taskOperation = new DataOperation() {			
					@Override
					public int getEventType() {
						return DataEvent.TIMER_DATA;
					}
						
					@Override
					public Object launch() throws IOException, JSONException {					
						try{
							// Any exception from the sleep is swallowed, so the step is still
							// returned and the rotation goes on.
							Thread.sleep(BannerImageView.this.currentDelay);
						}catch (Exception e) {
						}
						return step;
					}
				};
				DataManager mainDataManager = DataManager.getInstance();	    	    		
	    		mainDataManager.addPreparedTask(BannerImageView.this, taskOperation);
			}
		};
	}
	
	public void loadBannerData(){
		setOnClickListener(this);
		// E.g. a delay of 5 gives 5000 ms between images.
		currentDelay = delay * MS_CONSTANT;		
		rotation++;
		
		// Result and news detail screens use the result banner list; every other host uses the
		// general one.
		if(context instanceof ResultDetailActivity || context instanceof  NewsDetailActivity){
			
			// A null list means nothing has been loaded yet, so the first banner appears only when
			// handleEvent gets the load event.
			if ( resultBannerManager.getObjectsList() == null ) {
				resultBannerManager.addConsumer( this, DataEvent.GET_RESULT_BANNER_DATA );
				resultBannerManager.loadData();
			} else {
				urls = resultBannerManager.getObjectsList();
				if(urls != null && urls.size() > 0){					
					ImageManager.getInstance().setImage(getCurrentUrl(), webImage);
				}
			}
			
		} else {
			if ( bannerManager.getObjectsList() == null ) {
				bannerManager.addConsumer( this, DataEvent.GET_BANNER_DATA );
				bannerManager.loadData();
			} else {
				urls = bannerManager.getObjectsList();
				if(urls != null && urls.size() > 0){					
					ImageManager.getInstance().setImage(getCurrentUrl(), webImage);
				}
			}
			
		}
	}

	@Override
	public void handleEvent(DataEvent event) {
		
		if(event.getType() == DataEvent.GET_BANNER_DATA){
			// Unregistering here means this view gets no further list events from the manager.
			bannerManager.removeConsumer(this);
			this.urls = bannerManager.getObjectsList();
			if(this.urls != null && this.urls.size() > 0){					
				ImageManager.getInstance().setImage(getCurrentUrl(), webImage);
			}
		} else if(event.getType() == DataEvent.GET_RESULT_BANNER_DATA){
			
			resultBannerManager.removeConsumer(this);
			urls = resultBannerManager.getObjectsList();
			if(urls != null && urls.size() > 0){					
				ImageManager.getInstance().setImage(getCurrentUrl(), webImage);
			}			
		} else if(event.getType() == DataEvent.TIMER_DATA && event.getData().equals(rotation)){
			currentBannerImage++;
			// E.g. with three banners, index 2 advances to 3 and wraps to 0.
			if(currentBannerImage == urls.size())currentBannerImage = 0;
			if(urls != null && urls.size() > 0){					
				ImageManager.getInstance().setImage(getCurrentUrl(), webImage);
			}
		}
	}

	/**
	 * Returns null when there are no banners; otherwise it also stores the chosen banner in
	 * object, so a click follows the image being loaded.
	 */
	private String getCurrentUrl() {
		String s = null;
		if(urls != null && urls.size() > 0){
			this.object = (VideoNews) urls.get(currentBannerImage);
			s = this.object.getImage();			
		}
		
		return s;
	}

	@Override
	public void onClick(View view) {
		// Taps do nothing until a banner has been chosen, or when that banner has no link.
		if ( object != null && object.getLink() != null ) { 
			AnalitycsManager.getInstance().trackClickEvent((Activity) context, "rp_banner_click", "");
			Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse( object.getLink() ));
			context.startActivity(intent1);
		}

	}
	
	public int getDelay() {
		return this.delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	public void disconnect() {
		bannerManager.removeConsumer(this);
		resultBannerManager.removeConsumer(this);
		this.setOnClickListener(null);
		this.setImageBitmap(null);
		this.setImageDrawable(null);
	}

	
}
