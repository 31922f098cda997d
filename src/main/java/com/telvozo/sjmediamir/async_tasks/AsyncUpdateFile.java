/*
 * Refreshes one file in a background task and tells the registered listeners when it is done.
 * execute builds the task and hands it to AsyncSimplifiedFileUpdater along with a callback that
 * reports a null result. The directly-updated flag must be set before execute, which reads it, and
 * the progress listener must be set before the task runs. Inside the task, a file whose
 * update-time record is missing or has locality 0 is fetched through ContentReader; any other file
 * is refreshed through DatabaseHelper. cancel stops both the API download and the task.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.exception.DropboxException;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.listeners.IXmlFileUpdateListener;
import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.ContentReader;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.server.ApiChooser;
import com.telvozo.sjmediamir.tools.server.ApiHelper;
import com.telvozo.sjmediamir.tools.stores.AllUpdateTimesStore;

import java.util.Date;
import java.util.concurrent.ExecutionException;

public class AsyncUpdateFile
{
    private Context context;
    private String dirName, fileName;
    private IFileUpdateListener fileUpdateListener;
    private AsyncTask<Void, Void, Void> asyncTask;
    private boolean mustBeDirectlyUpdated = false;
    private IXmlFileUpdateListener xmlFileUpdateListener;
    private IProgressListener progressListener;

    public AsyncUpdateFile(Context context, String dirName, String fileName, IFileUpdateListener fileUpdateListener)
    {
        this.context = context;
        this.dirName = dirName;
        this.fileName = fileName;
        this.fileUpdateListener = fileUpdateListener;
    }

    public void execute()
    {
        asyncTask = new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... voids)
            {
                // A missing directory or file name, or no connectivity, makes the task do nothing,
                // but onPostExecute still reports completion.
                boolean isParameterMissing = fileName == null | dirName == null;
                if(!isParameterMissing && InternetConnection.hasInternetConnectivity(context))
                {
                    AllUpdateTimesStore allUpdateTimesStore = AllUpdateTimesStore.getInstance(context);
                    //time data is stored under full name of file (with directory name)
                    FileUpdateTimeStructure fileUpdateTimeStructure = allUpdateTimesStore.getFileUpdateTime(SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName));
                    // A missing record is treated the same as locality 0.
                    int fileLocality = fileUpdateTimeStructure != null ? fileUpdateTimeStructure.getLocal() : 0;
                    switch (fileLocality)
                    {
                        case 0:
                            new ContentReader(context).getContent(dirName, fileName);
                            break;
                        default:
                            try
                            {
                                // Download errors are only logged, and the listeners are still
                                // called afterwards.
                                DatabaseHelper.getInstance(context).simplifiedUpdateFile(dirName, fileName, progressListener);
                            } catch (DropboxException e)
                            {
                                e.printStackTrace();
                            }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                // doInBackground always returns null, so the listeners receive a null result on
                // this path.
                onFileUpdate(aVoid);
            }
        };

        // The flag's current value is passed here, so changing it after execute does not affect
        // this run.
        AsyncSimplifiedFileUpdater fileUpdater = new AsyncSimplifiedFileUpdater(context, fileName, dirName, asyncTask, () -> onFileUpdate(null));
        fileUpdater.setMustBeDirectlyUpdated(mustBeDirectlyUpdated).updateFile();
    }

    /**
     * Blocks until the task finishes, but only while it is running. Before execute, while pending,
     * once finished, or after an interrupt or failure, it returns null at once. Since the task
     * itself returns null, the result is null in every case.
     */
    public Object get()
    {
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            try
            {
                return asyncTask.get();
            } catch (InterruptedException | ExecutionException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void onFileUpdate(Object result)
    {
        if (fileUpdateListener != null)
        {
            // The cast succeeds only because result is null or a Date; any other type would throw
            // ClassCastException here.
            fileUpdateListener.onFileUpdate(dirName, fileName, (Date) result);
        }
        if (xmlFileUpdateListener != null)
        {
            xmlFileUpdateListener.onFileUpdate(dirName, fileName, result);
        }
    }

    public void cancel()
    {
        // Defaults to interrupting a running task.
        cancel(true);
    }

    public void cancel(boolean mayInterruptIfRunning)
    {
        // The download is stopped through the API helper first, even when execute was never called
        // and no task exists yet.
        ApiHelper apiHelper = ApiChooser.getApiHelper(context);
        apiHelper.cancelFileDownloading(context, dirName, fileName);
        if (asyncTask != null)
        {
            asyncTask.cancel(mayInterruptIfRunning);
        }
    }

    public AsyncUpdateFile setMustBeDirectlyUpdated(boolean mustBeDirectlyUpdated)
    {
        this.mustBeDirectlyUpdated = mustBeDirectlyUpdated;
        return this;
    }

    public boolean isMustBeDirectlyUpdated()
    {
        return mustBeDirectlyUpdated;
    }

    public AsyncUpdateFile setProgressListener(IProgressListener progressListener)
    {
        this.progressListener = progressListener;
        return this;
    }
}
