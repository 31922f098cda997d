/*
 * Checks whether a file must be fetched again before starting a caller-supplied AsyncTask that
 * does the update, and otherwise notifies the listener at once. updateFile compares the local
 * update-time record for the directory and file from DatabaseHelper with the server's time and
 * file size; when both match, the task is skipped. setMustBeDirectlyUpdated(true) bypasses that
 * check. This class calls the listener only on the skip paths and when starting the task throws,
 * not after a started task ends.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvozo.sjmediamir.listeners.IEmptyActionResultListener;
import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.io.File;
import java.util.concurrent.Executor;

public class AsyncSimplifiedFileUpdater {

    private AsyncTask asyncTask;
    private IEmptyActionResultListener listener;
    private boolean mustBeDirectlyUpdated = false;
    private Context context;
    private String fileName;
    private String dirName;

    public AsyncSimplifiedFileUpdater(Context context, String fileName, String dirName, AsyncTask asyncTask, IEmptyActionResultListener listener) {
        this.context = context;
        this.fileName = fileName;
        this.dirName = dirName;
        this.asyncTask = asyncTask;
        this.listener = listener;
    }

    /**
     * The varargs are passed unchanged to the wrapped task.
     */
    public void updateFile(Void... params) {
        // A null or empty file name leaves nothing to check, so the listener fires at once and no
        // task starts.
        if (fileName == null || fileName.length() == 0) {
            onUpdate();
        } else {
            if (!mustBeDirectlyUpdated) {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                String filePathWithDir = SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName);
                FileUpdateTimeStructure updateTime = databaseHelper.getUpdateTimeAsStructure(filePathWithDir);
                if (updateTime != null) {
                    String localUpdateTime = updateTime.getUpdateTime();
                    Long serverFileSize = updateTime.getServerFileSize();
                    // Both the time and the size must match to skip. For example, equal times but
                    // a missing local file, whose length File reports as 0, against a server size
                    // of 2048 still starts the task.
                    if (localUpdateTime != null && localUpdateTime.equalsIgnoreCase(updateTime.getServerUpdateTime())) {
                        FileManager fileManager = new FileManager(context, dirName);
                        File incomeFile = fileManager.getFileFromCard(fileName);
                        if (incomeFile.length() == serverFileSize) {
                            onUpdate();
                            return;
                        }
                    }
                }
            }
            // A task already running is not started again, and an AsyncTask that has finished
            // throws on re-execution; the file was then already updated, so the listener is told.
            if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                try {
                    Executor executor = ThreadPoolManager.getInstance().getThreadPoolExecutor();
                    asyncTask.executeOnExecutor(executor, params);
                } catch (Exception e) {
                    onUpdate();
                }
            }
        }
    }

    private void onUpdate() {
        if (listener != null) {
            listener.onResult();
        }
    }

    /**
     * Read inside updateFile, so it must be set before that call; returns this for chaining.
     */
    public AsyncSimplifiedFileUpdater setMustBeDirectlyUpdated(boolean mustBeDirectlyUpdated) {
        this.mustBeDirectlyUpdated = mustBeDirectlyUpdated;
        return this;
    }
}
