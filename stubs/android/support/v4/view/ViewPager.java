/*
 * Paging follows the support library's ViewPager in outline, but this stub follows only the first
 * pointer, never asks a child view whether it can scroll before starting a drag, and gives every
 * page the full client width with no decor views.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the Android support library's ViewPager: lays its adapter's pages side by side in a
 * horizontal strip and scrolls so that the current one fills it. setCurrentItem, or a horizontal
 * swipe, moves to another page; the listener hears the scrolling, the page selected and the scroll
 * state. Only the current page and its neighbours are kept; the adapter destroys the others.
 */
public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Fixed at one page on each side, where the support library's ViewPager starts at one and lets
     * setOffscreenPageLimit raise it.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;
    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int MIN_FLING_VELOCITY = 400; // dips per second

    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Called for every page whenever the pager scrolls; position is the page's place relative to
     * the shown one: 0 shown, -1 one page to the left, 1 one page to the right.
     */
    public interface PageTransformer {

        void transformPage(View page, float position);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private PagerAdapter adapter;
    private int curItem;
    private OnPageChangeListener onPageChangeListener;
    private PageTransformer pageTransformer;
    private boolean reverseDrawingOrder;
    private int scrollState = SCROLL_STATE_IDLE;

    private Scroller scroller;
    private int touchSlop;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean isBeingDragged;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;

    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                pageScrolled();
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            completeScroll();
        }
    };

    public ViewPager(Context context) {
        super(context);
        init();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minimumFlingVelocity = (int) (MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            stopSettling();
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            items.clear();
            removeAllViews();
            curItem = 0;
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        if (adapter != null) {
            populate();
        }
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.reverseDrawingOrder = reverseDrawingOrder;
        pageTransformer = transformer;
        setChildrenDrawingOrderEnabled(transformer != null);
        transformPages();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Children draw in the order they were added, reversed or not, whereas the support
        // library's ViewPager sorts them by page position before applying the reverse flag.
        return reverseDrawingOrder ? childCount - 1 - i : i;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= adapter.getCount()) {
            item = adapter.getCount() - 1;
        }
        if (!always && item == curItem && !items.isEmpty()) {
            return;
        }
        boolean selectionChanged = item != curItem;
        curItem = item;
        populate();
        if (smoothScroll && getClientWidth() > 0) {
            smoothScrollTo(item * getClientWidth());
            if (selectionChanged) {
                dispatchOnPageSelected(item);
            }
        } else {
            if (selectionChanged) {
                dispatchOnPageSelected(item);
            }
            completeScroll();
        }
    }

    private void dispatchOnPageSelected(int position) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Makes the pages from one before to one after the current one and destroys the rest.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int start = Math.max(0, curItem - OFFSCREEN_PAGE_LIMIT);
        int end = Math.min(count - 1, curItem + OFFSCREEN_PAGE_LIMIT);
        for (Iterator<ItemInfo> iterator = items.iterator(); iterator.hasNext(); ) {
            ItemInfo ii = iterator.next();
            if (ii.position < start || ii.position > end) {
                iterator.remove();
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = adapter.instantiateItem(this, position);
                items.add(ii);
            }
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getClientWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getClientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (child.getVisibility() == GONE || ii == null) {
                continue;
            }
            int left = getPaddingLeft() + ii.position * width;
            child.layout(left, getPaddingTop(),
                    left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (scroller.isFinished() && !isBeingDragged) {
            scrollTo(curItem * width, 0);
        }
        transformPages();
    }

    private void transformPages() {
        int width = getClientWidth();
        if (pageTransformer == null || width <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (infoForChild(child) != null) {
                float position = (float) (child.getLeft() - getPaddingLeft() - getScrollX()) / width;
                pageTransformer.transformPage(child, position);
            }
        }
    }

    private void pageScrolled() {
        int width = getClientWidth();
        if (width > 0 && onPageChangeListener != null) {
            int position = getScrollX() / width;
            int offsetPixels = getScrollX() - position * width;
            onPageChangeListener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
        }
        transformPages();
    }

    private void smoothScrollTo(int x) {
        stopSettling();
        int dx = x - getScrollX();
        if (dx == 0) {
            completeScroll();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // A whole page takes the longest time, a short way back less.
        int duration = Math.max(100, MAX_SETTLE_DURATION * Math.min(Math.abs(dx), getClientWidth()) / getClientWidth());
        // The duration depends only on distance here; the support library's ViewPager also uses
        // the fling velocity when settling after a swipe.
        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        postOnAnimation(settleRunnable);
    }

    private void stopSettling() {
        scroller.abortAnimation();
        removeCallbacks(settleRunnable);
    }

    private void completeScroll() {
        stopSettling();
        int x = curItem * getClientWidth();
        if (getScrollX() != x) {
            scrollTo(x, 0);
            pageScrolled();
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialMotionX = lastMotionX = ev.getX();
            initialMotionY = ev.getY();
            isBeingDragged = false;
            if (scrollState == SCROLL_STATE_SETTLING) {
                // A touch catches a settling page.
                stopSettling();
                startDrag();
            }
        } else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged) {
            checkStartDrag(ev);
        }
        trackVelocity(ev);
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                if (scrollState == SCROLL_STATE_SETTLING) {
                    stopSettling();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkStartDrag(ev);
                }
                if (isBeingDragged) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    int target = determineTargetPage(velocity, ev.getX() - initialMotionX);
                    endDrag();
                    setCurrentItemInternal(target, true, true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    endDrag();
                    setCurrentItemInternal(curItem, true, true);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void checkStartDrag(MotionEvent ev) {
        float xDiff = Math.abs(ev.getX() - initialMotionX);
        float yDiff = Math.abs(ev.getY() - initialMotionY);
        // A drag starts once horizontal travel passes the slop and exceeds vertical travel, in
        // both touch methods; the support library's ViewPager, when intercepting, needs horizontal
        // travel above twice the vertical.
        if (xDiff > touchSlop && xDiff > yDiff) {
            startDrag();
            lastMotionX = ev.getX();
        }
    }

    private void startDrag() {
        isBeingDragged = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void performDrag(float x) {
        int width = getClientWidth();
        float scrollX = getScrollX() + lastMotionX - x;
        // A drag reaches as far as the neighbouring pages, the ones that are made.
        float leftBound = Math.max(0, curItem - 1) * width;
        float rightBound = Math.min(adapter.getCount() - 1, curItem + 1) * width;
        if (scrollX < leftBound) {
            scrollX = leftBound;
        } else if (scrollX > rightBound) {
            scrollX = rightBound;
        }
        // The fraction a pixel scroll can't take is kept for the next move.
        lastMotionX = x + scrollX - (int) scrollX;
        scrollTo((int) scrollX, 0);
        pageScrolled();
    }

    private int determineTargetPage(int velocity, float deltaX) {
        int width = getClientWidth();
        if (width <= 0) {
            return curItem;
        }
        int page = getScrollX() / width;
        float offset = (float) (getScrollX() - page * width) / width;
        int target;
        // A fling here needs the finger to have moved more than the touch slop; the support
        // library's ViewPager checks a separate minimum fling distance.
        if (Math.abs(velocity) > minimumFlingVelocity && Math.abs(deltaX) > touchSlop) {
            target = velocity > 0 ? page : page + 1;
        } else {
            // Half a page decides here; the support library's ViewPager moves on at 0.4 of a page
            // when the scrolled page is at or after the current item and at 0.6 otherwise.
            target = offset >= 0.5f ? page + 1 : page;
        }
        return Math.max(0, Math.min(adapter.getCount() - 1, target));
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void endDrag() {
        isBeingDragged = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
