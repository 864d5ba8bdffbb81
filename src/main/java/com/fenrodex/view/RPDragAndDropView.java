/*
 * Lays out added item views in a two-column grid and lets the user remove items or swap two of
 * them by dragging. The first item sits inside the infoLayout container, and each later item is a
 * direct child placed by left and top margins. The childs list holds the display order and stays
 * in step with CardDataManager, which is told of each add, removal and swap. A drag shows a bitmap
 * copy of the item in a floating window and, on release, swaps the item with the one under the
 * drop point.
 */
package com.fenrodex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.activity.RunnerInfoActivity;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  Custom view which supports drag and drop items.
 */
public class RPDragAndDropView extends RelativeLayout {
	
	/**
	 * Items in display order: index 0 is inside infoLayout, and the rest are direct children of
	 * this layout.
	 */
	private List<View> childs;
	
	/**
	 * Floating copy of the dragged item; it is non-null only while a drag is in progress.
	 */
	private ImageView mDragView; 
	private View dragetView;
	
	private CardDataManager manager;
	
	private Context context;
	
	public RPDragAndDropView(Context context, AttributeSet attrs) {

		super(context, attrs);
		
		manager = CardDataManager.getInstance();
		childs = new ArrayList<View>(0);
		
		this.context = context;
	}

	/**
	 * Takes an index into childs, not into this layout's children. The removed item goes back to
	 * the activity's scroll view and its label is removed from the manager. Each item after it
	 * then moves into the slot of the one before.
	 */
	@Override
	public void removeViewAt(int index) {
		
		int markerlMargin  = 0;
		int markertMargin = 0;
		
		// When the first item goes, the next one is lifted out of the grid into infoLayout, and
		// its old grid slot becomes the free slot for the reflow.
		if(index == 0){
			
			LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
			infoLayout.removeView(childs.get(index));

			((RunnerInfoActivity) context).addToScrollView(childs.get(index));
			
			String buttonTitle = getChildText(index);
			manager.removeItem(buttonTitle);
			
			childs.remove(index);
			
			if(childs.size() > 0){			
				markerlMargin = ((RelativeLayout.LayoutParams) childs.get(index).getLayoutParams()).leftMargin;
				markertMargin = ((RelativeLayout.LayoutParams) childs.get(index).getLayoutParams()).topMargin;
							
				removeView(childs.get(index));	
				infoLayout.addView(childs.get(index));
				// The promoted item is already placed, so the reflow starts from the item after
				// it.
				index++;			
			}

		}else{
			// Remember the removed item's slot so the item that follows can take it.
			markerlMargin = ((RelativeLayout.LayoutParams) childs.get(index).getLayoutParams()).leftMargin;
			markertMargin = ((RelativeLayout.LayoutParams) childs.get(index).getLayoutParams()).topMargin;
			
			removeView(childs.get(index));
			
			((RunnerInfoActivity) context).addToScrollView(childs.get(index));
			
			String buttonTitle = getChildText(index);
			manager.removeItem(buttonTitle);
			
			childs.remove(index);
		}
		
		int max = childs.size() - 1;
		
		if(max > 0){			
			if(max >= index){
				// Walks from the last item back to index, so each item reads its predecessor's
				// margins before that predecessor moves. E.g. with items 0 to 4 and item 2
				// removed, old item 4 takes old item 3's slot, and then old item 3 takes the freed
				// slot.
				while(true){
					
					RelativeLayout.LayoutParams markerLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					int width = display.getWidth();
					markerLayoutParams.width = width/2 - 1;
					
					if(max <= index){					
						markerLayoutParams.leftMargin = markerlMargin;
						markerLayoutParams.topMargin = markertMargin;	
						
						int i = indexOfChild(childs.get(max));
						getChildAt(i).setLayoutParams(markerLayoutParams);
						
						break;
					}else{
						int topMarker = ((RelativeLayout.LayoutParams) childs.get(max - 1).getLayoutParams()).topMargin;
						int leftMarker = ((RelativeLayout.LayoutParams) childs.get(max - 1).getLayoutParams()).leftMargin;
						
						markerLayoutParams.leftMargin = leftMarker;
						markerLayoutParams.topMargin = topMarker;
						
						int i = indexOfChild(childs.get(max));
						getChildAt(i).setLayoutParams(markerLayoutParams);
						max--;
					}
				}
			} 
		}
		
		refreshDeviders();	
	}

