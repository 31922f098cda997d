package com.telvozo.sjmediamir.listeners;

/**
 * Fires once a page has loaded, along with the day/night mode in use.
 */
public interface IPageLoadingListener {
    void onPageLoaded(boolean isDayMode, int page);
}
