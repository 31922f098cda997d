/*
 * Runs a text search over menu content, started from a menu item passed in the intent. Each
 * keystroke that reaches the minimum query length starts a short, capped AsyncXmlSearch whose
 * results fill a suggestion list. Submitting the query starts a full search and shows a loading
 * adapter until resultSearchListener puts in the real results. Both searches run on the shared
 * thread pool and use the same search directory, source and associated item taken from the intent.
 * Both listeners recolour the returned items with the intent's text colours before handing them to
 * an adapter.
 */
package com.telvozo.sjmediamir;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.telvozo.sjmediamir.adapters.LoadingAdapter;
import com.telvozo.sjmediamir.adapters.SearchInterimListAdapter;
import com.telvozo.sjmediamir.adapters.SubMenuListAdapter;
import com.telvozo.sjmediamir.async_tasks.AsyncServerQuery;
import com.telvozo.sjmediamir.async_tasks.AsyncXmlSearch;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Activity for search
 */
public class SearchActivity extends ActionBarActivity {

    /**
     * Image view whose bitmap is loaded from the file path in the "sub_background" extra.
     */
    private UpdatedImage background;
    private ListView lwResults;
    private SearchView searchView;

    /**
     * Both colours stay black unless the intent supplies them, and changeTextColors copies them
     * onto every search result.
     */
    private Integer textColor = Color.BLACK;
    private Integer textColorHover = Color.BLACK;

    private Item associatedItem;

    private int minInterimQueryTextLength;
    private int maxInterimQueryResultsCount;

    private ListView lwInterimResults;
    private String searchDirName = null;
    /**
     * The most recent suggestion search, kept so the next keystroke can cancel it before starting
     * another.
     */
    private AsyncTask<Void, Void, Void> interimResultsAsyncTask;
    /**
     * One executor shared through ThreadPoolManager, so searches from this screen run on the same
     * pool as other work that uses it.
     */
    private ThreadPoolExecutor threadPoolExecutor = ThreadPoolManager.getInstance().getThreadPoolExecutor();
    /**
     * Search source read from the intent's item; "remains" also starts a remains download in
     * onCreate.
     */
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        lwResults = (ListView) findViewById(R.id.list);
        lwInterimResults = (ListView) findViewById(R.id.interim_results);
        searchView = (SearchView) findViewById(R.id.search);
        background = (UpdatedImage) findViewById(R.id.background);
        LinearLayout interimResultsLayout = (LinearLayout) findViewById(R.id.interim_results_layout);
        ViewGroup.LayoutParams layoutParams = interimResultsLayout.getLayoutParams();
        // The suggestion area gets a height computed from the screen size with a factor of 0.3, so
        // the list below it keeps the rest of the screen.
        layoutParams.height = new ScreenSizeCalculator(this).getMultipleScreenHeight(0.3f);

        searchView.setOnQueryTextListener(onQueryTextListener);
        searchView.setOnCloseListener(onCloseListener);
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        searchView.requestFocus(); // For fast input (search icon click not required)
        // hide the soft keyboard if you touch results list
        lwResults.setOnTouchListener((View v, MotionEvent event) -> {
            hideInterimResultListView();
            hideSoftKeyboard();
            return false;
        });

