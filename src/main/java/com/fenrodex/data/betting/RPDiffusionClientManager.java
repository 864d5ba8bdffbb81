/*
 * Keeps one shared DiffusionClient and routes live card updates to a single
 * DiffusionDeltaListener. subscribeToTopic creates and connects the client on first use, while the
 * removal and unsubscribe calls do nothing when the client is not connected. Delta messages are
 * parsed by CardDataManager and handed to the listener on its view's thread through View.post,
 * tagged with a kind chosen from the topic name.
 */
package com.fenrodex.data.betting;

import android.view.View;

import com.fenrodex.bo.DiffusionChangeInfo;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.CardDataManager;
import com.dortaria.android.diffusion.DiffusionClient;
import com.dortaria.mobile.DiffusionClientCredentials;
import com.dortaria.mobile.DiffusionConnectionListener;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PingMessage;
import com.dortaria.mobile.TopicListener;
import com.dortaria.mobile.TopicMessage;

public class RPDiffusionClientManager implements DiffusionConnectionListener {
	
	private static RPDiffusionClientManager instance ;
	/**
	 * These are the kinds passed as deltaInfoKey to refreshBettingInfo; onMessage chooses one from
	 * the topic name.
	 */
	public static final int DIFFUSION_MESSAGE_ODDS = 0;
	public static final int DIFFUSION_MESSAGE_STATUS = 1;
	public static final int DIFFUSION_MESSAGE_COMMENTARY = 2;
	public static final int DIFFUSION_MESSAGE_HISTORY = 3;

    public static final String DIFFUSION_INFO_TOPIC ="INFO";
    /**
     * Topic patterns whose %s slots the caller fills in. The odds and price history patterns
     * differ only in their final PRC versus PRC_HIST.
     */
    public static final String DIFFUSION_CARD_COMMENTARY_TOPIC = "COMMENTARY/HORSES/%s/%s/%s";
    public static final String DIFFUSION_CARD_DETAILS_TOPIC = "AGG_GENERAL/HORSES/%s/%s/%s/WIN/OUT_ALL/%s/PRC";
    public static final String DIFFUSION_PRICE_HISTORY_TOPIC = "AGG_GENERAL/HORSES/%s/%s/%s/WIN/OUT_ALL/%s/PRC_HIST";
    public static final String DIFFUSION_CARD_GENERAL_TOPIC = "GENERAL/HORSES/%s/%s/%s";
    
    /**
     * Used as both the user name and the password of the client credentials.
     */
    public static final String ANONOMOUS = "anonomous";
	
	private DiffusionClient client ;
	private DiffusionDeltaListener deltaListener;
	
	public static synchronized RPDiffusionClientManager getInstance() {
		if (instance == null) {
			instance = new RPDiffusionClientManager();
		}
		return instance;
	}

	public void subscribeToTopic(String topicString, TopicListener subscriber) {
		if (client == null) {
			client = new DiffusionClient();
			client.setConnectTimeout(4000);
			client.setHost(ConfigurationManager.getInstance().getDiffusionHostName());
			client.setPort(ConfigurationManager.getInstance().getDiffusionPort());
			client.setConnectionListener(this);
			DiffusionClientCredentials credentials = new DiffusionClientCredentials(ANONOMOUS, ANONOMOUS);
			client.setCredentials(credentials);
			client.setTopic(DIFFUSION_INFO_TOPIC);
			client.connect();
		} else if (!client.isConnected()) {
			client.connect();
		}
		
		// The listener is added and the topic subscribed only if the client reports connected at
		// this point; otherwise the call returns with neither registered.
		if (client.isConnected()) {
			client.addTopicListener(subscriber);
			client.subscribe(topicString);
		}
	}
	
	public void removeTopicListener(TopicListener subscriber) {
		if (client != null && client.isConnected()) {
			client.removeTopicListener(subscriber);
		}
	}
	
	public void unSubscribeTopic(String topicString, TopicListener subscriber) {
		if (client != null && client.isConnected()) {
			client.unsubscribe(topicString);
			client.removeTopicListener(subscriber);
		}
	}
	
	/**
	 * Closes the diffusion connection if it is open and
	 * drops the client and the delta listener.
	 */
	public void close() {		
		if (client != null && client.isConnected() ) {
			client.close();
		}
		// Cleared even when the client was not connected, so the next subscribeToTopic builds a
		// fresh client.
		client = null ;
		deltaListener = null; 
	}

	/**
	 * The connection callbacks are left empty; the other methods check client.isConnected()
	 * instead.
	 */
	@Override
	public void connected() {
		
	}

	@Override
	public void connectionAborted() {
		
	}

	@Override
	public void disconnected() {
		
	}

	@Override
	public void errorConnecting(Exception exception) {
		
	}

	@Override
	public void onMessage(final Message message) {
		// With no listener set, messages are dropped before any parsing.
		if (deltaListener == null) {
			return ;
		}
		
		if (message.isDeltaMessage()) {
            // Parsing runs on the thread that delivered the message. If the listener supplies no
            // view, the update is dropped.
            final DiffusionChangeInfo horseInfo = CardDataManager.getInstance().parseDeltaInfo(message) ;
            View view = deltaListener.getUpdatedUIElement();
            // Read now: the client reuses the message object for the next one it receives.
            final String topicName = message.getTopic();
            
            if (view != null) {
            	view.post(new Runnable() {

					@Override
					public void run() {
						// Read again when the posted task runs, because close or setDeltaListener
						// may have changed it after posting. The local copy keeps the null check
						// and the call on one object.
						final DiffusionDeltaListener listener = deltaListener;
						if (listener == null) {
							return;
						}
						// The checks run in order: COMMENTARY first, then PRC_HIST before /WIN/,
						// because price history topics also contain /WIN/. For example, a topic
						// ending /WIN/OUT_ALL/x/PRC_HIST gives HISTORY, the same topic ending in
						// PRC gives ODDS, and a GENERAL topic lacking these parts gives STATUS.
						if ( topicName.indexOf("COMMENTARY") != -1 )
		            	{
							listener.refreshBettingInfo(DIFFUSION_MESSAGE_COMMENTARY, horseInfo) ;
		            	}
		            	else if (topicName.indexOf("PRC_HIST") != -1) {
		            		listener.refreshBettingInfo(DIFFUSION_MESSAGE_HISTORY, horseInfo) ;
		            	}
		            	else if ( topicName.indexOf("/WIN/") != -1)
		            	{
		            	    listener.refreshBettingInfo(DIFFUSION_MESSAGE_ODDS, horseInfo) ;
		            	}
		            	else
		            	{
		            		listener.refreshBettingInfo(DIFFUSION_MESSAGE_STATUS, horseInfo) ;
		            	}
		            	
					}
				});
            	
            }
        }
	}

	@Override
	public void onMessageNotAcknowledged(TopicMessage topicmessage) {
		
	}

	@Override
	public void onPingMessage(PingMessage pingmessage) {
		
	}

	@Override
	public void onServerRejectedCredentials() {
		
	}

	public DiffusionDeltaListener getDeltaListener() {
		return deltaListener;
	}

	public void setDeltaListener(DiffusionDeltaListener deltaListener) {
		this.deltaListener = deltaListener;
	}
}
