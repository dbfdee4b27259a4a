/*
 * Lays out item views supplied by an Adapter as a horizontally paged grid, each page one viewport
 * wide, placing them by absolute margins inside a single RelativeLayout child. Only items in a
 * window around the current page exist as views. On each scroll change, updateView works out the
 * visible and buffered item ranges, and updateCache trims and extends the live view list at both
 * ends. Views leaving the window are pooled by class so allocateView can reuse them. On touch
 * release the view snaps to a page, going one page further when a fling began and ended on the
 * same page. setAdapter must run before anything shows, and nothing is placed until onLayout
 * supplies the page width.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.Deallocable;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class S8ScrollView extends HorizontalScrollView {

    /**
     * Static, so every instance shares it; it defers relayouts and scrolls until after the current
     * layout or scroll callback returns.
     */
    private static final Handler     handler     = new Handler();

    protected GestureDetector        gestureDetector;
    
    /**
     * When false, onInterceptTouchEvent never takes touches away from the item views.
     */
    public boolean scrollingEnabled = true;
    
    
    /**
     * Order in which item indices fill a page: ColumnFirst fills each column top to bottom before
     * the next column, RowFirst fills each row left to right before the next row.
     */
    public enum FillingOrder {
        ColumnFirst,
        RowFirst
    };

    /**
     * Sole child of the scroll view; every item view is added to it with margins computed in
     * updateView.
     */
    protected RelativeLayout         contentView = null;
    /**
     * Display density; adapter sizes are multiplied by it, and the public size getters divide by
     * it.
     */
    protected float                  scale;
    
    /**
     * Sizes and paddings are in density-independent units and are multiplied by scale in
     * setAdapter; a non-positive rowsPerPage becomes 1 and a non-positive itemsPerRow becomes 3.
     */
    public interface Adapter {
        float getItemWidth();
        float getItemHeight();
        float getVerticalSpacing();
        float getHorizontalSpacing();
        float getContentPaddingLeft();
        float getContentPaddingTop();
        float getContentPaddingRight();
        float getContentPaddingBottom();
        int rowsPerPage();
        int itemsPerRow();
        int getNumberOfItems();
        /**
         * The class needs a public constructor taking a Context, because allocateView creates new
         * views through it by reflection.
         */
        Class<? extends View> getItemViewClass(int position);
        /**
         * Called for every view handed to a position, recycled ones included, so it must reset all
         * of the view's content.
         */
        void setupView(int position, View view);
        FillingOrder getScrollViewFillingOrder();
    }

    /**
     * This class calls only onNumberOfPageChanged and the two-argument onCurrentPageChanged;
     * isFromScrolling is true when the change came from onScrollChanged.
     */
    public interface PageChangeListener {
        void onNumberOfPageChanged(int numberOfPage);
    	void onCurrentPageChanged(int currentPage, boolean isFromScrolling);
        void onCurrentPageChanged(int currentPage);
    }

    protected Adapter                adapter = null;
    protected PageChangeListener     pageChangeListener = null;
    
    protected float                  itemWidth;
    protected float                  itemHeight;
    protected float                  horizontalSpacing;
    protected float                  horizontalSpacingH;
    protected float                  verticalSpacing;
    /**
     * Width of one page, equal to the view's width once onLayout has run; while it is 0,
     * updateView does nothing.
     */
    protected float                  scrollWidth = 0;
    protected float                  contentWidth = 0;
    protected float                  contentHeight = 0;
    
    protected int                    numberOfColumns = 0;
    protected int                    numberOfPages = 0;
    /**
     * Page holding the viewport's center; set to -1 by setAdapter so the next updateView reports a
     * change.
     */
    protected int                    currentPage = -1;
    /**
     * Page passed to setAdapter, applied by onLayout and then reset to -1.
     */
    protected int                    initialPage = -1;
    
    protected int                    rowsPerPage = 0;
    protected int                    itemsPerRow = 0;
    protected int                    numberOfItemsPerPage = 0;
    /**
     * Extra items kept as views before and after the current page, derived from preloadPageSize in
     * setAdapter.
     */
    protected int                    bufferPrev = 0;
    protected int                    bufferNext = 0;

    protected float                  contentPaddingLeft = 0;
    protected float                  contentPaddingRight = 0;
    protected float                  contentPaddingTop = 0;
    protected float                  contentPaddingBottom = 0;
    
    /**
     * Buffered range from the last updateView; -1 tells updateCache to build the cache from
     * scratch instead of extending it.
     */
    protected int                    startPosition = -1;
    protected int                    endPosition = -1;

    /**
     * Page at the last ACTION_DOWN; a fling changes page only if the touch ends on this same page.
     */
    protected int                    touchDownPage = -1;
    
    /**
     * First and last item positions of the views in currentItemViews, in list order.
     */
    protected int                    cachedStartPosition = -1;
    protected int                    cachedEndPosition = -1;

    protected LinkedList<View>       currentItemViews = null;
    /**
     * Detached views keyed by runtime class, so a view is reused only for an item asking for the
     * same class.
     */
    protected Map<Class<? extends View>, List<View>>
                                     recycledItemViews = null;
    
    protected FillingOrder           fillingOrder = FillingOrder.ColumnFirst;
    
    /**
     * Fraction of a page kept loaded on each side; it only takes effect at the next setAdapter,
     * which turns it into bufferPrev and bufferNext.
     */
    private float                    preloadPageSize = 0.33333333f;
    
    /**
     * Direction of the last fling seen by the gesture detector; read and cleared on ACTION_UP.
     */
    protected boolean                flingNext;
    protected boolean                flingPrev;

    /**
     * Set by the first onLayout; until then setAdapter leaves the view update to onLayout.
     */
    private boolean                  didOnLayout = false;

    /**
     * Reuses a pooled view of the adapter's class or builds one through its Context constructor,
     * then lets the adapter bind it. Failures in either step are logged, not rethrown, so a failed
     * construction returns null, which the layout loop skips.
     */
    private View allocateView(int position) {
        Class<? extends View> viewClass = adapter.getItemViewClass(position);
        View view = retrieveRecycledViews(viewClass);
        if (view == null)
        {
        	try {
	            Constructor<? extends View> viewConstructor = viewClass.getConstructor(Context.class);
	            view = viewConstructor.newInstance(this.getContext());
	            
        	}
        	catch (Exception e)
        	{
        		Log.e("Halden", "create market item view error", e);
        	}
        }
        
        try {
        	adapter.setupView(position, view);
        } 
        catch (Exception e) 
        {
        	Log.e("Halden", "In setupView exception ", e);
        }
        
        return view;
    }

    /**
     * Maps an item index to its global column across all pages. Example with 2 rows and 3 per row:
     * item 8 is on page 1 at offset 2, giving column 3+1=4 for ColumnFirst and 3+2=5 for RowFirst.
     */
    private int getColumnOfPositionAt(int position)
    {
        int page = position / numberOfItemsPerPage;
        int columnOfPage = position % numberOfItemsPerPage;
        
        int columnPos = fillingOrder == FillingOrder.ColumnFirst ? columnOfPage / rowsPerPage : columnOfPage % itemsPerRow;
        int scrollAt = page*itemsPerRow + columnPos;
        
        return scrollAt;
    }
    
    /**
     * Brings currentItemViews in line with the wanted range. With a negative startPosition it
     * allocates the whole range. Otherwise it recycles views before bufStartPos, appends positions
     * after the cached end, recycles views past bufEndPos and prepends positions before the cached
     * start, so views still in range are kept. forceRefresh selects the buffered range instead of
     * only startPos..endPos.
     */
    private void updateCache(boolean forceRefresh, int startPos, int endPos, int bufStartPos, int bufEndPos) {
        if (startPosition < 0) { // the item data was changed, rebuild the cache
            if (forceRefresh) {
                startPos = bufStartPos;
            }
            if (forceRefresh) {
                endPos = bufEndPos;
            }
            for (int pos = startPos; pos <= endPos; ++pos) {
                currentItemViews.addLast(allocateView(pos));
                if (pos == startPos) {
                    cachedStartPosition = pos;
                    cachedEndPosition = pos;
                } else {
                    cachedEndPosition = pos;
                }
            }
        } else { // the view was scrolled, add views at the edges
            for (int pos = cachedStartPosition; pos < bufStartPos && !currentItemViews.isEmpty(); ++pos) {
                recycleView(currentItemViews.removeFirst());
                ++cachedStartPosition;
            }
            int tmpStartPos = forceRefresh ? Math.max(endPosition + 1, bufStartPos) : startPos;
            int tmpEndPos = forceRefresh ? bufEndPos : endPos;
            // An emptied list gets sentinel bounds so updateCachedPositions adopts the new range
            // outright; otherwise appending resumes right after the last cached item so no
            // position is allocated twice.
            if (currentItemViews.isEmpty()) {
                cachedStartPosition = Integer.MAX_VALUE;
                cachedEndPosition = Integer.MIN_VALUE;
            } else {
                tmpStartPos =  cachedEndPosition + 1;
            }
            for (int pos = tmpStartPos; pos <= tmpEndPos; ++pos) {
                currentItemViews.addLast(allocateView(pos));
            }
            updateCachedPositions(tmpStartPos, tmpEndPos);
            
            // Trims views beyond the buffer end, one position at a time from the tail.
            for (int pos = cachedEndPosition; pos > bufEndPos && !currentItemViews.isEmpty(); --pos) {
                recycleView(currentItemViews.removeLast());
                --cachedEndPosition;
            }
            tmpStartPos = forceRefresh ? bufStartPos : startPos;
            tmpEndPos = forceRefresh ? Math.min(startPosition - 1, bufEndPos) : endPos;
            // Same sentinel handling; prepending walks backwards from just before the first cached
            // item so the list stays in ascending item order.
            if (currentItemViews.isEmpty()) {
                cachedStartPosition = Integer.MAX_VALUE;
                cachedEndPosition = Integer.MIN_VALUE;
            } else {
                tmpEndPos =  cachedStartPosition - 1;
            }
            for (int pos = tmpEndPos; pos >= tmpStartPos; --pos) {
                currentItemViews.addFirst(allocateView(pos));
            }
            updateCachedPositions(tmpStartPos, tmpEndPos);
        }
    }

    /**
     * Only ever widens the cached range; against the MAX/MIN sentinels it simply takes startPos
     * and endPos.
     */
    private void updateCachedPositions(int startPos, int endPos)
    {
        if (startPos  < cachedStartPosition)
            cachedStartPosition = startPos;
        if (endPos > cachedEndPosition)
            cachedEndPosition = endPos;
    }

    /**
     * Whole pages times itemsPerRow plus the column inside the page. Example: page width 1000,
     * left padding 20, item width 300, spacing 20, 3 per row: x=1650 is page 1 at offset 650, and
     * (650-20)/320 truncates to 1, so column 4.
     */
    protected int getColumnAt(int x) {
        if (scrollWidth == 0) return 0;
        int scrollW = (int)scrollWidth;
        int page = x / scrollW;
        x %= scrollW;
        return page*itemsPerRow + (int)((x - contentPaddingLeft) / (itemWidth + horizontalSpacing));
    }
    
    /**
     * Shared by both constructors: sets the density, installs the content child, and creates the
     * view list, the pool and, in touch mode only, the fling detector.
     */
    protected void initialize() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        scale = metrics.density;
        // Keeps the divisions by scale in the size getters meaningful.
        if (scale <= 0.0) {
        	scale = 1.0f;
        }
        
        contentView = new RelativeLayout(this.getContext());
        addView(contentView);

        currentItemViews = new LinkedList<View>();
        recycledItemViews = new HashMap<Class<? extends View>, List<View>>();

        // Outside touch mode gestureDetector stays null, which also turns off interception in
        // onInterceptTouchEvent.
        if (isInTouchMode())
        {
            gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener()
                                            {
                                                @Override
                                                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                                                       float velocityX, float velocityY) {
                                                	// The listener only records direction: a negative x
                                                	// velocity (finger moving left) means next page; the
                                                	// scroll itself happens on ACTION_UP in
                                                	// onTouchEvent.
                                                	if (velocityX < 0) {
                                                	    flingNext = true;
                                                	} else {
                                                		flingPrev = true;
                                                	}
                                                	return super.onFling(e1, e2, velocityX, velocityY);
                                                }
                                            });
        }
        
        flingNext = false;
        flingPrev = false;
        setSmoothScrollingEnabled(true);
        
        if (this.isInEditMode()) {
            // Tint the scroll view region in edit mode.
            this.setBackgroundColor(Color.argb(102, 0, 0, 0));
        }
    }

    public S8ScrollView(Context context) {
        super(context);
        initialize();
    }
    
    public S8ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Without a detector the view never intercepts, so children receive every touch.
    	if (gestureDetector == null)
    		return false;

        gestureDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Remembers the starting page so onTouchEvent can tell a fling within a page from a
            // drag that already crossed pages.
            touchDownPage = this.currentPage;
        }
        
        if (scrollingEnabled)
        	return super.onInterceptTouchEvent(ev);
        
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        didOnLayout = true;

        int w = this.getWidth();
        // Page width follows the view width; a change resizes the content and forces a full
        // rebuild.
        if (this.scrollWidth != w)
        {
            scrollWidth = w;
            contentWidth = scrollWidth*numberOfPages;
            if (contentWidth > 0)
                contentView.setMinimumWidth((int)contentWidth);
            
            // Posted so the rebuild runs after this layout pass instead of changing children
            // during it.
            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateView(0, true, true);
                                }
            });
        }
        
        // Applies the page given to setAdapter once a page width exists, since getPosition depends
        // on scrollWidth.
        if (initialPage >= 0) {
            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                	scrollToPage(initialPage, false);
                                    initialPage = -1;
                                }
            });
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll step refreshes the current page and the item window, flagging page changes
        // as coming from scrolling.
        updateView(l, false, false, true);
    }

    /**
     * Linear scan for the first page starting beyond x, minus one. Example: width 1000, 3 pages,
     * x=1500: page 2 starts at 2000 > 1500, so the result is 1. Any x past the last page start
     * gives the last page; with zero pages and x > 0 the result is -1.
     */
    protected int getPage(float x) {
        if (x <= 0) return 0;
        int page = 0;
        for (; page < numberOfPages; page++) {
            float pos = getPosition(page);
            if (pos > x) {
                break;
            }
        }
        return page-1;
    }
    
    protected float getPosition(int page) {
        if (page == 0) {
            return 0;
        }
        return page * scrollWidth;
    }

    /**
     * Size getters divide by density, returning the units the adapter uses.
     */
    public int getContentHeight() {
        return (int)(contentHeight/scale);
    }
    
    public ViewGroup getContentView() {
        return contentView;
    }

    public int getContentWidth() {
        return (int)(contentWidth/scale);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<View> getItemViews() {
        // The live list itself, changed by every updateView.
        return currentItemViews;
    }

    public int getNumberOfItemsPerPage() {
        return this.numberOfItemsPerPage;
    }
    
    public int getNumberOfPages() {
        return numberOfPages;
    }

    public int getScrollWidth() {
        return (int)(scrollWidth/scale);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
    	
    	// While the tutorial reports the user as inside it, touches are ignored; any failure of
    	// this reflective check is swallowed and the touch proceeds.
    	try {
    		Object tutInstance = TutorialParser.class.getMethod("instance").invoke(null);
    		Object inTutorial = TutorialParser.class.getMethod("isUserInTutorial").invoke(tutInstance);
    		if (inTutorial.equals(Boolean.TRUE)) {
    			return false;
    		}
    	} catch (Exception e) {};
    	
    	// The base class scrolls first, then the detector sees the event so onFling can set its
    	// flags before ACTION_UP is handled below.
    	super.onTouchEvent(ev);
    	if (gestureDetector != null)
    		gestureDetector.onTouchEvent(ev);

    	// On release the view always snaps to a page boundary: one page on after a fling that
    	// started and ended on the same page, otherwise the page under the viewport center.
    	if (ev.getAction() == MotionEvent.ACTION_UP) {
    		if (touchDownPage == currentPage) {
    			if (flingNext) {
    				scrollToNextPage(true);
    			} else if (flingPrev) {
    				scrollToPrevPage(true);
    			} else {
    				scrollToPage(currentPage, true);
    			}
    		} else {
    			scrollToPage(currentPage, true);
    		}
    		flingNext = false;
    		flingPrev = false;
    	} 
    	
    	return false;
    }
    
    public float preloadPageSize() {
        return preloadPageSize;
    }

    /**
     * Callers detach the view from contentView themselves; setAdapter and updateView both call
     * removeAllViews.
     */
    protected void recycleView(View view) {
        if (view == null) return;

        Class<?> viewClass = view.getClass();
        List<View> views = recycledItemViews.get(viewClass);
        if (views == null) {
            views = new LinkedList<View>();
            recycledItemViews.put((Class<? extends View>)viewClass, views);
        }
        views.add(view);
    }

    /**
     * Takes the oldest pooled view of exactly this class, or null when none is pooled.
     */
    protected View retrieveRecycledViews(Class<? extends View> viewClass) {
        if (viewClass == null) return null;
        
        List<View> views = recycledItemViews.get(viewClass);
        if (views == null || views.size() == 0) {
            return null;
        }
        return views.remove(0);
    }

    public void scrollToNextPage(boolean animated) {
        if (currentPage < numberOfPages-1) {
            scrollToPage(currentPage+1, animated);
        }
    }

    /**
     * Out-of-range pages are ignored; animated requests become an instant scrollTo when smooth
     * scrolling is off.
     */
    public void scrollToPage(int page, boolean animated) {
        if (page < 0 || page >= numberOfPages) return;

        if (animated && isSmoothScrollingEnabled()) {
            this.smoothScrollTo((int)getPosition(page), 0);
        } else {
            scrollTo((int)getPosition(page), 0);
        }
    }

    public void scrollToPrevPage(boolean animated) {
        if (currentPage > 0) {
            scrollToPage(currentPage-1, animated);
        }
    }

    /**
     * Resets all layout state for a new adapter; a null adapter releases every view instead. The
     * currentPage parameter is stored in initialPage, and a transAnimId of 0 means no animation.
     */
    public void setAdapter(Adapter adapter, int currentPage, int transAnimId) {
    	if (transAnimId != 0) {
    	    Animation animation = AnimationUtils.loadAnimation(getContext(), transAnimId);
    	    animation.setDuration(250);
    	    contentView.startAnimation(animation);
    	}
        
        this.adapter = adapter;

        // UI elements
        startPosition = -1;
        endPosition = -1;
        cachedStartPosition = -1;
        cachedEndPosition = -1;
        this.contentView.removeAllViews();
        // Old views go to the pool so the new adapter can reuse them by class.
        if (this.adapter != null)
        {
        	for (View itemView : this.currentItemViews) {
        		recycleView(itemView);
	        }
        } 
        else // no adapter set, means the current view will be destroyed.
        {
        	// Views implementing Deallocable are released, from both the live list and the pool.
        	for (View itemView : this.currentItemViews) {
        		if (itemView instanceof Deallocable) ((Deallocable)itemView).dealloc();
	        }
        	for (Map.Entry<Class<? extends View>, List<View>> entry : this.recycledItemViews.entrySet()) {
        		List<View> viewList = entry.getValue();
	            for (View itemView : viewList) {
	        		if (itemView instanceof Deallocable) ((Deallocable)itemView).dealloc();
	            }
	            viewList.clear();
	        }
        	this.recycledItemViews.clear();
        }
        this.currentItemViews.clear();
        
        int oldNumPages = this.numberOfPages;
        if (this.adapter != null) {

            itemWidth = this.adapter.getItemWidth() * scale;
            itemHeight = this.adapter.getItemHeight() * scale;
            horizontalSpacing = this.adapter.getHorizontalSpacing() * scale;
            horizontalSpacingH = horizontalSpacing/2;
            verticalSpacing = this.adapter.getVerticalSpacing() * scale;

            contentPaddingLeft = this.adapter.getContentPaddingLeft() * scale;
            contentPaddingRight = this.adapter.getContentPaddingRight() * scale;
            
            contentPaddingTop = this.adapter.getContentPaddingTop() * scale;
            contentPaddingBottom = this.adapter.getContentPaddingBottom() * scale;
            
            rowsPerPage = this.adapter.rowsPerPage();
            // The fallbacks of 1 row and 3 per row keep the divisions below away from zero.
            if (rowsPerPage <= 0) rowsPerPage = 1;
            itemsPerRow = this.adapter.itemsPerRow();
            if (itemsPerRow <= 0) itemsPerRow = 3;
            numberOfItemsPerPage = rowsPerPage*itemsPerRow;
            int items = this.adapter.getNumberOfItems();
            // Example: 14 items, 2 rows, 3 per row: 6 per page, giving 7 columns and 3 pages, the
            // last one partly filled.
            this.numberOfColumns = (int)Math.ceil((float)items/(rowsPerPage));
            this.numberOfPages = (int)Math.ceil((float)items/(numberOfItemsPerPage));

            // Before the first layout the width is estimated from item sizes; onLayout replaces it
            // with pages times page width.
            if (scrollWidth > 0) {
                contentWidth = scrollWidth * this.numberOfPages;
            } else {
                contentWidth = this.numberOfPages * itemsPerRow * (itemWidth + horizontalSpacing) - horizontalSpacing
                               + contentPaddingLeft + contentPaddingRight;
            }
            contentHeight = rowsPerPage * itemHeight + (rowsPerPage - 1) * verticalSpacing + contentPaddingTop + contentPaddingBottom;
            contentView.setMinimumWidth((int)contentWidth);
            contentView.setMinimumHeight((int)contentHeight);
            fillingOrder = this.adapter.getScrollViewFillingOrder();
        } else {
            // no adapter is set
            itemWidth = 0;
            itemHeight = 0;
            horizontalSpacing = 0;
            horizontalSpacingH = 0;
            verticalSpacing = 0;
            rowsPerPage = 0;
            itemsPerRow = 0;
            numberOfColumns = 0;
            numberOfPages = 0;
            numberOfItemsPerPage = 0;
            contentWidth = 0;
            contentHeight = 0;
            contentView.setMinimumWidth(0);
            contentView.setMinimumHeight(0);
            fillingOrder = FillingOrder.ColumnFirst;
        }

        bufferPrev = 0;
        bufferNext = 0;
        
        // ColumnFirst rounds the preload up to whole columns: 8 per page (2 rows of 4) at one
        // third needs ceil(2.67)=3, rounded to 4. RowFirst keeps all full rows plus the preloaded
        // part of one row: ceil(4/3)=2 gives 8-(4-2)=6.
        if (fillingOrder == FillingOrder.ColumnFirst) {
            int neededItems = (int)Math.ceil((float)numberOfItemsPerPage * preloadPageSize);
            if (neededItems > 0) {
                int items = ((neededItems-1)/rowsPerPage + 1)*rowsPerPage;
                bufferNext = bufferPrev = items;
            }
        } else {
            int neededItems = (int)Math.ceil((float)itemsPerRow * preloadPageSize);
            if (neededItems > 0) {
                int items = numberOfItemsPerPage - (itemsPerRow - neededItems);
                bufferNext = bufferPrev = items;
            }
        }
        
        
        this.currentPage = -1;
        if (oldNumPages != this.numberOfPages && this.pageChangeListener != null) {
            this.pageChangeListener.onNumberOfPageChanged(this.numberOfPages);
        }
        
        // Unqualified currentPage is the parameter. If the view is already scrolled, the jump
        // happens now so the old offset does not survive; otherwise onLayout performs it.
        this.initialPage = currentPage;
        if (this.getScrollX() != 0) {
            scrollToPage(this.initialPage, false);
        }
        
        // Before the first layout scrollWidth is 0, and onLayout rebuilds anyway.
        if (didOnLayout) {
            this.updateView(this.getScrollX(), false, true);
        }
    }
    
    public void setPageChangeListener(PageChangeListener listener) {
    	this.pageChangeListener = listener;
    }

    public void setPreloadPageSize(float preloadPageSize) {
        this.preloadPageSize = preloadPageSize;
    }

    /**
     * This form reports page changes as not coming from scrolling.
     */
    protected void updateView(final int scrollX, boolean forceRefresh, final boolean forceRelayout) {
        this.updateView(scrollX, forceRefresh, forceRelayout, false);
    }
    
    /**
     * Rebuilds around the current scroll position; refresh=true also recycles every live view
     * first.
     */
    public void updateViews(boolean refresh) {
        updateView(getScrollX(), refresh, true);
    }
    
    /**
     * Recomputes the current page, the visible and buffered item ranges, then reuses or rebuilds
     * the cache and re-places every live view. forceRelayout makes updateCache fill the whole
     * buffered range rather than only the visible one.
     */
    protected void updateView(final int scrollX, boolean forceRefresh, final boolean forceRelayout, boolean isScrolling) {
        if (adapter == null || scrollWidth == 0) {
            return;
        }
        
        int numItems = adapter.getNumberOfItems();
        
        int oldCurrentPage = currentPage;
        // The page is picked by the viewport center, so whichever page is more than half visible
        // wins.
        currentPage = getPage(scrollX+scrollWidth/2);
        if (oldCurrentPage != currentPage && this.pageChangeListener != null) {
        	this.pageChangeListener.onCurrentPageChanged(currentPage, isScrolling);
        }
        
        // A column index times rowsPerPage is the first item index of that column.
        int startPos = getColumnAt(scrollX)*rowsPerPage;
        if (startPos < 0) startPos = 0;
        int endPos = getColumnAt(scrollX + (int)scrollWidth)*rowsPerPage;
        if (endPos < 0) endPos = numberOfItemsPerPage-1;
        else endPos = Math.min(endPos, numItems-1);
        
        // Example: 6 per page, current page 1, buffers of 2: the range is min(6-2, startPos)=4 to
        // max(11+2, endPos)=13, then clamped to the item count.
        int bufStartPos = Math.min(currentPage*numberOfItemsPerPage - bufferPrev, startPos);
        if (bufStartPos < 0) bufStartPos = 0;
        int bufEndPos = Math.max((currentPage+1)*numberOfItemsPerPage - 1 + bufferNext, endPos);
        if (bufEndPos >= numItems) bufEndPos = numItems - 1;
        
        // Scrolling settled exactly on a page: schedule a full relayout.
        if (!forceRelayout && scrollX == getPosition(currentPage)) {
            // Passing forceRelayout=true keeps the posted call from posting again.
            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateView(scrollX, false, true);
                                }
            });
        }

        // The early return needs the visible range inside the cache and, under forceRelayout, the
        // cache matching the buffered range exactly.
        boolean cacheUnchanged = (this.cachedStartPosition == bufStartPos && this.cachedEndPosition == bufEndPos);
        if (startPos >= cachedStartPosition && endPos <= cachedEndPosition) {
            if (forceRefresh == false && (!forceRelayout || cacheUnchanged)) {
                // cache is valid, no need to refresh
                return;
            }
        }
        
        // A negative startPosition makes updateCache allocate the range from scratch.
        if (forceRefresh) {
            while (!currentItemViews.isEmpty()) {
                recycleView(currentItemViews.remove(0));
            }
            this.startPosition = -1;
            this.endPosition = -1;
        }

        try {
            updateCache(forceRelayout, startPos, endPos, bufStartPos, bufEndPos);
            
            // All children are removed and re-added in cache order on each pass, so every view's
            // margins are recomputed.
            this.contentView.removeAllViews();

            int totalX = getColumnOfPositionAt(this.cachedStartPosition);
            
            FillingOrder cachedFillingOrder = this.adapter.getScrollViewFillingOrder();

            int posOnPageY = 0;
            for (View view : currentItemViews) {
                if (view == null) continue;

                // A recycled view's earlier params are reused; new views get item-sized params.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                if (params == null) {
                    params = new RelativeLayout.LayoutParams((int)itemWidth, (int)itemHeight);
                }
                
                int page = totalX / itemsPerRow;
                int x = totalX % itemsPerRow;
                
                // Example: page width 1000, left padding 20, item 300, spacing 20, 3 per row:
                // global column 4 is page 1, column 1, so leftMargin is 1000+20+320=1340.
                params.leftMargin = (int)(page*scrollWidth + (contentPaddingLeft + x*(itemWidth + horizontalSpacing)));
                params.topMargin = (int)(contentPaddingTop + posOnPageY * (itemHeight + verticalSpacing));
                
                view.setLayoutParams(params);
                
                this.contentView.addView(view);
            	
                // ColumnFirst steps down the rows and moves to the next column after the last row.
                // RowFirst steps across; after a row's last column it goes back to the page's
                // first column one row down, and after the last row it stays on the next page's
                // first column at row 0. With 3 per row and 2 rows, items 0-2 fill row 0, 3-5 row
                // 1, and item 6 starts page 1.
                if (cachedFillingOrder == FillingOrder.ColumnFirst) {
                	posOnPageY++;
                	posOnPageY %= rowsPerPage;
                    if (posOnPageY == 0) totalX++;
                } else {
                	totalX++;
                	
                	x++;
                	if (x >= itemsPerRow) {
                		if (posOnPageY < rowsPerPage - 1) {
                			posOnPageY++;
                			totalX = page*itemsPerRow;
                		} else {
                			posOnPageY = 0;
                		}
                	}
                	
                }
                
            }

        }catch (Exception e){

        	
        }
        // Recorded whether or not placement finished; a non-negative start makes the next
        // updateCache extend this range instead of rebuilding it.
        startPosition = bufStartPos;
        endPosition = bufEndPos;
    }
}
