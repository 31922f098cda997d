package com.telvozo.sjmediamir.listeners;

/**
 * Reports progress as the part done so far and the total amount.
 */
public interface IProgressListener {
    void onProgress(long current, long total);
}
