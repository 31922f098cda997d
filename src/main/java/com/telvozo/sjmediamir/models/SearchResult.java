/*
 * A Menu that counts how many groups and items have been added, together with search metadata set
 * through chained setters that return this. Adding is never blocked at the limit; callers must
 * check isMaxResult themselves to stop.
 */
package com.telvozo.sjmediamir.models;

import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;

public class SearchResult extends Menu {

    private String searchId;
    private String from;
    private String searchDirName;
    /**
     * Integer.MAX_VALUE leaves isMaxResult false until a smaller limit is set.
     */
    private int maxResultCount = Integer.MAX_VALUE;
    private int currentResultCount = 0;

    public String getSearchId() {
        return searchId;
    }

    public SearchResult setSearchId(String searchId) {
        this.searchId = searchId;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public SearchResult setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getSearchDirName() {
        return searchDirName;
    }

    public SearchResult setSearchDirName(String searchDirName) {
        this.searchDirName = searchDirName;
        return this;
    }

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public SearchResult setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
        return this;
    }

    /**
     * Resets the counter together with the content, so a reused result counts from zero again.
     */
    public SearchResult clearResults() {
        currentResultCount = 0;
        setItems(null);
        setGroups(null);
        return this;
    }

    @Override
    public void addGroup(Group group) {
        super.addGroup(group);
        currentResultCount++;
    }

    @Override
    public void addItem(Item item) {
        super.addItem(item);
        currentResultCount++;
    }

    /**
     * Groups and items count together. With maxResultCount 3, adding two groups and one item gives
     * 3, so this returns true. A limit of 0 is reached at once.
     */
    public boolean isMaxResult() {
        return currentResultCount >= maxResultCount;
    }
}
