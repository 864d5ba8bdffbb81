/*
 * Draws the bottom navigation bar by inflating the tab_bar layout into this view. For each of six
 * tabs, it greys out and disables the tab that belongs to the hosting activity and makes this view
 * the click listener for the rest. onClick maps the clicked tab's id to its activity and starts it
 * from the hosting context, so the tab for the current screen never reacts. The constructor's
 * context decides which tab is disabled and must be a BaseActivity for clicks to work.
 */
package com.fenrodex.tabbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.activity.AccountActivity;
import com.fenrodex.activity.BaseActivity;
import com.fenrodex.activity.CardDetailActivity;
import com.fenrodex.activity.CardListActivity;
import com.fenrodex.activity.HorseDetailActivity;
import com.fenrodex.activity.HorseSearchListActivity;
import com.fenrodex.activity.NewsActivity;
import com.fenrodex.activity.PriceWiseActivity;
import com.fenrodex.activity.ResultDetailActivity;
import com.fenrodex.activity.ResultHorseDetailActivity;
import com.fenrodex.activity.ResultListActivity;
import com.fenrodex.data.HorseDetailDataManager;

public class BottomTabBar extends LinearLayout implements View.OnClickListener {
    Context context;

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Opaque black background behind the tabs.
        this.setBackgroundColor (0xFF000000);
        createTab(context);
    }

    private void createTab(Context context) {
        LinearLayout layout;
        LinearLayout currBuitton;
        layout = (LinearLayout) View.inflate(context, R.layout.tab_bar, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the inflated bar spans the full width
        // and wraps its height.
        LayoutParams linearLayoutParams = new LayoutParams(
                -1,
                -2);
        linearLayoutParams.gravity = Gravity.CENTER;

        addView(layout, linearLayoutParams);

        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_account);

        // Same pattern for every tab: on its own screen the tab is disabled, its label turns grey
        // 0xFF6C6C6C and it gets no listener; on any other screen this bar handles its clicks.
        if (context instanceof AccountActivity) {
            currBuitton.setEnabled(false);
            TextView text = (TextView) currBuitton.findViewById(R.id.tab_text);
            text.setTextColor(0xFF6C6C6C);
        } else {
            currBuitton.setOnClickListener(this);
        }
        
        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_cards);
        // Horse details belong to the cards tab unless HorseDetailDataManager reports the horse
        // was opened from search, in which case the search tab below is disabled instead, so on
        // that screen exactly one of the two is greyed.
        if((context instanceof CardListActivity) || 
        		(context instanceof CardDetailActivity) || 
        		((context instanceof HorseDetailActivity) && !HorseDetailDataManager.getInstance().isFromSearch())) {           
            currBuitton.setEnabled(false);
            TextView text = (TextView) currBuitton.findViewById(R.id.tab_text);
            text.setTextColor(0xFF6C6C6C);
        } else {
            currBuitton.setOnClickListener(this);
        }
                
        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_news);
        if( context instanceof NewsActivity) {
            currBuitton.setEnabled(false);
            TextView text = (TextView) currBuitton.findViewById(R.id.tab_text);
            text.setTextColor(0xFF6C6C6C);
        } else {
            currBuitton.setOnClickListener(this);
        }
                
        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_pricewise);
        if(context instanceof PriceWiseActivity) {
            currBuitton.setEnabled(false);
            TextView text = (TextView) currBuitton.findViewById(R.id.tab_text);
            text.setTextColor(0xFF6C6C6C);
        } else {
            currBuitton.setOnClickListener(this);
        }

        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_results);
        // Both result detail screens count as the results tab.
        if( (context instanceof ResultListActivity) ||
        		(context instanceof ResultDetailActivity) ||
        		(context instanceof ResultHorseDetailActivity)) {
            currBuitton.setEnabled(false);
            TextView text = (TextView) currBuitton.findViewById(R.id.tab_text);
            text.setTextColor(0xFF6C6C6C);
        } else {
                currBuitton.setOnClickListener(this);
        }        

        currBuitton = (LinearLayout) layout.findViewById(R.id.tab_item_search);
        if( (context instanceof HorseSearchListActivity) ||
        		((context instanceof HorseDetailActivity) && HorseDetailDataManager.getInstance().isFromSearch())) {
            currBuitton.setEnabled(false);
            TextView text = (TextView) currBuitton.findViewById(R.id.tab_text);
            text.setTextColor(0xFF6C6C6C);
        } else {
            currBuitton.setOnClickListener(this);
        }
    }

    
    
    @Override
    public void onClick(View v) {
        // Each branch casts the stored context to BaseActivity, so a context of another type
        // throws ClassCastException; an id with no branch does nothing.
        if (v.getId() == R.id.tab_item_account){
            Intent intent = new Intent(this.context, AccountActivity.class);
            ((BaseActivity)this.context).startActivity(intent);
        } else if (v.getId() == R.id.tab_item_cards) {
            Intent intent = new Intent(this.context, CardListActivity.class);
            ((BaseActivity)this.context).startActivity(intent);
        } else if (v.getId() == R.id.tab_item_news) {
            Intent intent = new Intent(this.context, NewsActivity.class);
            ((BaseActivity)this.context).startActivity(intent);
        } else if (v.getId() == R.id.tab_item_pricewise) {
            Intent intent = new Intent(this.context, PriceWiseActivity.class);
            ((BaseActivity)this.context).startActivity(intent);
        } else if (v.getId() == R.id.tab_item_results) {
        	Intent intent = new Intent(this.context, ResultListActivity.class);
            ((BaseActivity)this.context).startActivity(intent);
        } else if (v.getId() == R.id.tab_item_search) {
        	Intent intent = new Intent(this.context, HorseSearchListActivity.class);
            ((BaseActivity)this.context).startActivity(intent);
        }
            
    }
}
