package com.telvozo.sjmediamir.listeners;

import java.util.Date;

/**
 * Reports that a file in the given directory changed, with its timestamp.
 */
public interface IFileUpdateListener {

    void onFileUpdate(String dirName,
                      String fileName,
                      Date date);
}
