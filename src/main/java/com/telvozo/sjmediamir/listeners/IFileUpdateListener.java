package com.telvozo.sjmediamir.listeners;

import java.util.Date;

/**
 * Reports that a file at the given path changed, with its timestamp.
 */
public interface IFileUpdateListener {

    void onFileUpdate(String filePath,
                      String fileName,
                      Date date);
}
