/*
 * Lets a caller ask an adapter to release the web-loaded image view held inside a row view.
 */
package com.fenrodex.adapter;

import android.view.View;

public interface IWebViewAdapter {
	public void removeImageView(View view);
}
