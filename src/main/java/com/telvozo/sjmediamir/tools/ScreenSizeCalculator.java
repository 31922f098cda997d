package com.telvozo.sjmediamir.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen sizes in pixels, as the display is turned now.
 */
public class ScreenSizeCalculator {

    private Context context;
    private DisplayMetrics displayMetrics;

    public ScreenSizeCalculator(Context context) {
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    /**
     * The given share of the screen width, e.g. 0.1 of 1080 px gives 108.
     */
    public int getMultipleScreenWidth(float multiplier) {
        // The cast cuts toward zero, e.g. 0.33 of 1080 gives 356 (356.4).
        return (int) (getScreenWidth() * multiplier);
    }

    public int getMultipleScreenHeight(float multiplier) {
        return (int) (getScreenHeight() * multiplier);
    }

    /**
     * The shorter side of the screen.
     */
    public int getMinSize() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public int dpToPx(int dp) {
        // Rounded to the nearest pixel, e.g. 3 dp at density 1.5 gives 5 px (4.5 rounds up).
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    /**
     * The theme's action bar height, or 0 when the theme gives none.
     */
    public int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        // true resolves references, so data holds the dimension itself and not a resource id.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, displayMetrics);
        }
        return 0;
    }

    /**
     * The system's status bar height, or 0 when the system gives none.
     */
    public int getStatusBarHeight() {
        // Looked up by name among the platform's resources; 0 means there is no such resource.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
