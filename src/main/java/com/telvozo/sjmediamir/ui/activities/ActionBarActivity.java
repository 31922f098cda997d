/*
 * Inner screen on top of the side-menu screen: onCreate styles the action bar through
 * UserInterfaceHelper. Subclasses pass a navigation bar to configureNavigationBarContainer, which
 * rebuilds the options menu. Each item becomes a menu entry whose id is Menu.FIRST plus its index,
 * and onOptionsItemSelected turns the id back into that index to run the item's actions. The
 * screen also starts updates of its xml or html file and frees image bitmaps before it goes away.
 */
package com.telvozo.sjmediamir.ui.activities;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.models.NavigationBarContainer;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;

/**
 * Inner screen: an action bar with the title of the item that opened it and a back arrow that
 * closes the screen. The navigation bar of the screen's xml file is shown as action bar buttons.
 */
public class ActionBarActivity extends SlidingMenuActivity {

    /**
     * Null until a subclass configures it; onCreateOptionsMenu then adds no buttons and unknown
     * ids fall through to the superclass.
     */
    private NavigationBarContainer navigationBarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the sliding menu object already exists when the action
        // bar is set up.
        new UserInterfaceHelper(this).setActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (navigationBarContainer != null) {
            for (int i = 0; i < navigationBarContainer.size(); i++) {
                Item item = navigationBarContainer.get(i);
                // The id encodes the index, e.g. the third item (i = 2) gets Menu.FIRST + 2, which
                // onOptionsItemSelected subtracts back to 2.
                MenuItem menuItem = menu.add(Menu.NONE, Menu.FIRST + i, Menu.NONE, item.getTitle());
                // Items that do not fit in the bar go to the overflow menu.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                setMenuItemIcon(menuItem, item.getIconUrl());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            // The back arrow closes this screen and returns to whatever screen lies below it in
            // the back stack.
            finish();
            return true;
        }

        int index = itemId - Menu.FIRST;
        // The range check lets ids outside the navigation bar, or ids left over after the
        // container shrank, go on to the superclass.
        if (navigationBarContainer != null && index >= 0 && index < navigationBarContainer.size()) {
            new OnClickHelper(this, navigationBarContainer.get(index)).doListenerActions();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void setMenuItemIcon(final MenuItem menuItem, String iconFileName) {
        if (iconFileName != null) {
            // The icon is decoded as a square of navigation_bar_icon_size pixels.
            int iconSize = getResources().getDimensionPixelSize(R.dimen.navigation_bar_icon_size);
            final UpdatedImage updatedImage = new UpdatedImage(this);
            updatedImage.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {
                @Override
                public void onSetImage() {

                }

                @Override
                public void onGetBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The icon is set on the MenuItem captured when the menu was built, so a
                        // menu rebuilt before the bitmap arrives does not get this icon.
                        menuItem.setIcon(new BitmapDrawable(getResources(), bitmap));
                    }
                    updatedImage.cleanImage();
                }
            });
            updatedImage.setImageBitmapFromFile(iconFileName, iconSize, iconSize);
        }
    }

    /**
     * Replaces the navigation bar buttons; null removes them.
     */
    protected void configureNavigationBarContainer(NavigationBarContainer navigationBarContainer) {
        this.navigationBarContainer = navigationBarContainer;
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which adds the
        // buttons for the new container.
        invalidateOptionsMenu();
    }

    protected void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Brings the screen's xml file (the intent's file_name) up to date; the listener then builds
     * the screen from it.
     */
    protected void updateScreenRootXml(IFileUpdateListener fileUpdateListener) {
        // The "xml" type tells AsyncUpdateFile which kind of file to fetch for the intent's file
        // name.
        new AsyncUpdateFile(this, "xml", getFileNameByIntent(), fileUpdateListener).execute();
    }

    /**
     * The same for the screen's html page.
     */
    protected void updateScreenRootHtml(IFileUpdateListener fileUpdateListener) {
        new AsyncUpdateFile(this, "html", getFileNameByIntent(), fileUpdateListener).execute();
    }

    /**
     * Frees the bitmaps of the images on the screen; withSlidingMenu also those of the side menu.
     */
    protected void clearUpdatedImages(boolean withSlidingMenu) {
        UserInterfaceHelper userInterfaceHelper = new UserInterfaceHelper(this);
        // An attached side menu wraps the content, so its content view is searched; otherwise the
        // window's android.R.id.content is searched.
        boolean isSlidingMenuAttached = getSlidingMenu().getParent() != null;

        View content = isSlidingMenuAttached ? getSlidingMenu().getContent() : findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            userInterfaceHelper.recursiveClearUpdatedImages((ViewGroup) content);
        }

        View menu = getSlidingMenu().getMenu();
        // The side menu's images are freed only when asked for and when the menu is attached.
        if (withSlidingMenu && isSlidingMenuAttached && menu instanceof ViewGroup) {
            userInterfaceHelper.recursiveClearUpdatedImages((ViewGroup) menu);
        }
    }
}
