/*
 * Keeps a URL and its decoded bitmap for one ImageView. setImageUrl drops the cached bitmap only
 * when the URL changes, then load either re-shows the cached bitmap or starts the loading
 * indicator and passes the URL and this object to ImageManager.
 */
package com.fenrodex.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenrodex.data.ImageManager;

/**
 * The <code>WebImageView</code> loads a bitmap from a URL and shows it in an ImageView.
 */
public class WebImageView {

    private Bitmap bitmap;
    
    private String url;
    
    private ImageView imageView;
    
    public WebImageView(ImageView pImageView) {
        super();
        imageView = pImageView;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * While no ImageView is attached, for example after dispose, the bitmap is neither stored nor
     * shown.
     */
    public void setBitmap(Bitmap bitmap) {
        if(imageView != null) {
            this.bitmap = bitmap;
            ImageManager.hideLoading(imageView);
            
            imageView.setImageBitmap(bitmap);
        }
    }

    public final String getImageUrl() {
        return url;
    }

    public final void setImageUrl(String pUrl) {
        // Setting the same URL again keeps the cached bitmap, so load just re-applies it.
        if (url == null || !url.equals(pUrl)) {
            url = pUrl;
            bitmap = null;
        }
        load();
    }

    private void load() {
        if (bitmap == null) {
            if (url != null) {
                ImageManager.showLoading(imageView);
                ImageManager.getInstance().setImage(url, this);
            }
        }
        else {
            setBitmap(bitmap);
        }
    }
    
    public void dispose() {
        imageView.setImageBitmap(null);
        imageView = null;
        if(bitmap != null){
            bitmap = null;
        }
    }
    
    public ImageView getImageView(){
        return imageView;
    }

}
