package com.telvozo.sjmediamir.listeners;

/**
 * Reports progress as the total amount and the part done so far.
 */
public interface IProgressListener {
    void onProgress(long all, long current);
}
