package com.telvozo.sjmediamir.listeners;

/**
 * Reports a page's loading progress in percent, or that loading failed.
 */
public interface IPageLoadingListener {
    void onPageLoaded(boolean success, int progress);
}
