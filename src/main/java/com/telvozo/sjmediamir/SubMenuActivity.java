/*
 * Shows a submenu read from an XML file named in the intent, and rebuilds it when that file is
 * updated or a child screen returns RESULT_OK. configureElements first marks items that have
 * stored info as having a hover, then adds generated items for two menu types. Those are
 * order-history entries from the local database, and electron remains fetched from the server, or
 * read from the database if the server returns no list. configureFinally then picks an adapter and
 * background by menu type, or shows an error text for a missing or empty menu. The bottom line
 * view is visible while data is pending and is hidden once it arrives.
 */
package com.telvozo.sjmediamir;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvozo.sjmediamir.adapters.BlocksVerticalListAdapter;
import com.telvozo.sjmediamir.adapters.SubMenuListAdapter;
import com.telvozo.sjmediamir.async_tasks.AsyncServerQuery;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.items_info.ItemInfo;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.remains.ElectronRemain;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that shows submenu lists.
 */
public class SubMenuActivity extends ActionBarActivity implements IFileUpdateListener {

    /**
     * Passed to SubMenuListAdapter so that children started from the list report back here;
     * onActivityResult reacts only to this code.
     */
    private static int REQUEST_CODE = 1;

    private DatabaseHelper databaseHelper;
    private UpdatedImage background;
    private ListView list;
    private LinearLayout bottomLine;
    /**
     * Name of the menu XML, used both to read the menu and as the key for the hover lookup in
     * addHovers.
     */
    private String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        background = (UpdatedImage) findViewById(R.id.background);
        bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
        list = (ListView) findViewById(R.id.list);
        bottomLine.setVisibility(View.VISIBLE);

