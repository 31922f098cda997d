package com.telvozo.sjmediamir.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.adapters.SlidingMenuListAdapter;
import com.telvozo.sjmediamir.adapters.SubMenuListAdapter;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.UpdatedImage;

/**
 * Screen with the side menu of main.xml behind its content, when main.xml asks for one
 * (menu_type "sliding_menu" or "sliding_menu_square"). The menu shows the items of the file named
 * by main.xml's sliding_menu attribute, or main.xml's own items when it names none.
 */
public class SlidingMenuActivity extends IntentActivity implements SlidingActivityBase {

    private SlidingMenu slidingMenu;
    /**
     * Read only in onPostCreate, so it must be set before then.
     */
    private boolean isSlidingActionBarEnabled = false;
    private boolean isSlidingMenuRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        slidingMenu = new SlidingMenu(this);
        // With TOUCHMODE_MARGIN, only a drag from the screen's edge opens the menu, and swipes
        // elsewhere stay with the content.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // This many pixels of the content stay visible while the menu is open; the square menu's
        // width is computed from the same value.
        slidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.sliding_menu_behind_offset));
    }

    /**
     * The menu is put around the content here, after the screen has set its content view in
     * onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Menu mainMenu = MenuStore.getInstance(this).getMainMenu();
        // If removeSlidingMenu was called in onCreate, the flag is already set here and the menu
        // is never attached.
        if (!isSlidingMenuRemoved && mainMenu != null && mainMenu.hasSlidingMenu()) {
            setBehindContentView(createMenuView(mainMenu));
            // SLIDING_WINDOW moves the action bar with the content; SLIDING_CONTENT moves only the
            // content view.
            slidingMenu.attachToActivity(this,
                    isSlidingActionBarEnabled ? SlidingMenu.SLIDING_WINDOW : SlidingMenu.SLIDING_CONTENT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the screen only on the next press.
        if (isSlidingMenuShown()) {
            showContent();
        } else {
            super.onBackPressed();
        }
    }

    private View createMenuView(Menu mainMenu) {
        View menuView = getLayoutInflater().inflate(R.layout.slidingmenumain, null);

        UpdatedImage background = (UpdatedImage) menuView.findViewById(R.id.background);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        background.setImageBitmapFromFile(mainMenu.getSlidingMenuBackground(), true);

        ListView list = (ListView) menuView.findViewById(R.id.slidingmenumain);
        Menu menu = getSlidingMenuStructure(mainMenu);
        if (Menu.MENU_TYPE_SLIDING_MENU_SQUARE.equals(mainMenu.getMenuType())) {
            // Example: on a 1080 px wide screen with a 120 px behind offset, the menu is 960 px
            // wide.
            int slidingMenuWidth = new ScreenSizeCalculator(this).getScreenWidth()
                    - getResources().getDimensionPixelSize(R.dimen.sliding_menu_behind_offset);
            list.setAdapter(new SlidingMenuListAdapter(this, menu, slidingMenuWidth));
        } else {
            list.setAdapter(new SubMenuListAdapter(this, menu, SubMenuListAdapter.MENU_TYPE_SLIDING));
        }

        return menuView;
    }

    /**
     * Read once and kept in MenuStore, which drops it together with the main menu.
     */
    private Menu getSlidingMenuStructure(Menu mainMenu) {
        MenuStore menuStore = MenuStore.getInstance(this);
        Menu menu = menuStore.getSlidingMenu();
        if (menu == null) {
            String fileName = mainMenu.getSlidingMenuFileName();
            // When main.xml names no menu file, main.xml's own items are used.
            menu = fileName == null ? mainMenu : new XmlReader(this).getMenuStructure(fileName);
            menuStore.setSlidingMenu(menu);
        }
        return menu;
    }

    /**
     * The first row of a "sliding_menu" list: the menu's sliding_menu_top_image across the whole
     * width.
     */
    public static View getTopImage(Context context, Menu menu) {
        UpdatedImage topImage = new UpdatedImage(context);
        topImage.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        topImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        topImage.setImageBitmapFromFile(menu.getSlidingMenuTop());
        return topImage;
    }

    private boolean isSlidingMenuAttached() {
        // attachToActivity gives the menu a parent, which is how being attached is recognized.
        return slidingMenu.getParent() != null;
    }

    private boolean isSlidingMenuShown() {
        return isSlidingMenuAttached() && slidingMenu.isMenuShowing();
    }

    public void showSlidingMenu() {
        if (isSlidingMenuAttached()) {
            showMenu();
        }
    }

    /**
     * Keeps this screen without the side menu. Called in onCreate the menu is never attached;
     * called later it is closed and can no longer be swiped open.
     */
    public void removeSlidingMenu() {
        isSlidingMenuRemoved = true;
        if (isSlidingMenuAttached()) {
            showContent();
            // The menu stays attached, but it is shut and can no longer be swiped open.
            slidingMenu.setSlidingEnabled(false);
        }
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void setBehindContentView(int layoutResID) {
        // Inflating without a parent drops the layout root's own params; the MATCH_PARENT ones
        // below are used instead.
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
        // This replaces any menu view set earlier.
        slidingMenu.setMenu(view);
    }

    /**
     * true: the action bar slides with the content; false (the default): only the content view
     * does. Takes effect when the menu is attached in onPostCreate.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        isSlidingActionBarEnabled = slidingActionBarEnabled;
    }

    @Override
    public void showContent() {
        slidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        slidingMenu.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        slidingMenu.showSecondaryMenu();
    }

    @Override
    public void toggle() {
        slidingMenu.toggle();
    }
}