        Intent intent = getIntent();
        if (intent!=null){
            background.setImageBitmapFromFile(intent.getStringExtra("sub_background"));
            textColor = intent.getIntExtra("text_color", Color.BLACK);
            textColorHover = intent.getIntExtra("text_color_hover", Color.BLACK);
            // If these extras are missing, the defaults 4 and 5 are used.
            minInterimQueryTextLength = intent.getIntExtra("min_interim_result_count", 4);
            maxInterimQueryResultsCount = intent.getIntExtra("min_interim_query_length", 5);
            searchDirName = intent.getStringExtra("search_dir_name");
        }
        Item item = getItemByIntent();
        if (item!=null){
            from = item.getSearchFrom();
            associatedItem = item.getChildItem();
            // The case-insensitive match also accepts values such as "Remains". The query is
            // created without a listener, so this activity does nothing with its result.
            if ("remains".equalsIgnoreCase(from)) {
                // request remains from server
                AsyncServerQuery remainsLoader = new AsyncServerQuery(this,
                        null,
                        AsyncServerQuery.QueryType.GET_REMAINS,
                        null);
                remainsLoader.execute();
            }
        }
        // Runs after the intent is read, so the colour from the "text_color" extra is used rather
        // than the black default.
        setSearchViewTextColor(textColor);
    }

    private void setSearchViewTextColor(Integer color){
        try {
            // Looks up the SearchView's inner text field by its framework id name. If it is not
            // found, the id is 0, the lookup gives null, and the exception is caught, so the field
            // keeps its default colour.
            int id = searchView.getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setTextColor(color);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {

        /**
         * Called for enter button or search icon click
         */
        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Hides any open suggestions and clears their adapter, so a late suggestion result has
            // nothing to appear in once the full search starts.
            hideInterimResultListView();
            new AsyncXmlSearch(SearchActivity.this, newText, resultSearchListener)
                    .setSearchDirName(searchDirName)
                    .setFrom(from)
                    .setAssociatedItem(associatedItem)
                    .executeOnExecutor(threadPoolExecutor);
            // The placeholder stays until resultSearchListener sets the real adapter when the
            // search ends.
            lwResults.setAdapter(new LoadingAdapter(SearchActivity.this));
            hideSoftKeyboard();
            return false;
        }

        /**
         * Called for every character input
         */
        @Override
        public boolean onQueryTextChange(String newText) {
            // Every keystroke first closes the suggestions. With the minimum at 4, typing "abc"
            // only hides the list, while "abcd" starts a new suggestion search and shows the list
            // again, empty until results arrive.
            hideInterimResultListView();
            if (newText.length() >= minInterimQueryTextLength){
                if (interimResultsAsyncTask!=null){
                    // cancel(false) does not interrupt the running work. It only keeps
                    // onPostExecute from running, so a late result cannot overwrite newer
                    // suggestions. A task still queued never runs.
                    interimResultsAsyncTask.cancel(false);
                }
                interimResultsAsyncTask = new AsyncXmlSearch(SearchActivity.this, newText, interimResultSearchListener)
                        .setCheckGroupNames(false)
                        .setMaxResultCount(maxInterimQueryResultsCount)
                        .setSearchDirName(searchDirName)
                        .setFrom(from)
                        .setAssociatedItem(associatedItem)
                        .executeOnExecutor(threadPoolExecutor);
                // Made visible at once, with no adapter; the list fills when
                // interimResultSearchListener runs.
                showInterimResultListView();
            }
            return false;
        }
    };

    private SearchView.OnCloseListener onCloseListener = () -> {
        hideInterimResultListView();
        return false;
    };

    private void showInterimResultListView(){
        lwInterimResults.setVisibility(View.VISIBLE);
    }

    private void hideInterimResultListView(){
        // Dropping the adapter means that showing the list again does not bring back suggestions
        // from an older query.
        lwInterimResults.setAdapter(null);
        lwInterimResults.setVisibility(View.GONE);
    }

    private void hideSoftKeyboard() {
        SomeMethods.hideSoftKeyboard(this, searchView);
    }

    /**
     * Fills the suggestion list. A result arriving after its task was cancelled by a newer
     * keystroke never reaches this listener.
     */
    private AsyncXmlSearch.ISearchListener interimResultSearchListener = new AsyncXmlSearch.ISearchListener() {
        @Override
        public void onSearchEnd(Menu menu) {
            changeTextColors(menu);
            SearchInterimListAdapter listAdapter = new SearchInterimListAdapter(SearchActivity.this, menu);
            lwInterimResults.setAdapter(listAdapter);
        }
    };

    private AsyncXmlSearch.ISearchListener resultSearchListener = new AsyncXmlSearch.ISearchListener() {
        @Override
        public void onSearchEnd(Menu menu) {
            changeTextColors(menu);
            SubMenuListAdapter adapter = new SubMenuListAdapter(SearchActivity.this, menu, SubMenuListAdapter.MENU_TYPE_SEARCH);
            // A search that finds nothing shows this text instead of an empty list.
            adapter.setEmptyListText(getString(R.string.nothing_is_found));
            lwResults.setAdapter(adapter);
        }
    };

    /**
     * Applies both intent colours to each top-level item and to each item inside each group. A
     * null menu, item list, group list, group or item is skipped, and the menu is changed in
     * place.
     */
    private void changeTextColors(Menu menu){
        if (menu!=null){
            ArrayList<Item> items = menu.getItems();
            if (items!=null){
                for (Item item : items){
                    if (item!=null){
                        item.setTextColor(textColor);
                        item.setTextColorHover(textColorHover);
                    }
                }
            }
            List<Group> groups = menu.getGroups();
            if (groups!=null){
                for (Group group : groups){
                    if (group!=null){
                        for (Item item : group.getItems()){
                            if (item!=null){
                                item.setTextColor(textColor);
                                item.setTextColorHover(textColorHover);
                            }
                        }
                    }
                }
            }
        }
    }

}
