package com.fenrodex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.view.WebImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base list adapter for model objects. It keeps the caller's list, builds each row with
 * createView and fills it with initView, and holds the web images its rows load.
 */
public abstract class BaseModelAdapter extends ArrayAdapter<IRPBOObject> {
	private List<WebImageView> webImageViews = new ArrayList<WebImageView>();

	public BaseModelAdapter(Activity activity, int textViewResourceId, List<IRPBOObject> items) {
		super(activity, textViewResourceId, items);
	}

	/**
	 * A recycled view is reused as-is, so subclasses with more than one layout override this.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IRPBOObject model = getItem(position);
		View view = convertView;
		if (view == null) {
			view = createView(model);
		}
		initView(view, model);
		return view;
	}

	protected abstract View createView(IRPBOObject model);

	protected abstract void initView(View view, IRPBOObject model);

	public void addWebImageView(WebImageView webImageView) {
		webImageViews.add(webImageView);
	}

	/**
	 * Disposes the web images shown in the given view: the image view itself or a row holding it.
	 * A download that ends later is then dropped.
	 */
	public void removeWebImageView(View view) {
		Iterator<WebImageView> iterator = webImageViews.iterator();
		while (iterator.hasNext()) {
			WebImageView webImageView = iterator.next();
			View v = webImageView.getImageView();
			while (v != null && v != view) {
				v = (v.getParent() instanceof View) ? (View) v.getParent() : null;
			}
			if (v != null) {
				webImageView.dispose();
				iterator.remove();
			}
		}
	}
}