        databaseHelper = DatabaseHelper.getInstance(this);
        fileName = getFileNameByIntent();
        // Without a file name from the intent, no menu is loaded and the list stays empty.
        if (fileName != null) {
            updateScreenRootXml(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean resultIsOk = resultCode == RESULT_OK;
        if (resultIsOk & (requestCode==REQUEST_CODE)){
            // Reads the menu again from the stored file name, so changes made on the child screen
            // are shown.
            Menu menu = new XmlReader(this).getMenuStructure(fileName);
            configureElements(menu, getString(R.string.error_no_information));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFileUpdate(String dirName, String fileName, Date fileLastModifyDate) {
        bottomLine.setVisibility(View.GONE);
        XmlReader xmlReader = new XmlReader(this);
        Menu menu = xmlReader.getMenuStructure(fileName);
        if (menu!=null){
            configureElements(menu, getString(R.string.error_no_information));
        }else{
            UserInterfaceHelper builder = new UserInterfaceHelper(this);
            builder.showErrorDialog(getString(R.string.error_cant_download_please_repeat));
        }
    }

    /**
     * For "remains_electron" the method returns early and leaves configureFinally to the server
     * callback, so the list is built only once the remains are known. Every other case, including
     * a null menu, goes straight to configureFinally.
     */
    private void configureElements(Menu menu, String errorListText){
        if (menu!=null){
            addHovers(menu);
            String menuType = menu.getMenuType();
            if (menuType!=null){
                switch (menuType){
                    case "sweet_tea_history":
                        addSweetTeaHistoryItems(menu);
                        break;
                    case "remains_electron":
                        bottomLine.setVisibility(View.VISIBLE);
                        new AsyncServerQuery(this, null, AsyncServerQuery.QueryType.GET_REMAINS,
                                (int code, String message, Object outputObject) -> {
                                    // Stays null unless the server returned a List.
                                    // addElectronRemains then falls back to the database, so
                                    // offline use still shows cached remains.
                                    List<ElectronRemain> electronRemains = null;
                                    switch (code){
                                        case IServerQueryListener.CODE_NO_CONNECTION:
                                        case IServerQueryListener.CODE_TIMEOUT:
                                            new Toaster(this).toastLong(message);
                                            // falls through: remains are still added
                                        case IServerQueryListener.CODE_ALL_RIGHT:
                                            if (outputObject instanceof List) {
                                                try {
                                                    electronRemains = (List<ElectronRemain>) outputObject;
                                                } catch (ClassCastException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            addElectronRemains(menu, electronRemains);
                                            break;
                                        // Any other code shows the message and adds no remains,
                                        // but the menu is still built below.
                                        default:
                                            new Toaster(this).toastLong(message);
                                            break;
                                    }
                                    configureFinally(menu, errorListText);
                                    // The callback ends the pending state by hiding the bottom
                                    // line that was shown before the query started.
                                    bottomLine.setVisibility(View.GONE);
                                }).setShowDialog(false)
                                .execute();
                        return;
                }
            }
        }
        configureFinally(menu, errorListText);
    }

    private void configureFinally(Menu menu, String errorListText){
        if (menu!=null && !menu.isMenuEmpty()){

            // Clears old images before the new adapter is set, so bitmaps from the previous list
            // are not left in place.
            clearUpdatedImages(false);
            ListAdapter adapter;
            configureNavigationBarContainer(menu.getNavigationBarContainer());
            list.setVisibility(View.VISIBLE);
            String menuType = menu.getMenuType();
            if (menuType!=null) {
                switch (menuType) {
                    case "feed":
                        setBackground(menu);
                        Drawable divider = ResourcesCompat.getDrawable(getResources(), R.drawable.divider_gray_horizontal, null);
                        list.setDivider(divider);
                        adapter = new SubMenuListAdapter(SubMenuActivity.this, menu, SubMenuListAdapter.MENU_TYPE_FEED);
                        break;
                    // Block menus set no background and keep the list's default divider.
                    case "blocks":
                        adapter = new BlocksVerticalListAdapter(SubMenuActivity.this, menu);
                        break;
                    default:
                        setBackground(menu);
                        // The default and null menu types share this setup; only these adapters
                        // get the request code used to refresh on return.
                        adapter = new SubMenuListAdapter(SubMenuActivity.this, menu);
                        ((SubMenuListAdapter)adapter).setRequestCode(REQUEST_CODE);
                }
            }else{
                setBackground(menu);
                adapter = new SubMenuListAdapter(SubMenuActivity.this, menu);
                ((SubMenuListAdapter)adapter).setRequestCode(REQUEST_CODE);
            }
            list.setAdapter(adapter);
            // Each recycled row has its images cleared recursively before reuse, so a row never
            // shows a picture from the item it showed before.
            list.setRecyclerListener((View view) ->{
                if (view instanceof  ViewGroup) {
                    new UserInterfaceHelper(this).recursiveClearUpdatedImages((ViewGroup) view);
                }
            });
        }else{
            // A missing or empty menu still gets an adapter, so the user sees the error text
            // instead of a blank list.
            SubMenuListAdapter subMenuListAdapter = new SubMenuListAdapter(SubMenuActivity.this, null);
            subMenuListAdapter.setEmptyListText(errorListText);
            list.setAdapter(subMenuListAdapter);
        }
    }

    private void addSweetTeaHistoryItems(Menu menu){
        // The cursor is walked from last row to first, so items are appended in reverse of the
        // query's order. For an empty cursor, isBeforeFirst is true at once and no items are
        // added.
        Cursor cursor = databaseHelper.getSweetTeaDatesByBasketId(menu.getBasketId());
        cursor.moveToLast();
        int idCol = cursor.getColumnIndex("id");
        int dateCol = cursor.getColumnIndex("date");
        String configFile = menu.getConfigurationFile();
        if (configFile==null) {
            // Every generated item needs a file name, so a missing configuration file becomes an
            // empty string.
            configFile = "";
        }
        while (!cursor.isBeforeFirst()){
            // take data
            int id = cursor.getInt(idCol);
            String date = cursor.getString(dateCol);

            // create new List item
            Item item = new Item();
            item.setFileName(configFile);
            item.setTitle(getString(R.string.order_by) + " " + date);
            item.setSweetTeaReportTimeId(id);
            // Each history entry opens as a price list for its report id.
            item.setType(Item.TYPE_PRICE_LIST);

            menu.addItem(item);
            cursor.moveToPrevious();
        }
        cursor.close();
    }

    private void addElectronRemains(Menu menu, List<ElectronRemain> electronRemains){
        String categoryId = menu.getCategoryId();
        List<ElectronRemain> electronRemainList;
        if (electronRemains==null) {
            // no list was given, take it from database
            electronRemainList = databaseHelper.getElectronRemainsByCategoryId(categoryId);
        } else {
            // the list was built from server
            electronRemainList = getRemainsByCategoryId(electronRemains, categoryId);
        }
        // A fresh Item stands in when the menu has no associated item, so toItem always gets a
        // parent.
        Item parent = menu.getAssociatedItem();
        if (parent==null){
            parent = new Item();
        }
        for (ElectronRemain electronRemain : electronRemainList){
            menu.addItem(electronRemain.toItem(parent));
        }
    }

    /**
     * Filters the given list in place and returns that same list. The index advances only when an
     * entry is kept, so removing an entry does not skip the next one. For example, with category
     * "7" and entries [7, 3, 3], i stays at 1 while both 3s are removed, leaving [7]. A null
     * category or list returns the input unchanged.
     */
    private List<ElectronRemain> getRemainsByCategoryId(List<ElectronRemain> electronRemains, String categoryId){
        if (categoryId!=null && electronRemains!=null){
            int i = 0;
            while (i < electronRemains.size()){
                if (!categoryId.equalsIgnoreCase(electronRemains.get(i).getCategoryId())){
                    electronRemains.remove(i);
                } else {
                    i++;
                }
            }
        }
        return electronRemains;
    }

    /**
     * Sets has hover attribute to items of menu. Modifies of menu.
     */
    private void addHovers(Menu menu){
        // Ids are compared ignoring case, and the inner loop stops at the first match. Each item
        // is therefore flagged at most once, at a cost of up to items × infos comparisons.
        ArrayList<ItemInfo> infos = databaseHelper.getItemsInfo(fileName, true);
        ArrayList<Item> items = menu.getItems();
        if ((infos==null)|(items==null)){
            return;
        }
        for (Item item : items){
            for (ItemInfo info : infos){
                if (info.getId().equalsIgnoreCase(item.getId())){
                    item.setHasHover(true);
                    break;
                }
            }
        }
    }

    private void setBackground(Menu menu){
        // FIT_XY stretches the image to the view's full size without keeping its aspect ratio.
        background.setImageBitmapFromFile(menu.getBackground(), true);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
    }

}
