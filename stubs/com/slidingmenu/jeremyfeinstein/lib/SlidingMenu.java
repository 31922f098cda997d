package com.slidingmenu.jeremyfeinstein.lib;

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
 * Stand-in for the SlidingMenu library: a frame holding a menu view on the left (and, if set, a
 * secondary menu on the right) behind the content view. Showing a menu makes it visible and moves
 * the content aside, so that only the behind offset of the content stays in sight; a tap on that
 * part closes the menu, and a horizontal swipe opens or closes it as the touch mode allows.
 */
public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY_MENU = 2;
    private static final int TOUCH_MARGIN_DP = 48;

    private View menu;
    private View secondaryMenu;
    private View content;
    private int showing = SHOWING_CONTENT;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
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

    public void setSecondaryMenu(View view) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = view;
        addView(secondaryMenu, menu != null ? 1 : 0,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        updateShowing();
    }

    /**
     * Width in pixels of the content left in sight while a menu is shown; the menu takes the rest.
     */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void showMenu() {
        if (menu != null) {
            setShowing(SHOWING_MENU);
        }
    }

    public void showSecondaryMenu() {
        if (secondaryMenu != null) {
            setShowing(SHOWING_SECONDARY_MENU);
        }
    }

    public void showContent() {
        setShowing(SHOWING_CONTENT);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return showing != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SHOWING_SECONDARY_MENU;
    }

    private void setShowing(int showing) {
        this.showing = showing;
        updateShowing();
    }

    private void updateShowing() {
        if (menu != null) {
            menu.setVisibility(showing == SHOWING_MENU ? VISIBLE : GONE);
        }
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(showing == SHOWING_SECONDARY_MENU ? VISIBLE : GONE);
        }
        if (content != null) {
            int menuWidth = getMenuWidth(getWidth());
            content.setTranslationX(showing == SHOWING_MENU ? menuWidth
                    : showing == SHOWING_SECONDARY_MENU ? -menuWidth : 0);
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
        if (secondaryMenu != null) {
            secondaryMenu.getLayoutParams().width = menuWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateShowing();
    }

    private boolean isOnContent(float x) {
        int menuWidth = getMenuWidth(getWidth());
        return showing == SHOWING_MENU ? x >= menuWidth : x < getWidth() - menuWidth;
    }

    private boolean isSwipe(MotionEvent ev) {
        float xDiff = Math.abs(ev.getX() - initialMotionX);
        float yDiff = Math.abs(ev.getY() - initialMotionY);
        if (!slidingEnabled || xDiff <= touchSlop || xDiff <= yDiff) {
            return false;
        }
        if (isMenuShowing() || touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        return touchModeAbove == TOUCHMODE_MARGIN
                && ((menu != null && initialMotionX < touchMargin)
                || (secondaryMenu != null && initialMotionX > getWidth() - touchMargin));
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
                return slidingEnabled && touchModeAbove != TOUCHMODE_NONE || isMenuShowing();
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && isSwipe(ev)) {
                    isBeingDragged = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    if (ev.getX() > initialMotionX) {
                        swipeRight();
                    } else {
                        swipeLeft();
                    }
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

    private void swipeRight() {
        if (showing == SHOWING_SECONDARY_MENU) {
            showContent();
        } else if (showing == SHOWING_CONTENT) {
            showMenu();
        }
    }

    private void swipeLeft() {
        if (showing == SHOWING_MENU) {
            showContent();
        } else if (showing == SHOWING_CONTENT) {
            showSecondaryMenu();
        }
    }
}
