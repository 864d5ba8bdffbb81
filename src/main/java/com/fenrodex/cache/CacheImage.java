/*
 * Cache entry wrapping a bitmap; its size adds an estimate of the pixel memory to the base 6
 * bytes, and dispose drops the bitmap reference.
 */
package com.fenrodex.cache;

import android.graphics.Bitmap;

public class CacheImage extends BaseCacheModel {

	private static final int SIZE_IN_BYTE_FOR_ONE_PICSEL = 4;

	private Bitmap bitmap;

	public CacheImage(Bitmap pBitmap) {
		super();
		bitmap = pBitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	private int calculateSize() {
		// Counts 4 bytes per pixel: a 100×50 bitmap gives 20,000, so getSize returns 20,006.
		return bitmap.getWidth() * bitmap.getHeight() * SIZE_IN_BYTE_FOR_ONE_PICSEL;
	}

	@Override
	public Integer getSize() {
		return super.getSize() + calculateSize();
	}

	@Override
	public void dispose() {
		super.dispose();
		bitmap = null;
	}

}
