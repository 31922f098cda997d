package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager turned on its side: pages follow each other from top to bottom and a vertical swipe
 * turns them. Touches reach the pager with X and Y swapped, so its horizontal dragging follows the
 * finger's vertical moves, and the page transformer moves each page from its place in the
 * horizontal strip to the same place in a vertical one.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The transformer cancels each page's horizontal offset and turns it into a vertical one.
        setPageTransformer(true, new VerticalPageTransformer());
        // Overscroll effects would belong to the horizontal strip, so they are turned off.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements PageTransformer {

        /**
         * Position 0 is the shown page, -1 the one above and 1 the one below.
         */
        @Override
        public void transformPage(View page, float position) {
            // Example: the page at position 1 sits one width to the right. Moving it by -width
            // brings it back to x 0, and +height puts it one page below.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /**
     * Swaps the coordinates, each scaled to the other side's length, so a swipe over the whole
     * height counts as one over the whole width. Swapping twice gives the event back as it was.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        // Example: in a 400×800 view, (100, 600) becomes (300, 200); swapping again gives (100,
        // 600) back.
        float newX = (event.getY() / height) * width;
        float newY = (event.getX() / width) * height;

        event.setLocation(newX, newY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // The page views below get the touch in their own coordinates again.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Here the event is left swapped, because the pager handles it itself.
        return super.onTouchEvent(swapXY(event));
    }
}
