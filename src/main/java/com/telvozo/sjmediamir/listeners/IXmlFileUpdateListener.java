/*
 * Callback receiving the directory, the file name and a result object after a file update.
 */
package com.telvozo.sjmediamir.listeners;

public interface IXmlFileUpdateListener {

    void onFileUpdate(String dirName,
                      String fileName,
                      Object result);
}
