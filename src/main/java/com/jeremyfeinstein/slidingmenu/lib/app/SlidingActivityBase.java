/*
 * Declares what an activity offers for a sliding menu: access to the SlidingMenu, setting the view
 * placed behind the content, a switch for the action bar sliding, and calls to show content, menu
 * or secondary menu, or toggle.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

    SlidingMenu getSlidingMenu();

    void setBehindContentView(int layoutResID);

    void setBehindContentView(View view);

    void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

    void showContent();

    void showMenu();

    void showSecondaryMenu();

    void toggle();
}
