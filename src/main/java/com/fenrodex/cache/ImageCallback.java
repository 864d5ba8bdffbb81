package com.fenrodex.cache;

import android.graphics.drawable.Drawable;

/**
 * Custom callback for downloaded image
 *
 */
public interface ImageCallback {
	/**
	 * Receives the loaded drawable together with its image name.
	 */
	public void onImageLoaded(Drawable drawable, String imageName);
}