	/**
	 * Decorates each item except topView with a white background, an exclude icon that removes the
	 * item, and a visible move handle that starts a drag. The item is then placed in the next grid
	 * slot, appended to childs and registered with the manager by its label.
	 */
	@Override
	public void addView(final View child) {
		
		// topView is added as is and never enters childs.
		if(child.getId() == R.id.topView){
			super.addView(child);
			return;
		}
		else{
			child.setBackgroundResource(R.color.white);
		}
		
		ImageView image = (ImageView) child.findViewById(R.id.imageView);
		image.setImageResource(R.drawable.runner_info_exclude);
		
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is looked up at click time because removals and swaps change it.
				int index = childs.indexOf(child);
				removeViewAt(index);
			}
		});
		
		final ImageView dragImageView = (ImageView) child.findViewById(R.id.moveImg);
		dragImageView.setVisibility(View.VISIBLE);

		dragImageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				
				final int start_x = (int) event.getX();
				final int start_y = (int) event.getY();
				
				// The handle must be a direct child of the item's RelativeLayout root, since that
				// parent is what gets looked up in childs.
				final RelativeLayout dragView = (RelativeLayout) dragImageView.getParent();
				final int index = childs.indexOf(dragView);
				
				// The floating copy is placed at the touch point shifted by the item's left and
				// top, and one item height lower.
				final int start_x_adjusted = start_x + dragView.getLeft();
				final int start_y_adjusted = start_y + dragView.getTop() + dragView.getHeight();
				
				// The drop point is half an item to the right and without the extra height; e.g. a
				// touch at (10, 5) on a 200x50 item at (0, 100) gives (110, 105).
				int stop_x = start_x_adjusted + dragView.getWidth()/2;
				int stop_y = start_y_adjusted - dragView.getHeight();
				
				switch (action) {
		        case MotionEvent.ACTION_DOWN:
		        	RPDragAndDropView.this.startDrag(index, start_x_adjusted, start_y_adjusted);
		        	dragetView = dragView;
		        	RPDragAndDropView.this.drag(start_x_adjusted, start_y_adjusted);
		            break;
		        case MotionEvent.ACTION_MOVE:
		        	if (mDragView != null) {
		        		RPDragAndDropView.this.drag(start_x_adjusted, start_y_adjusted);
		        	}
		            break;
		        // Any action other than down or move, such as up or cancel, ends the drag.
		        default :
		        	RPDragAndDropView.this.stopDrag(stop_x, stop_y);
		            break;
		        }	
				// Consuming every event keeps the rest of the gesture coming to this handle.
				return true;
			}
		});
		
		RelativeLayout.LayoutParams markerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		markerLayoutParams.width = width/2 - 1;
		
		if(childs.size() == 0){
			LinearLayout layot = (LinearLayout) findViewById(R.id.infoLayout);			
			layot.addView(child, markerLayoutParams);
			
		}else{
			// With n = childs.size() counted from 0, the item goes to row (n+1)/2, and each row is
			// 46 dp plus 1 dp lower. E.g. n = 3 gives row 2 and a top margin of 92 dp plus 2 dp,
			// in pixels.
			markerLayoutParams.topMargin = GlobalUtil.convertDpiToPixels(context, 46) * ((childs.size() + 1)/2) + 
												GlobalUtil.convertDpiToPixels(context, (childs.size() + 1 )/2);
			
			// Even n goes to the right column, just past half the screen width; odd n keeps a left
			// margin of 0.
			if(((childs.size()) % 2) == 0){
				markerLayoutParams.leftMargin = width/2 + 1;
			}
			
			super.addView(child, markerLayoutParams);				
		}
		
		childs.add(child);
		
		String buttonTitle = getChildText(childs.size() - 1);
		manager.addItem(buttonTitle);
		
		refreshDeviders();		
	}
		
	private void drag(int x_cord, int y_cord) {    	    	 
		
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mDragView.getLayoutParams();
        layoutParams.x = x_cord;
        layoutParams.y = y_cord;

        WindowManager mWindowManager = (WindowManager) getContext().getSystemService("window");               
        mWindowManager.updateViewLayout(mDragView, layoutParams);
	}
	
	/**
	 * Copies the item's drawing cache into a new bitmap and shows it in a floating ImageView
	 * window at (x, y). The padding and black background give it a 1 px border.
	 */
	private void startDrag(int itemIndex, int x, int y) {    	

       View item = childs.get(itemIndex);    	
    	if (item == null){
    		return;
    	}
    	   	    	
    	item.setDrawingCacheEnabled(true);  	
    	
    	Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());

        WindowManager.LayoutParams _windowParams = new WindowManager.LayoutParams();
              
        _windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        _windowParams.x = x;
        _windowParams.y = y;

        _windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        _windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so the window ignores touches and the gesture stays
        // with the handle.
        _windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        _windowParams.format = PixelFormat.TRANSLUCENT;
        _windowParams.windowAnimations = 0;

        ImageView v = new ImageView(context);

        v.setImageBitmap(bm);
        v.setPadding(1, 1, 1, 1);
        v.setBackgroundColor(getResources().getColor(R.color.black));

        WindowManager mWindowManager = (WindowManager) context.getSystemService("window");
        // Any leftover floating copy is removed first, so only one exists at a time.
        if (mDragView != null) {
            mWindowManager.removeView(mDragView);
        }
        mWindowManager.addView(v, _windowParams);
        
    	mDragView = v;
    }
    
    /**
     * Removes the floating copy and, if the drop point lands on another item, swaps the dragged
     * item with it; nothing happens when no drag is active.
     */
    private void stopDrag(int x, int y) {

    	if (mDragView != null) { 
    	    mDragView.setVisibility(View.GONE); 
    	    WindowManager wm = (WindowManager)getContext().getSystemService("window"); 
    	    wm.removeView(mDragView); 
    	    mDragView.setImageDrawable(null); 
    	    mDragView = null; 
		
    	    View dropView = getChildByPosition(x, y);
    	
    	    if(dropView != null && dropView != dragetView && dropView instanceof RelativeLayout){
    		
    		    RelativeLayout rl = (RelativeLayout)dropView;
    		
    		    // A drop on topView swaps with the last view inside infoLayout, which is the first
    		    // item.
    		    if(dropView.getId() == R.id.topView){
    			
    			    LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
    			    replaceViews(dragetView, infoLayout.getChildAt(infoLayout.getChildCount() - 1));
    			
    		    }else{
    			    replaceViews(dragetView, rl);
    		    }
		    }
    	
    	    dragetView = null;   	
    	} 
    }
    
    /**
     * Hit-tests direct children using their margins as position and their measured size, with
     * strict bounds, so a point on an edge misses. A hit on a child that holds infoLayout returns
     * the last view inside it, and null means no hit.
     */
    private View getChildByPosition(int x, int y){
    	
    	View child = null;
    	
    	for(int i=0; i<getChildCount(); i++){
    		
    		child = getChildAt(i);
    		
    		RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
    		
    		int top = childParams.topMargin;
    		int left = childParams.leftMargin;
    		int bottom  = top + child.getHeight();
    		int right = left + child.getWidth();

    		if(x > left && x < right && y > top && y < bottom){
    			if(child.findViewById(R.id.infoLayout) != null ){
    				LinearLayout infoLayout = (LinearLayout) child.findViewById(R.id.infoLayout);
    				return infoLayout.getChildAt(infoLayout.getChildCount() - 1);
    			}else{
    				return child;
    			}	
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Swaps two items in childs and on screen. When either one is the first item, the two change
     * containers: the grid item moves into infoLayout and the first item takes the grid item's
     * layout params. Otherwise the two grid items trade layout params, and the manager gets the
     * same index swap.
     */
    private void replaceViews(View oldView, View newView){
    	
    	int index_1 = childs.indexOf(oldView);
    	int index_2 = childs.indexOf(newView);
    	
    	LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
    	
    	if(index_1 == 0){
    		
    		infoLayout.removeView(childs.get(index_1));
			removeView(childs.get(index_2));
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childs.get(index_2).getLayoutParams();
			
			infoLayout.addView(childs.get(index_2));								
			// This is the two-argument addView, not the override above, so the item is neither
			// decorated again nor re-registered with the manager.
			addView(childs.get(index_1), layoutParams);				
		}else if(index_2 == 0){
			
			infoLayout.removeView(childs.get(index_2));
			removeView(childs.get(index_1));
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childs.get(index_1).getLayoutParams();
			infoLayout.addView(childs.get(index_1));								
			addView(childs.get(index_2), layoutParams);
			
		}else{	
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) childs.get(index_1).getLayoutParams();
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) childs.get(index_2).getLayoutParams();
			
			getChildAt(indexOfChild(childs.get(index_1))).setLayoutParams(layoutParams2);
			getChildAt(indexOfChild(childs.get(index_2))).setLayoutParams(layoutParams1);
		}
    	
    	childs.set(index_1, newView);
    	childs.set(index_2, oldView);
    	
    	manager.replaceRunnerInfoItems(index_1, index_2);
    }

    /**
     * Shows each divider pair once the item count passes 1, 3, 5 and 7 in turn; e.g. four items
     * show the first two pairs.
     */
    private void refreshDeviders(){
    	
    	View devider_1 = findViewById(R.id.firstDevider);
    	View devider_2 = findViewById(R.id.secondDevider);
    	View devider_3 = findViewById(R.id.thirdDevider);
    	View devider_4 = findViewById(R.id.fourDevider);
    	
    	View dev_1 = findViewById(R.id.firstDeviderV);
    	View dev_2 = findViewById(R.id.secondDeviderV);
    	View dev_3 = findViewById(R.id.thirdDeviderV);
    	View dev_4 = findViewById(R.id.fourDeviderV);
    	
    	if(childs.size() > 1){
    		devider_1.setVisibility(View.VISIBLE);
    		dev_1.setVisibility(View.VISIBLE);
    	}else{
    		devider_1.setVisibility(View.GONE);
    		dev_1.setVisibility(View.GONE);
    	}

    	if(childs.size() > 3){
    		devider_2.setVisibility(View.VISIBLE);
    		dev_2.setVisibility(View.VISIBLE);
    	}else{
    		devider_2.setVisibility(View.GONE);
    		dev_2.setVisibility(View.GONE);
    	}
    	
    	if(childs.size() > 5){
    		devider_3.setVisibility(View.VISIBLE);
    		dev_3.setVisibility(View.VISIBLE);
    	}else{
    		devider_3.setVisibility(View.GONE);
    		dev_3.setVisibility(View.GONE);
    	}
    	
    	if(childs.size() > 7){
    		devider_4.setVisibility(View.VISIBLE);
    		dev_4.setVisibility(View.VISIBLE);
    	}else{
    		devider_4.setVisibility(View.GONE);
    		dev_4.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Reads the label of the item at index; this text is the key handed to the manager on add and
     * removal.
     */
    private String getChildText(int index){
    	TextView textView = (TextView) childs.get(index).findViewById(R.id.textLabel);
		return textView.getText().toString();
    }
}
