/*
 * Runs three connection checks and shows a spinner, then a tick or a red cross, for each. The XML
 * news check and the Diffusion check start together from initViews; the betting username check
 * starts only after the news event reaches handleEvent. The Diffusion result comes through the
 * DiffusionConnectionListener callbacks: a connect sends a ping, and the ping reply marks success
 * and closes the client. hideLoading and loseConnection mark the unfinished checks as failed.
 */
package com.fenrodex.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.XMLConnectionDataManager;
import com.fenrodex.data.betting.BettingDataManager;
import com.fenrodex.task.DataEvent;
import com.dortaria.android.diffusion.DiffusionClient;
import com.dortaria.mobile.DiffusionClientCredentials;
import com.dortaria.mobile.DiffusionConnectionListener;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PingMessage;
import com.dortaria.mobile.TopicMessage;

import org.json.JSONObject;

public class SelfTestActivity extends BaseActivity implements DiffusionConnectionListener {

	/**
	 * Created by the first Diffusion check and set back to null in disconnected().
	 */
	private DiffusionClient client;

	XMLConnectionDataManager newsDataManager = XMLConnectionDataManager.getInstance();
	BettingDataManager bettingManager = BettingDataManager.getInstance();
	
    @Override
    protected void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	initHeader();
    }

	protected void initHeader() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The feature request above must precede setContentView.
        setContentView(R.layout.self_test);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.simple_header);

        TextView titleLabel = (TextView)findViewById(R.id.titleLabel);
        titleLabel.setText(getString(R.string.selfTest));

        initViews();
	}
    
	@Override
	public void handleEvent (DataEvent event) {
		super.handleEvent(event);
		// News check: passes when the manager's list has items, and the betting check follows
		// either way.
		if(event.getType() == DataEvent.GET_TOP_STORIES_NEWS) {
			newsDataManager.removeConsumer(this);
			ImageView imageView = (ImageView)findViewById(R.id.imageXMLTest);
			imageView.setAnimation(null);
			if(newsDataManager.getObjectsList() != null && !newsDataManager.getObjectsList().isEmpty()) {
				imageView.setImageResource(R.drawable.ok);
			} else {
				imageView.setImageResource(R.drawable.red_cross);
			}
			checkConnectWH();
		} else if (event.getType() == DataEvent.VALIDATE_USERNAME) {
			// Betting check: any non-empty JSON object counts as a pass; null or empty fails.
			JSONObject data = (JSONObject)event.getData();
			ImageView imageView = (ImageView)findViewById(R.id.imageWHTest);
			imageView.setAnimation(null);
			if(data != null && data.length() > 0) {
				imageView.setImageResource(R.drawable.ok);
			} else {
				imageView.setImageResource(R.drawable.red_cross);
			}
		}
	}
	
    private void initViews(){
    	ImageView imageView = (ImageView)findViewById(R.id.imageXMLTest);
		showLoading(imageView);
		imageView = (ImageView)findViewById(R.id.imageDiffTest);
		showLoading(imageView);
		imageView = (ImageView)findViewById(R.id.imageWHTest);
		showLoading(imageView);
		
		// Both start at once; checkConnectWH waits for the news event.
		checkConnectXML();
		checkConnectDiff();
	}

	private void checkConnectXML(){
    	newsDataManager.addConsumer(this, DataEvent.GET_TOP_STORIES_NEWS);
    	newsDataManager.loadData();
	}
	
	private void checkConnectWH(){
	   	// Uses a fixed user name; the answer is handled in handleEvent as VALIDATE_USERNAME.
	   	bettingManager.doValidateUserName("sample_user", this);
	}
	
	private void checkConnectDiff(){
		
		// Skipped while a client exists, so a second call doesn't open another connection.
		if (client == null) {
	        client = new DiffusionClient();

	        client.setConnectTimeout(4000);
	        // Host and port come from ConfigurationManager, this activity is the listener, and
	        // only the INFO topic is requested.
	        client.setHost(ConfigurationManager.getInstance().getDiffusionHostName());
	        client.setPort(ConfigurationManager.getInstance().getDiffusionPort());
	        client.setConnectionListener(this);

	        DiffusionClientCredentials credentials = new DiffusionClientCredentials("anonomous","anonomous") ;
	        client.setCredentials(credentials);

	        client.setTopic("INFO");
	        client.connect();
		}
	}
	
	public static void showLoading(ImageView imageView) {
		
		// Keeps the background and scale type in the tagBackground and tagScaleType tags before
		// swapping in the progress image and starting the rotate animation.
		Drawable drawable = imageView.getBackground();
		if (drawable != null) {
			imageView.setBackgroundDrawable(null);
		}
		
		imageView.setTag(R.id.tagBackground, drawable);
		imageView.setTag(R.id.tagScaleType, imageView.getScaleType());
		
		imageView.setImageResource(R.drawable.progress);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		
		Animation anim = AnimationUtils.loadAnimation(ContextHolder.getInstance().getContext(), R.anim.rotate);
        imageView.startAnimation(anim);
	}

	@Override
	public void connected() {
		// The callback can arrive without a live connection; the check then fails at once instead
		// of pinging.
		if(client.isConnected()) {
			client.ping();
		} else {
			ImageView imageView = (ImageView)findViewById(R.id.imageDiffTest);
			imageView.setAnimation(null);
			imageView.setImageResource(R.drawable.red_cross);
		}
	}

	@Override
	public void connectionAborted() {
		ImageView imageView = (ImageView)findViewById(R.id.imageDiffTest);
		imageView.setAnimation(null);
		imageView.setImageResource(R.drawable.red_cross);
	}

	@Override
	public void disconnected() {
		// Lets a later checkConnectDiff build a new client.
		client = null;
	}

	@Override
	public void errorConnecting(Exception e) {
		ImageView imageView = (ImageView)findViewById(R.id.imageDiffTest);
		imageView.setAnimation(null);
		imageView.setImageResource(R.drawable.red_cross);
	}

	@Override
	public void onMessage(Message message) {}

	@Override
	public void onMessageNotAcknowledged(TopicMessage topicMessage) {}

	@Override
	public void onPingMessage(PingMessage message) {
		// Called on the client's reader thread: the view changes on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				ImageView imageView = (ImageView)findViewById(R.id.imageDiffTest);
				imageView.setAnimation(null);
				imageView.setImageResource(R.drawable.ok);
			}
		});
		
		// The ping reply is all the test needs, so the connection is closed here.
		this.client.close();
	}

	@Override
	public void onServerRejectedCredentials() {}
	
	@Override
	public void hideLoading() {
		// Marks the XML check, while it still spins, and the betting check as failed: the betting
		// check runs after the XML one has answered. The Diffusion image is left as it is.
		super.hideLoading();
		
		ImageView imageView = (ImageView)findViewById(R.id.imageXMLTest);
		if (imageView.getAnimation() != null) {
			imageView.setAnimation(null);
			imageView.setImageResource(R.drawable.red_cross);
		}
		imageView = (ImageView)findViewById(R.id.imageWHTest);
		imageView.setAnimation(null);
		imageView.setImageResource(R.drawable.red_cross);
	}
	
	/**
	 * Same marks as hideLoading, after the base class handles the lost connection.
	 */
	@Override
	public void loseConnection() {
		super.loseConnection();
		
		ImageView imageView = (ImageView)findViewById(R.id.imageXMLTest);
		if (imageView.getAnimation() != null) {
			imageView.setAnimation(null);
			imageView.setImageResource(R.drawable.red_cross);
		}
		imageView = (ImageView)findViewById(R.id.imageWHTest);
		imageView.setAnimation(null);
		imageView.setImageResource(R.drawable.red_cross);
	}

}
