package com.fenrodex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrodex.ContextHolder;
import com.fenrodex.R;
import com.fenrodex.adapter.SectionedAdapter;
import com.fenrodex.data.ImageManager;

/**
 * <code>RPScrollView</code> is an wrapper for to be an instance of ScrollView. </br> 
 * What this class should do?</br>
 * <li> Manipulate elements inside itself due to scrolling</li>
 * <li> Make "trick" of unlimited scrolling </li> 
 */
public class RPScrollView extends ScrollView {

    /** The index after the last cell added from the adapter */
    private int lastCellIndex;

    /** The total measured height of the cells added on init */
    private int childsHeight;

    private SectionedAdapter adapter;

    private int arraySize;

    /** The index of the first cell in the ArrayList */
    private int firstCellIndex;

    /** Height to fill with cells: twice the screen height */
    private int neededHeight;

    /**
     * Layout resource that showLoadingView inflates as child 0, but only when mainContent has no
     * children yet.
     */
    private int headerViewId = 0;

    /**
     * Scroll offset where the first real cell begins, i.e. header height plus placeholder height.
     * Zero means unset, and computeVerticalScrollRange then fills it with the header height.
     */
    private int pTop = 0;

    /**
     * initViews applies this on every call; initNoData and showLoadingView apply it only when they
     * create mainContent.
     */
    private int paddingBotom = 0;

    private int averageCellHeight;

    /**
     * Children are 0 header, 1 placeholder, then from 2 the cells for adapter positions
     * firstCellIndex - 1 up to lastCellIndex - 1.
     */
    private LinearLayout mainContent;

