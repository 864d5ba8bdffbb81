package com.fenrodex.data;

import android.media.MediaPlayer;

import com.fenrodex.activity.AccountActivity;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.http.HttpClient;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;
import com.fenrodex.task.DataOperation;
import com.fenrodex.task.SingleDataTask;

import java.io.IOException;

/**
 * Singleton around one MediaPlayer for a radio stream. loadStreamUrl runs a SingleDataTask that
 * fetches the configured radio address text, keeps it from the first "http" onward with line
 * breaks removed, stores it in streamUrl and returns it to the consumer as GET_RADIO_DATA.
 * startRadio must come after that load: it sets the stored URL as the data source and prepares
 * asynchronously, and the prepared listener starts playback and tells the AccountActivity given to
 * setContext that loading has finished. stopRadio pauses and resets the player so it can be
 * started again.
 */
public class RadioDataManager {

    private static RadioDataManager instance;

    private MediaPlayer mediaPlayer;
    private AccountActivity context;

    private String streamUrl;
    private String HTTP = "http";

    /**
     * True from startRadio until the prepared callback runs.
     */
    private boolean startPrepare;

    public static RadioDataManager getInstance() {
        if (instance == null) {
            instance = new RadioDataManager();
        }
        return instance;
    }

    private RadioDataManager() {
        mediaPlayer = new MediaPlayer();
        // The listener dereferences context, so setContext must be called before startRadio.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer media) {
                startPrepare = false;
                media.start();
                context.loadingRadio(false);
            }
        });
    }

    public void loadStreamUrl(final DataConsumer consumer) {

        final ConfigurationManager manager = ConfigurationManager.getInstance();

        DataOperation operation = new DataOperation() {

            @Override
            public Object launch() throws IOException {
                HttpClient httpClient = HttpClient.getInstance();
                String response = httpClient.get(manager.getWhRadioUrl());
                // the stream address starts at the first "http" in the response
                streamUrl = response.substring(response.indexOf(HTTP)).replaceAll("(\r\n|\r|\n|\n\r)", "");

                return streamUrl;
            }

                @Override
                public int getEventType() {
                    return DataEvent.GET_RADIO_DATA;
                }
            };

        // Runs outside DataManager's task list, so DataManager.cancel does not stop this load.
        SingleDataTask dataTask = new SingleDataTask(consumer);
        dataTask.execute(operation);
    }

    public void startRadio() {
        startPrepare = true;
        try {
            // setDataSource is accepted only in the player's idle state, which a new player or one
            // reset by stopRadio is in. Calling startRadio again without stopRadio makes it throw
            // IllegalStateException, which is printed here.
            mediaPlayer.setDataSource(streamUrl);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRadio() {
        mediaPlayer.pause();
        // reset returns the player to the idle state, so startRadio can set a data source again.
        mediaPlayer.reset();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setContext(AccountActivity context) {
        this.context = context;
    }

    public boolean isStartPrepare() {
        return startPrepare;
    }
}
