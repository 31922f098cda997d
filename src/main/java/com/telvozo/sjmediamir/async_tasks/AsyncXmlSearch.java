/*
 * Searches the app's bundled XML menu files, or the database remains, for a case-insensitive
 * substring and hands the matches to a listener on the UI thread. The first task to run parses the
 * whole "xml/" asset tree into a static FileInfo tree that all later tasks reuse. Other tasks that
 * start meanwhile wait until it is ready. Each search then walks that tree, or a named
 * subdirectory of it, checking group and item titles, descriptions and keywords. Matches are added
 * to a SearchResult until its maximum count is reached. The chainable setters must be called
 * before execute, because doInBackground reads the state they set.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.telvozo.sjmediamir.models.SearchResult;
import com.telvozo.sjmediamir.models.files_info.FileInfo;
import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.remains.ElectronRemain;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsyncXmlSearch extends AsyncTask<Void, Void, Void> {
    /**
     * The value of setFrom that makes doInBackground search the database remains instead of the
     * XML tree.
     */
    public static final String REMAINS = "remains";

    private Activity activity;
    private ISearchListener listener;

    private String query;
    private SearchResult searchResult;

    /**
     * When true, a group whose title or keyword matches is added as a whole and its own items are
     * not checked one by one.
     */
    private boolean checkGroupNames;

    private Item associatedItem;

    /**
     * True only in the task that won startFilesInfoCreate and therefore builds the shared tree.
     */
    private boolean isFilesInfoCreator;

    public AsyncXmlSearch(Activity activity, String query, ISearchListener listener) {
        checkGroupNames = true;

        searchResult = new SearchResult();

        this.activity = activity;
        this.query = query;
        this.listener = listener;
    }

    /**
     * Shared by every instance; volatile so that threads polling allFilesInfo see the tree as soon
     * as the creator assigns it.
     */
    private static volatile boolean isFilesInfoCreateStarted = false;
    private static volatile FileInfo allFilesInfo;

    @Override
    protected Void doInBackground(Void... params) {
        createAllFilesInfo();

        // The shared tree is built before this check, so even an empty query warms it; the
        // listener still gets the untouched, empty result.
        if (query == null || query.length() == 0) {
            return null;
        }

        Log.d("async xml search", "start searching: " + query);

        // The query is lowercased once here, and every field is lowercased before contains, so
        // matching ignores case: "Milk" finds "milk powder".
        query = query.toLowerCase();

        searchResult.clearResults();

        // With no source the XML tree is searched; "remains" searches the database; any other
        // value leaves the result empty.
        if (searchResult.getFrom() == null) {
            checkDirectoryRecursively(getSearchingFileInfo());
        } else {
            switch (searchResult.getFrom()) {
                case REMAINS:
                    searchFromRemains();
                    break;
            }
        }

        Log.d("async xml search", "finish searching: " + query);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.onSearchEnd(searchResult);
        }
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);

        // Releasing the flag lets a later task claim the creator role, since this one may not have
        // assigned allFilesInfo.
        if (isFilesInfoCreator) {
            isFilesInfoCreateStarted = false;
        }

        Log.d("async xml search", "canceled: " + query);
    }

    public AsyncXmlSearch setCheckGroupNames(boolean checkGroupNames) {
        this.checkGroupNames = checkGroupNames;

        return this;
    }

    public AsyncXmlSearch setMaxResultCount(int maxResultCount) {
        searchResult.setMaxResultCount(maxResultCount);

        return this;
    }

    public AsyncXmlSearch setFrom(String from) {
        searchResult.setFrom(from);

        return this;
    }

    /**
     * Prefixes a slash to match the names createFileInfo builds: "drinks/tea" becomes
     * "/drinks/tea"; null or empty leaves the whole tree searched.
     */
    public AsyncXmlSearch setSearchDirName(String searchDirName) {
        if (searchDirName != null && searchDirName.length() > 0) {
            searchDirName = "/" + searchDirName;
        }

        searchResult.setSearchDirName(searchDirName);

        return this;
    }

    public AsyncXmlSearch setAssociatedItem(Item associatedItem) {
        this.associatedItem = associatedItem;

        return this;
    }

    /**
     * Exactly one caller gets true from startFilesInfoCreate and parses the tree; every other
     * caller polls every 10 ms until allFilesInfo is set.
     */
    public void createAllFilesInfo() {
        if (allFilesInfo == null) {
            isFilesInfoCreator = startFilesInfoCreate();
            if (isFilesInfoCreator) {
                allFilesInfo = createFileInfo("");
            } else {
                try {
                    while (allFilesInfo == null) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized test-and-set: the first call returns true and flips the flag, and every later
     * call returns false.
     */
    private static synchronized boolean startFilesInfoCreate() {
        boolean isStarted = isFilesInfoCreateStarted;
        isFilesInfoCreateStarted = true;

        return !isStarted;
    }

    /**
     * Caches the last subdirectory looked up, so repeated searches of the same directory skip the
     * tree walk; a miss stays null and is retried next time.
     */
    private static FileInfo lastSearchingDirectory;

    private void searchFromRemains() {
        List<ElectronRemain> allRemains = DatabaseHelper.getInstance(activity).getElectronRemainsByCategoryId(null);

        for (ElectronRemain electronRemain: allRemains) {
            Item remainItem = electronRemain.toItem(associatedItem);

            checkItem(remainItem);
        }
    }

    private void checkDirectoryRecursively(FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }

        ArrayList<FileInfo> innerFiles = fileInfo.getInnerFiles();

        if (innerFiles == null) {
            return;
        }

        for (FileInfo innerFi: innerFiles) {
            // Stops walking once the result is full, which also cuts short the parent loops as the
            // recursion unwinds.
            if (searchResult.isMaxResult()) {
                break;
            }

            if (innerFi.isDir()) {
                checkDirectoryRecursively(innerFi);
            } else {
                Menu menu = innerFi.getMenu();

                findQueryFromMenu(menu);
            }
        }
    }

    /**
     * Names accumulate from the root "": a top-level directory "a" becomes "/a", and its child "b"
     * becomes "/a/b". Nonexistent entries and files without a parsed menu are left out of the
     * tree.
     */
    private FileInfo createFileInfo(String dirName) {
        FileManager fileManager = new FileManager(activity, "xml/" + dirName);
        XmlReader xmlReader = new XmlReader(activity);

        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileName(dirName);
        fileInfo.setDir(true);

        String[] fileList = fileManager.getList();

        for (String fileName: fileList) {
            File file = new File(fileManager.makeUriFromStr(fileName).getPath());

            if (!file.exists()) {
                continue;
            }

            String dirAndFileName = dirName + "/" + fileName;

            if (file.isDirectory()) {
                FileInfo innerFileInfo = createFileInfo(dirAndFileName);

                fileInfo.addInnerFile(innerFileInfo);
            } else {
                Menu menu = xmlReader.getMenuStructure(dirAndFileName);

                if (menu != null) {
                    FileInfo innerFileInfo = new FileInfo();

                    innerFileInfo.setFileName(fileName);
                    innerFileInfo.setMenu(menu);

                    fileInfo.addInnerFile(innerFileInfo);
                }
            }
        }

        return fileInfo;
    }

    private FileInfo getSearchingFileInfo() {
        String searchDirName = searchResult.getSearchDirName();

        FileInfo searchingFileInfo;

        if (searchDirName != null && searchDirName.length() > 0) {
            // Compares the requested name against the cached directory's full name; only on a
            // mismatch or an empty cache does it search the tree again.
            if (lastSearchingDirectory == null ||
                    !searchDirName.equalsIgnoreCase(lastSearchingDirectory.getFileName())) {
                lastSearchingDirectory = getFileInfoByDirName(allFilesInfo);
            }

            searchingFileInfo = lastSearchingDirectory;
        } else {
            searchingFileInfo = allFilesInfo;
        }

        return searchingFileInfo;
    }

    private FileInfo getFileInfoByDirName(FileInfo fileInfo) {
        if (fileInfo == null || !fileInfo.isDir()) {
            return null;
        }

        // Depth-first search by full path, ignoring case. Plain files are skipped, and the first
        // matching directory is returned.
        if (searchResult.getSearchDirName().equalsIgnoreCase(fileInfo.getFileName())) {
            return fileInfo;
        }

        for (FileInfo innerFi: fileInfo.getInnerFiles()) {
            if (!innerFi.isDir()) continue;

            FileInfo searchingFiInfo = getFileInfoByDirName(innerFi);

            if (searchingFiInfo != null) {
                return searchingFiInfo;
            }
        }

        return null;
    }

    private void findQueryFromMenu(Menu menu) {
        ArrayList<Group> groups = menu.getGroups();

        if (groups != null) {
            for (Group group: groups) {
                if (group == null) continue;

                if (checkGroupNames) {
                    boolean isQueryFound = false;

                    String groupTitle = group.getTitle();
                    String groupTag = group.getKeyword();

                    isQueryFound |= groupTitle != null && groupTitle.toLowerCase().contains(query);
                    isQueryFound |= groupTag != null && groupTag.toLowerCase().contains(query);

                    // A matching group is added instead of its items, and continue skips scanning
                    // those items.
                    if (isQueryFound) {
                        onGroupFound(group);

                        continue;
                    }
                }

                ArrayList<Item> items = group.getItems();

                findQueryFromItems(items);
            }
        }

        // Items attached directly to the menu, outside any group, are always checked, whether or
        // not groups matched.
        ArrayList<Item> items = menu.getItems();

        findQueryFromItems(items);
    }

    private void findQueryFromItems(ArrayList<Item> items) {
        if (items != null) {
            for (Item item: items) {
                checkItem(item);
            }
        }
    }

    private void checkItem(Item item) {
        boolean isQueryFound = false;

        String itemTitle = item.getTitle();
        String itemDescription = item.getDescription();
        String itemTag = item.getKeyword();

        // An item matches if its title, description or keyword contains the lowercased query.
        isQueryFound |= itemTitle != null && itemTitle.toLowerCase().contains(query);
        isQueryFound |= itemDescription != null && itemDescription.toLowerCase().contains(query);
        isQueryFound |= itemTag != null && itemTag.toLowerCase().contains(query);

        if (isQueryFound) {
            onItemFound(item);
        }
    }

    private void onGroupFound(Group group) {
        // Both add paths check the limit, because group and item matches can arrive after the
        // outer loop's last check.
        if (!searchResult.isMaxResult()) {
            searchResult.addGroup(group);
        }
    }

    private void onItemFound(Item item) {
        if (!searchResult.isMaxResult()) {
            searchResult.addItem(item);
        }
    }

    /**
     * onPostExecute passes the SearchResult here, so the listener sees it through the Menu type.
     */
    public interface ISearchListener {
        public void onSearchEnd(Menu menu);
    }
}