    public RPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Example: an 800 px tall display gives a neededHeight of 1600 px.
        neededHeight = display.getHeight() * 2;
    }

    /**
     * The method will accept layout of view to be used for header of ScrollView
     * 
     * @param headerView
     *            header layout resource id of the scroll view.
     */
    public void setHeaderView(int headerView) {
        headerViewId = headerView;
    }

    /**
     * The methods will get current Context from
     * <code>ContextHolder.getInstance().getContext()</code>
     * 
     * @return the Context property form ContextHolder instance.
     */
    public Context getCurrentContext() {
        return ContextHolder.getInstance().getContext();
    }

    /**
     * Fills the view with the first cells from the adapter.
     */
    public void initViews() {

        if (mainContent == null) {
            mainContent = new LinearLayout(getCurrentContext());
            mainContent.setOrientation(android.widget.LinearLayout.VERTICAL);
            mainContent.setId(R.id.mainScrollView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            mainContent.setLayoutParams(params);
            addView(mainContent);
        }
        mainContent.setPadding(0, 0, 0, paddingBotom);
        
        ImageView loading = (ImageView) findViewById(R.id.loading_image);
        if (loading != null) {
            ImageManager.hideLoading(loading);
        }

        // Remove all views from main linear layout except first header view
        if (mainContent.getChildCount() > 1) {
            mainContent.removeViews(1, mainContent.getChildCount() - 1);
        }
        // Placeholder cell standing in for the cells scrolled out above
        LinearLayout fakeCell = new LinearLayout(getCurrentContext());
        // Starts at zero height. processChildsDown grows it by each cell it removes from the top,
        // so the cells below keep their scroll positions.
        fakeCell.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
        mainContent.addView(fakeCell);

        // Add cells until the needed height is filled or the data runs out
        lastCellIndex = 0;
        childsHeight  = 0;
        // When this loop ends, lastCellIndex is the number of cells added, which is also the next
        // adapter position to append.
        while (childsHeight < neededHeight && lastCellIndex != arraySize) {

            View cell = adapter.getView(lastCellIndex, null, this);

            // Both specs are 0, meaning UNSPECIFIED, so each cell reports its natural height.
            cell.measure(0, 0);

            childsHeight += cell.getMeasuredHeight();

            lastCellIndex++;
            mainContent.addView(cell);

        }
        // At least one cell must have been added, or this divides by zero. Example: cells of 100,
        // 100 and 101 px give 301 / 3 + 1 = 101.
        averageCellHeight = (childsHeight / lastCellIndex) + 1;
        
        // Always first cell will be first
        firstCellIndex = 1;
    }
    
    /**
     * Shows the message below the placeholder instead of cells and leaves the cell indexes
     * untouched. With at most three children, onScrollChanged recycles nothing.
     */
    public void initNoData(String message) {

        if (mainContent == null) {
            mainContent = new LinearLayout(getCurrentContext());
            mainContent.setOrientation(android.widget.LinearLayout.VERTICAL);
            mainContent.setId(R.id.mainScrollView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            mainContent.setLayoutParams(params);
            mainContent.setPadding(0, 0, 0, paddingBotom);
            addView(mainContent);
        }

        ImageView loading = (ImageView) findViewById(R.id.loading_image);
        if (loading != null) {
            ImageManager.hideLoading(loading);
        }

        // Remove all views from main linear layout except first header view
        if (mainContent.getChildCount() > 1) {
            // removeViewsInLayout skips the layout request, but the addView calls below make one.
            mainContent.removeViewsInLayout(1, mainContent.getChildCount() - 1);
        }
        // Placeholder cell standing in for the cells scrolled out above
        LinearLayout fakeCell = new LinearLayout(getCurrentContext());
        fakeCell.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
        mainContent.addView(fakeCell);
        
        TextView label = new TextView(getCurrentContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(params);
        label.setText(message);
        label.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        label.setTextColor(Color.BLACK);
        label.setTextSize(18);
        mainContent.addView(label);
    }

    /**
     * Method implemented for calling of loading visual cell while data are loading on the back thread.
     * Modules using base view may not worry about implementation.
     * 
     * @param loadingViewHeight the height of loading cell.
     */
    public void showLoadingView(int loadingViewHeight) {

        if (mainContent == null) {
            mainContent = new LinearLayout(getCurrentContext());
            mainContent.setOrientation(android.widget.LinearLayout.VERTICAL);
            mainContent.setId(R.id.mainScrollView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            mainContent.setLayoutParams(params);
            mainContent.setPadding(0, 0, 0, paddingBotom);
            addView(mainContent);
        }

        // Remove all views from main linear layout except first header view
        if (mainContent.getChildCount() > 1) {
            mainContent.removeViews(1, mainContent.getChildCount() - 1);
        }

        // Add header view
        if (mainContent.getChildAt(0) == null) {
            // A header kept from an earlier call is reused; this runs only while mainContent is
            // empty.
            View headerView = View.inflate(ContextHolder.getInstance().getContext(), headerViewId, null);
            mainContent.addView(headerView);
        }

        View lodingView = View.inflate(getCurrentContext(), R.layout.loading_screen, null);
        
        lodingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, loadingViewHeight));
        lodingView.setBackgroundResource(R.color.baseBackgroun);
        mainContent.addView(lodingView);
        
        // Start animation
        ImageView loading = (ImageView) findViewById(R.id.loading_image);
        // findViewById searches this view's tree, so it finds the image in the loading view just
        // added. The loading_screen layout has to contain loading_image.
        ImageManager.showLoading(loading);
    }

    public void setAdapter(SectionedAdapter adapter) {
        this.adapter = adapter;
    }

    public SectionedAdapter getAdapter() {
        return adapter;
    }

    public int getArraySize() {
        return arraySize;
    }

    public void setArraySize(int arraySize) {
        this.arraySize = arraySize;
    }
    
    /**
     * Process view cells when scroll going down
     */
    private void processChildsDown() {

        // Child 2 is the topmost real cell. Its height moves into the placeholder so the cells
        // below do not shift up.
        View cell = mainContent.getChildAt(2);

        LinearLayout fakeCell = (LinearLayout) mainContent.getChildAt(1);
        int newHeight = fakeCell.getLayoutParams().height + cell.getHeight();

        mainContent.removeViewAt(2);
        adapter.removeImageView(firstCellIndex, cell);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, newHeight);
        fakeCell.setLayoutParams(params);

        // The caller must have checked that lastCellIndex is below arraySize. The new cell goes to
        // the bottom.
        mainContent.addView(adapter.getView(lastCellIndex, null, mainContent));
        lastCellIndex++;
        firstCellIndex++;
    }

    /**
     * Process view cells when scroll going up
     */
    private void processChildsUp() {

        if (adapter != null) {

            LinearLayout childAt = (LinearLayout) mainContent.getChildAt(1);
            View cell = mainContent.getChildAt(mainContent.getChildCount() - 1);

            mainContent.removeViewAt(mainContent.getChildCount() - 1);
            adapter.removeImageView(lastCellIndex, cell);

            LinearLayout fakeCell = (LinearLayout) mainContent.getChildAt(1);
            // This shrinks the placeholder by the bottom cell's height, which equals the height of
            // the cell put back on top only because all cells share one height.
            int newHeight = fakeCell.getLayoutParams().height - cell.getHeight();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, newHeight);
            fakeCell.setLayoutParams(params);

            firstCellIndex--;
            // Example: firstCellIndex 5 becomes 4, and adapter position 3 is inserted just below
            // the placeholder.
            mainContent.addView(adapter.getView(firstCellIndex - 1, null, mainContent), 2);
            lastCellIndex--;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // This needs the header, the placeholder and at least two cells, because child 3 supplies
        // the cell height.
        if (mainContent.getChildCount() > 3) {

            // Layouts are containing the same height cells.
            int cellHeight = mainContent.getChildAt(3).getHeight();
            
            // Heights are 0 before the first layout, and returning here avoids dividing by zero
            // below.
            if (cellHeight == 0) {
                return;
            }

            // Counts the whole cells between pTop and the top edge. Example: pTop 200, cell height
            // 100 and t 550 give 3. Scrolling down then recycles 2 cells and pTop becomes 400,
            // leaving one cell above the edge.
            int scrolledCount = (t - pTop) / cellHeight;


            if (scrolledCount > 1 && t - oldt > 0) {

                for (int i = 0; i < scrolledCount - 1; i++) {
                    if (lastCellIndex >= arraySize) {

                        // Accept bottom limit for scroll view
                        mainContent.setMinimumHeight(0);
                        break;
                    }

                    pTop += cellHeight;
                    processChildsDown();
                }

            } else if (scrolledCount < 1) {
                // Less than one whole cell lies above the edge, so 1 - scrolledCount cells are put
                // back. Example: t 150 px above pTop gives -1, so two cells return.
                for (int i = 0; i < 1 - scrolledCount; i++) {
                    if (firstCellIndex > 1) {
                        pTop -= cellHeight;
                        processChildsUp();
                    } else {
                        // Reset top fake cell to zero
                        LinearLayout fakeCell = (LinearLayout) mainContent.getChildAt(1);
                        // No cells are left above, so the placeholder is emptied and pTop goes
                        // back to the header height.
                        pTop = mainContent.getChildAt(0).getHeight();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
                        fakeCell.setLayoutParams(params);
                        break;
                    }
                }
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    protected int computeVerticalScrollRange() {

        if (mainContent == null) {
            return super.computeVerticalScrollRange();
        }
        else {
            if (pTop == 0){
                pTop = mainContent.getChildAt(0).getHeight();
            }
            // While cells remain, this reports an estimate for the whole list so the range does
            // not stop at the last added cell. Example: header 50, average 101 and 40 items give
            // 4090.
            if (lastCellIndex < arraySize) {
                int headerHeight = mainContent.getChildAt(0).getHeight();
                return (headerHeight + (averageCellHeight * arraySize));
            }
            else {
                return super.computeVerticalScrollRange();
            }
        }
    }

    @Override
    public void fling(int velocityY) {
        // Only downward flings are capped at 800; upward flings, with negative velocity, pass
        // through unchanged.
        if (velocityY > 800){
            super.fling(800);
        } else {
            super.fling(velocityY);
        }
    }

    public int getPaddingBotom() {
        return paddingBotom;
    }

    public void setPaddingBotom(int paddingBotom) {
        this.paddingBotom = paddingBotom;
    }
    
    public LinearLayout getMainContent(){
        return mainContent;
    }
}
