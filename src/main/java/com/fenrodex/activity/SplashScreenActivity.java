/*
 * Shows a full-screen splash image and keeps a cache of splash ad images on external storage, then
 * opens the card list after a configured pause. The work runs as two chained DataOperations.
 * onResume starts GPS listening and the load operation, which fetches configuration and downloads
 * each upcoming ad that is not yet cached. Its EVENT_TYPE_LOAD event leads to processSplash, which
 * shows the current ad and starts the sleep operation. The EVENT_TYPE_SLEEP event stops GPS
 * listening, opens CardListActivity and finishes this screen. Cached files are named by getHash of
 * their URL, so downloading and displaying must hash the same URL string.
 */
package com.fenrodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrodex.R;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.geo.GpsLocationListener;
import com.fenrodex.task.DataConsumer;
import com.fenrodex.task.DataEvent;
import com.fenrodex.task.DataOperation;
import com.fenrodex.task.SingleDataTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class SplashScreenActivity extends Activity implements DataConsumer {

	/**
	 * Set only by makeCacheDirectory. It stays null when external storage is not mounted writable
	 * at construction, and new File(null, name) then names a path relative to the process working
	 * directory.
	 */
	private File externalStorageCacheDirectory;
	/**
	 * The path of cache directory (relative to SD) used for files.
	 */
	private static final String CACHE_DIR = "/RacingPost/cache";
	
	public SplashScreenActivity() {
		// Runs before onCreate, so the cache location is fixed for the whole life of this
		// instance.
		if (isExternalStorageMountedAndNotReadOnly()) {
			makeCacheDirectory(CACHE_DIR);
        }
    }
	
	@Override
	protected final void onResume() {
		super.onResume();
		GpsLocationListener geoListener = GpsLocationListener.getListener();
		// Clears the listener's location data before this activity registers; handleEvent
		// unregisters it before leaving.
		geoListener.cleanLocationInfo();
		geoListener.listen(this);
		load();
	}
	
	private final void load() {
		
		DataOperation task = new DataOperation() {
			@Override
			public Object launch() throws IOException, JSONException {
				// Stays false when an IOException is caught; a JSONException is not caught and
				// propagates out of launch to the task.
				Boolean result = false;
					try{
						ConfigurationManager.getInstance().loadFromUrl();
						// Each upcoming ad URL maps to a hashed file name in the cache, and only
						// files not already present are downloaded. An IOException on any ad stops
						// the loop and leaves the result false.
						ArrayList<String> splashAdsFutureArrayList = ConfigurationManager.getInstance().getSplashAdsFuture();
						Iterator<String> siterator = splashAdsFutureArrayList.iterator();
						while (siterator.hasNext()) {
							String fileURL = siterator.next();
							URL url = new URL(fileURL);
							 String fileString=getHash(fileURL);
							File file = new File(externalStorageCacheDirectory,fileString);
							if (!file.exists()) {
								download(url, file);
					        }
						}
						result = true;
					}catch (IOException ex){
						ex.printStackTrace();
					}
				return result;
			}

			@Override
			public int getEventType() {
				return DataEvent.EVENT_TYPE_LOAD;
			}
			
		};
		
		// The task is given this activity as its consumer, so its result comes back through
		// handleEvent.
		SingleDataTask sTask = new SingleDataTask(this);
		sTask.execute(task);
	}
	
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can only be requested before
		// content is set.
		setFullScreen();
		setContentView(R.layout.splash_screen);
		ImageView fImage = (ImageView) findViewById(R.id.full_image);
		fImage.setImageResource(R.drawable.splash_default);
	}

	private final void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * If MD5 is unavailable, the raw path is used as the name. BigInteger(byte[]) reads the 16
	 * digest bytes as a signed number, so toString(16) may start with '-' and drops leading zeros.
	 * The same input always yields the same name, which the cache lookups depend on.
	 */
	private String getHash(String filePath){
		String md5 = filePath;    
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(filePath.getBytes());
			BigInteger s = new BigInteger(digest.digest());
			md5=s.toString(16);
        }catch (NoSuchAlgorithmException noSuchAlgorithmException){}
        return md5;
    } 
	
	public void processSplash(){
		// The current ad is shown before the delay starts, so it stays visible for the whole
		// pause.
		goChangeSplashImage();
		SingleDataTask sTask = new SingleDataTask(this);
		
		DataOperation task2 = new DataOperation() {
			@Override
			public Object launch() throws IOException, JSONException {
					try {
						// Converts the configured delay from seconds to milliseconds, so a delay
						// of 3 gives 3000 ms. An interrupt ends the wait early, and launch still
						// returns null.
						Thread.sleep(ConfigurationManager.getInstance().getSplashAdsDelay()*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        return null;
			}

			@Override
			public int getEventType() {
				return DataEvent.EVENT_TYPE_SLEEP;
			}
			
		};
		sTask.execute(task2);
	}
	@Override
	public void handleEvent(DataEvent event) {
		// Only the event type is checked, so the splash sequence goes on even when the load
		// operation returned false.
		if (event.getType() == DataEvent.EVENT_TYPE_LOAD) {
			processSplash();
			
		} else if (event.getType() == DataEvent.EVENT_TYPE_SLEEP) {
			GpsLocationListener geoListener = GpsLocationListener.getListener();
			// Unregisters the listener that onResume registered before this activity is finished.
			geoListener.remove(this);
			Intent intent = new Intent(this, CardListActivity.class);
		    startActivity(intent);
		    // Finishing removes the splash from the back stack, so Back from the card list does
		    // not return here.
		    finish();
		}
	}
	
	@Override
	public void invalidate() {
	}
	
	/**
	 * Uses the same hashed name as the load step. A cached file is decoded directly; otherwise it
	 * is downloaded first, on the calling thread. decodeFile returns null for a missing or
	 * undecodable file, which clears the image. An IOException from the URL or the download is
	 * logged, and the default image set in onCreate remains.
	 */
	public void goChangeSplashImage (){
				ConfigurationManager confManager;
				ImageView fImage;
				fImage = (ImageView) findViewById(R.id.full_image);
				String fileURL;
				try {
					 confManager = ConfigurationManager.getInstance();
					 fileURL = confManager.getSplashAdsCurrentUrl();
					 URL url = null;
					 url = new URL(fileURL);
					 
					 
					 String fileString=getHash(fileURL);
					 
					 File file = new File(externalStorageCacheDirectory,fileString);
					 if(file.exists()){
						 
						 String fileAbsolutePath = file.getAbsolutePath();
						 Bitmap bitmap = BitmapFactory.decodeFile(fileAbsolutePath);
						 fImage.setImageBitmap(bitmap);
					 }
					 else {
						 download(url, file);
						String fileAbsolutePath = file.getAbsolutePath();
						Bitmap bitmap = BitmapFactory.decodeFile(fileAbsolutePath);
						fImage.setImageBitmap(bitmap);
				    }
				} catch (IOException e) {
						e.printStackTrace();
				} 
	}

	/**
	 * Copies the URL's content into the file when the file can be created; createNewFile returns
	 * false if the file appeared meanwhile, and the stream is then closed without writing. A copy
	 * that fails part way is deleted, so it is not taken for a cached ad.
	 */
	private static void download(URL url, File file) throws IOException {
		InputStream inputStream = url.openConnection().getInputStream();
		FileOutputStream fileOutputStream = null;
		boolean created = false;
		boolean complete = false;
		try {
			created = file.createNewFile();
			if (created) {
				fileOutputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int size = 0;
				// read returns -1 at end of stream; the loop also stops on a zero-length read.
				while ((size = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, size);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				complete = true;
			}
		} finally {
			// On success the stream is already closed, so it is closed here only on the failure
			// path. Close errors are ignored so the original exception still propagates.
			if (fileOutputStream != null && !complete) {
				try {
					fileOutputStream.close();
				} catch (IOException closeException) {
				}
			}
			if (created && !complete) {
				file.delete();
			}
			inputStream.close();
		}
	}

	/**
	 * Returns true if the external storage is mounted on the device and if it
	 * is not in read-only mode.
	 */
    private boolean isExternalStorageMountedAndNotReadOnly() {
        // MEDIA_MOUNTED is a constant string and therefore interned, so interning the state makes
        // the reference comparison match equal text. MEDIA_MOUNTED_READ_ONLY and every other state
        // compare false.
        String state = Environment.getExternalStorageState().intern();
        return Environment.MEDIA_MOUNTED == state;
    }

    /**
     * Makes the cache directory.
     * 
     * @param path
     *            the path of the cache directory.
     */
    private void makeCacheDirectory(final String path) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // Appends CACHE_DIR to the storage root, so a root of /sdcard gives
        // /sdcard/RacingPost/cache. The result of mkdirs is not checked.
        StringBuilder sb = new StringBuilder(externalStorageDirectory.getAbsolutePath());
        sb.append(path);
        externalStorageCacheDirectory = new File(sb.toString());
        if (!externalStorageCacheDirectory.exists()) {
        	externalStorageCacheDirectory.mkdirs();
        }
    }
}
