/*
 * Image cache that makes put and remove synchronized on this instance and final, so insertions and
 * removals, with their updates to the size total, run one at a time per cache.
 */
package com.fenrodex.cache;

public class ImageCacheMap extends CacheMap<CacheImage>{
	public static final String TAG = ImageCacheMap.class.getName();
	
	
	public ImageCacheMap(int pSize, Long pExpiration) {
		super(pSize, pExpiration);
	}
	
	@Override
	public synchronized final void put(String key, CacheImage t) {
		super.put(key, t);
	}
	
	@Override
	protected synchronized final CacheImage remove(String key, CacheImage t) {
		return super.remove(key, t);
	}

}
