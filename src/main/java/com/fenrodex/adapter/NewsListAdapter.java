/*
 * Renders VideoNews models as news rows with a thumbnail, title and publication date. On each
 * bind, the ContextHolder's online flag picks where the thumbnail comes from. Offline, it is
 * decoded from the image blob in the News table of the SQLDataManager database, keyed by the last
 * segment of the guid. Online, the image URL is handed to ImageManager together with the ImageView
 * and this adapter.
 */
package com.fenrodex.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.VideoNews;
import com.fenrodex.data.ImageManager;
import com.fenrodex.data.SQLDataManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class NewsListAdapter extends BaseModelAdapter {

	/**
	 * Singleton captured per adapter; its database is queried only on the offline path of
	 * initView.
	 */
	SQLDataManager manager = SQLDataManager.getInstance();

	public NewsListAdapter(Activity context, int textViewResourceId,
			List<IRPBOObject> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected final View createView(IRPBOObject model) {
		View view = View.inflate(getContext(), R.layout.news_list_item, null);

		return view;
	}

	@Override
	protected final void initView(View view, IRPBOObject model) {
		final ContextHolder holder = ContextHolder.getInstance();
		VideoNews object = (VideoNews) model;

		ImageView imageView = (ImageView) view.findViewById(R.id.leftImage);

		if (!holder.isOnlineMode()){
			
				String guid = object.getGuid();
				
				// the stored story id is the last path segment of the guid
				if (guid.indexOf("/") > 0) {
					String[] ids = guid.split("/");
					guid = ids[ids.length - 1];
				}
				
				SQLiteDatabase database = manager.getDataBase();
				
				String[] columns = new String[1];
				columns[0] = "image";
				
				String[] merge = new String[1];
				merge[0] = guid;
								
				// Only the image column is selected, for the row whose id equals the guid, and the
				// guid is passed as a bound argument rather than spliced into the SQL.
				Cursor cursor = database.query("News",columns,"id = ?",merge,null,null,null);				
				
				// A missing row and a null blob end the same way: the loading indicator is hidden
				// and the photo_missing drawable is shown.
				if (cursor!=null&&cursor.getCount()>0){
					
					cursor.moveToFirst();
					
					byte[] byteArray = cursor.getBlob(cursor.getColumnIndex("image")); 
					if (byteArray!=null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
						imageView.setImageBitmap(bitmap);
					}else{
						ImageManager.hideLoading(imageView);
						imageView.setImageResource(R.drawable.photo_missing);	
					}				
				}else{
					ImageManager.hideLoading(imageView);
					imageView.setImageResource(R.drawable.photo_missing);
				}
			
			cursor.close();
		}else{
		
			// The background drawable is set before the request, so it sits behind whatever image
			// ImageManager later puts into the view.
			imageView.setBackgroundResource(R.drawable.racetime_next_push);
			
			String url = object.getImage();
			
			if (url != null) {
				// The URL is stored on the view under tagImageURL before the request, so the view
				// carries the URL it was last bound to.
				imageView.setTag(R.id.tagImageURL, url);
				ImageManager.getInstance().setImage(url, imageView, this);
			} else {
				ImageManager.hideLoading(imageView);
				imageView.setImageResource(R.drawable.photo_missing);
			}
		}
		

		TextView discription = (TextView) view.findViewById(R.id.nameLabel);
		discription.setText(object.getTitle());

		TextView date = (TextView) view.findViewById(R.id.dateTimeLabel);

		// A null publication date clears the label, so a reused row does not keep the previous
		// item's date.
		if (object.getPubDate() != null) {
			DateFormat df = new SimpleDateFormat("E, dd MMM yyyy HH:mm");
			date.setText(df.format(object.getPubDate()));
		} else
			date.setText("");
	}
}
