package com.fenrodex.cache;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A string-keyed cache bounded by an estimated byte total. The keys list keeps insertion order and
 * is the order eviction walks.
 */
public class CacheMap<T extends BaseCacheModel> {

	/**
	 * Max size in bytes of cache that we can store
	 */
	private int reservedSize;
	/**
	 * Saved expiration time of each model object
	 */
	private Long expiration;
	/**
	 * Hash map to store link to saved object
	 */
	private HashMap<String, T> map;
	/**
	 * List of saved keys
	 */
	private List<String> keys;
	/**
	 * Current size of this cache
	 */
	private int realSize;

	public CacheMap(int pSize, Long pExpiration) {
		reservedSize = pSize;
		expiration = pExpiration;
		map = new HashMap<String, T>();
		keys = new ArrayList<String>();
	}

	public void put(String key, T t) {
		// A replaced key is removed first, so its old size is not counted twice.
		if (keys.contains(key)) {
			T oldT = map.get(key);
			remove(key, oldT);
		}
		// Evicts from the front of the key list only while the total is over reservedSize. The new
		// entry is added unchecked, so the total may end above the limit.
		while (!keys.isEmpty() && realSize > reservedSize) {
			String oldKey = keys.get(0);
			T oldT = map.get(oldKey);
			remove(oldKey, oldT);
		}

		add(key, t);
	}

	private void add(String key, T t) {
		Integer objectSize = t.getSize();
		// Key cost is its default-charset byte length; for example "abc" adds 3.
		int keySizeInBytes = key.getBytes().length;
		realSize += objectSize;
		realSize += keySizeInBytes;
		keys.add(key);
		map.put(key, t);
	}

	public T get(String key) {
		T t = map.get(key);
		// Expired entries are dropped on read and return null, like a miss.
		if (t != null && !isValid(t)) {
			remove(key, t);
			t = null;
		}
		return t;
	}

	protected T remove(String key, T t) {
		// The key must be present. The size subtracted is the stored entry's, not the argument's.
		int keySizeInBytes = key.getBytes().length;
		T model = map.get(key);
		realSize -= model.getSize();
		realSize -= keySizeInBytes;
		keys.remove(key);
		return map.remove(key);
	}

	public Boolean isValid(T t) {
		Long currentTime = new Date().getTime();
		Long startTime = t.getSaveDate();
		Long timeDiff = currentTime - startTime;
		// Expiry is exclusive: with expiration 60000, an entry saved exactly 60000 ms ago is
		// invalid.
		return timeDiff < expiration;
	}

	public int getRealSize() {
		return realSize;
	}

	/**
	 * Clears this cache
	 * @param remainder number of items to be remained
	 * 
	 */
	public synchronized void clear(int remainder) {
		// Keeps the last remainder keys. A remainder at or above the key count removes nothing.
		for(int i = 0, count = keys.size() - remainder ; i < count; i++) {
			T objectToRemove = remove(keys.get(0), null);
			objectToRemove.dispose();
		}
	}


}
