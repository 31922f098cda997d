package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library: a frame holding a menu view on the left behind the content
 * view. Showing the menu makes it visible and moves the content aside, so that only the behind
 * offset of the content stays in sight; a tap on that part closes the menu, and a horizontal swipe
 * opens it (from the left margin) or closes it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int TOUCHMODE_MARGIN = 0;

    private static final int TOUCH_MARGIN_DP = 48;

    private View menu;
    private View content;
    private boolean menuShowing;
    private int behindOffset;
    private boolean slidingEnabled = true;

    private int touchSlop;
    private int touchMargin;
    private float initialMotionX;
    private float initialMotionY;
    private boolean isBeingDragged;

    public SlidingMenu(Context context) {
        super(context);
        init();
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchMargin = (int) (TOUCH_MARGIN_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * Puts this menu in the activity: SLIDING_WINDOW takes the whole window, action bar included,
     * as its content, SLIDING_CONTENT only the activity's content view, so it must come after
     * setContentView.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu is already attached");
        }
        // Any style but SLIDING_WINDOW counts as content here, while the library throws
        // IllegalArgumentException for other values.
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View child = parent.getChildAt(0);
        if (child != null) {
            parent.removeView(child);
            setContent(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateShowing();
    }

    public View getContent() {
        return content;
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        updateShowing();
    }

    public View getMenu() {
        return menu;
    }

    /**
     * Width in pixels of the content left in sight while a menu is shown; the menu takes the rest.
     */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    /**
     * The app asks for TOUCHMODE_MARGIN only: a swipe opens the menu when it starts in the left
     * margin.
     */
    public void setTouchModeAbove(int mode) {
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void showMenu() {
        if (menu != null) {
            setShowing(true);
        }
    }

    /**
     * The app sets no secondary menu, so there is none to show.
     */
    public void showSecondaryMenu() {
    }

    public void showContent() {
        setShowing(false);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    private void setShowing(boolean menuShowing) {
        // The menu opens and closes at once here, while the library slides it.
        this.menuShowing = menuShowing;
        updateShowing();
    }

    private void updateShowing() {
        if (menu != null) {
            menu.setVisibility(menuShowing ? VISIBLE : GONE);
        }
        if (content != null) {
            content.setTranslationX(menuShowing ? getMenuWidth(getWidth()) : 0);
        }
    }

    private int getMenuWidth(int width) {
        return Math.max(0, width - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = getMenuWidth(MeasureSpec.getSize(widthMeasureSpec));
        if (menu != null) {
            menu.getLayoutParams().width = menuWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateShowing();
    }

    private boolean isOnContent(float x) {
        return x >= getMenuWidth(getWidth());
    }

    private boolean isSwipe(MotionEvent ev) {
        float xDiff = Math.abs(ev.getX() - initialMotionX);
        float yDiff = Math.abs(ev.getY() - initialMotionY);
        if (!slidingEnabled || xDiff <= touchSlop || xDiff <= yDiff) {
            return false;
        }
        return menuShowing || (menu != null && initialMotionX < touchMargin);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                isBeingDragged = false;
                // While a menu is shown, the part of the content in sight takes no touches of its own.
                return isMenuShowing() && isOnContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && isSwipe(ev)) {
                    isBeingDragged = true;
                }
                return isBeingDragged;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = ev.getX();
                initialMotionY = ev.getY();
                isBeingDragged = false;
                return slidingEnabled || menuShowing;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && isSwipe(ev)) {
                    isBeingDragged = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    // a swipe to the right opens the menu, one to the left closes it
                    setShowing(menu != null && ev.getX() > initialMotionX);
                } else if (isMenuShowing() && isOnContent(ev.getX())) {
                    showContent();
                }
                isBeingDragged = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                return true;
            default:
                return true;
        }
    }
}
