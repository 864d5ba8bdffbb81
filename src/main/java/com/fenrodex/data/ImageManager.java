package com.fenrodex.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.activity.SelfTestActivity;
import com.fenrodex.adapter.BaseModelAdapter;
import com.fenrodex.cache.CacheImage;
import com.fenrodex.cache.ImageCacheMap;
import com.fenrodex.view.WebImageView;

/**
 * Loads images by URL in the background and hands each bitmap to its view on the main thread.
 * Loaded bitmaps are kept in a cache bounded by cacheImageSize bytes, each for
 * cacheImageExpirationTime ms. cancel() stops every load still running, as a screen pauses.
 */
public class ImageManager {

	private static ImageManager instance;

	private final ImageCacheMap cache;
	private final List<AsyncTask<Void, Void, Bitmap>> tasks = new ArrayList<AsyncTask<Void, Void, Bitmap>>();

	private ImageManager() {
		Context context = ContextHolder.getInstance().getContext();
		cache = new ImageCacheMap(Integer.parseInt(context.getString(R.string.cacheImageSize)),
				Long.valueOf(context.getString(R.string.cacheImageExpirationTime)));
	}

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * Keeps the old background and scale type in view tags, then shows the rotating progress image
	 * centered; the self-test screen holds the one implementation.
	 */
	public static void showLoading(ImageView imageView) {
		SelfTestActivity.showLoading(imageView);
	}

	/**
	 * Stops the spinner and puts back what showLoading kept. A null view, or one that never showed
	 * the spinner, is left as it is.
	 */
	public static void hideLoading(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		imageView.clearAnimation();
		Object scaleType = imageView.getTag(R.id.tagScaleType);
		if (scaleType != null) {
			imageView.setImageDrawable(null);
			imageView.setScaleType((ImageView.ScaleType) scaleType);
			imageView.setBackgroundDrawable((Drawable) imageView.getTag(R.id.tagBackground));
			imageView.setTag(R.id.tagScaleType, null);
			imageView.setTag(R.id.tagBackground, null);
		}
	}

	public void setImage(String url, final WebImageView webImageView) {
		load(url, webImageView, null);
	}

	/**
	 * For list rows: the row's view is wrapped and handed to the adapter, and the bitmap is set
	 * only while the view's tagImageURL still names this URL, as rows are recycled.
	 */
	public void setImage(String url, ImageView imageView, BaseModelAdapter adapter) {
		WebImageView webImageView = new WebImageView(imageView);
		imageView.setTag(R.id.tagWebImage, webImageView);
		adapter.addWebImageView(webImageView);
		load(url, webImageView, imageView);
	}

	public synchronized void cancel() {
		for (AsyncTask<Void, Void, Bitmap> task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
	}

	private void load(final String url, final WebImageView webImageView, final ImageView rowView) {
		CacheImage cached = cache.get(url);
		if (cached != null) {
			webImageView.setBitmap(cached.getBitmap());
			return;
		}
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				done(this);
				if (bitmap == null) {
					return;
				}
				cache.put(url, new CacheImage(bitmap));
				if (rowView == null || url.equals(rowView.getTag(R.id.tagImageURL))) {
					webImageView.setBitmap(bitmap);
				}
			}
		};
		synchronized (this) {
			tasks.add(task);
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private synchronized void done(AsyncTask<Void, Void, Bitmap> task) {
		tasks.remove(task);
	}
}
