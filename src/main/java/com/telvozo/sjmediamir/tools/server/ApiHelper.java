/*
 * Declares the operations each file backend provides: file updates, upload, share link and file
 * size. The one concrete method, cancelFileDownloading, closes a file's local output stream
 * through a StreamsHandler that is shared by all helpers.
 */
package com.telvozo.sjmediamir.tools.server;

import android.content.Context;

import com.dropbox.client2.exception.DropboxException;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.tools.FileManager;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class ApiHelper
{
    /**
     * Static, so every helper instance and subclass uses the same handler.
     */
    protected static StreamsHandler streamsHandler=new StreamsHandler();


    public abstract String simplifiedUpdateFile(String dirName, String destinationFileName,
                                                IProgressListener progressListener) throws DropboxException;


    public abstract String simplifiedUpdateOutFile(String sourceDirName, String sourceFileName,
                                                   String destinationFileName,
                                                   IProgressListener progressListener) throws DropboxException;


    public abstract void uploadFile(Context context, String dirName,
                                    String fileName) throws DropboxException, FileNotFoundException;


    public abstract String getShareLink(String dirName, String fileName);

    public abstract Long getFileSize(String dirName, String fileName);


    // close file's output stream
    public void cancelFileDownloading(Context context, String dirName,
                                      String fileName)
    {
        // A null file name does nothing; otherwise the name is resolved inside dirName on local
        // storage.
        if (fileName==null)
            return;
        FileManager fileManager=new FileManager(context, dirName);
        File file=fileManager.getFileFromCard(fileName);
        streamsHandler.cancelOutputStream(file);
    }
}
