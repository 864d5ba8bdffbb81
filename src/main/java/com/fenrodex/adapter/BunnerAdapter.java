package com.fenrodex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.fenrodex.R;
import com.fenrodex.view.BannerImageView;

/**
 * Adapter whose items are banner delays: each Integer is handed to the banner in the row at the
 * same position.
 */
public class BunnerAdapter extends ArrayAdapter<Integer>
{
    public BunnerAdapter(Context context, int textViewResourceId, Integer[] objects)
    {
        super(context, textViewResourceId, objects); // invokes the superclass
    }
    /**
     * Inflates a banner layout and starts loading its banner with the delay
     * stored at the given position.
     *
     * @param position Position of the item.
     * @param convertView Recycled View object (not reused).
     * @param parent Parent view group.
     * @return (View) the inflated banner layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The recycled view is ignored, so every call builds a new layout and starts a new banner
        // load.
        RelativeLayout v = (RelativeLayout) View.inflate(getContext(), R.layout.bunner, null);
        // Banner row fills the parent in both directions.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        BannerImageView bunnerImage = (BannerImageView)v. findViewById(R.id.banner);
        Integer delay = getItem(position);

        // The delay is set before loadBannerData is called, so the load starts with this
        // position's value.
        bunnerImage.setDelay(delay);
        bunnerImage.loadBannerData();
        return v;
    }
}
