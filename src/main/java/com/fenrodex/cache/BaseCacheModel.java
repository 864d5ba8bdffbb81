/*
 * Base for cache entries that stamps its creation time in epoch milliseconds and counts 6 bytes
 * for that stamp; dispose does nothing here.
 */
package com.fenrodex.cache;

import java.util.Date;

public class BaseCacheModel {
	private static final int SIZE_IN_BYTE_FOR_DATE = 6;

	private Long saveDate;

	public BaseCacheModel() {
		saveDate = new Date().getTime();
	}

	public Long getSaveDate() {
		return saveDate;
	}

	public Integer getSize() {
		return SIZE_IN_BYTE_FOR_DATE;	
	}

	public void dispose() {
	}
}
