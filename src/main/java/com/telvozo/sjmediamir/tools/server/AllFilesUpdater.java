/*
 * Keeps a process-wide updater that refreshes local files from the remote store on a thread pool.
 * update() queues updateTask, which loads the update-time records for a division, keeps those that
 * need fetching, sums their server sizes into sizeSum, and then queues one download task per file.
 * Each task adds its file's size to progressSum under a lock and reports progress to the UI
 * thread. When progressSum equals sizeSum the updater goes idle, and a timer schedules another
 * update four hours later. isCanceled, set by cancel() or by a Dropbox 429 reply, makes tasks that
 * have not yet started skip their work.
 */
package com.telvozo.sjmediamir.tools.server;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.dropbox.client2.exception.DropboxException;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.listeners.IErrorListener;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.Constants;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.stores.AllUpdateTimesStore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AllFilesUpdater
{
    /**
     * 5 MiB, which is 5,242,880 bytes; files of this size or larger are left out of an update, and
     * so are empty ones.
     */
    private static final long UPDATED_FILE_MAX_SIZE=1024*1024*5;
    private Context context;
    private static AllFilesUpdater singleton;
    private DatabaseHelper databaseHelper;
    private FileManager fileManager;
    /**
     * Holds the follow-up run. cancel() stops it, and a cancelled Timer cannot schedule again, so
     * onProgress creates a new one.
     */
    private Timer timer=new Timer();
    private IProgressListener progressListener;
    private IShowProgressBarListener showProgressBarListener;
    private boolean isBusy=false;
    private long sizeSum;
    /**
     * Set by cancel() or by a 429 reply; each call to update() clears it again.
     */
    private boolean isCanceled=false;
    private IErrorListener errorListener;
    private ThreadPoolManager threadPoolManager=ThreadPoolManager.getInstance();


    /**
     * The first caller's context is kept for the singleton's lifetime and is cast to Activity for
     * UI callbacks.
     */
    public static AllFilesUpdater getInstance(Context context)
    {
        if (singleton==null)
            singleton=new AllFilesUpdater(context);
        return singleton;
    }


    /**
     * The previous instance is flagged as cancelled and its next run is called off; tasks it has
     * already started keep running.
     */
    public static AllFilesUpdater newInstance(Context context)
    {
        if (singleton!=null)
            singleton.cancel();
        singleton=new AllFilesUpdater(context);
        return singleton;
    }


    private AllFilesUpdater(Context context)
    {
        this.context=context;
        databaseHelper=DatabaseHelper.getInstance(context);
        fileManager=new FileManager(context);
    }


    public void setListeners(IProgressListener progressListener, IShowProgressBarListener showProgressBarListener,
                             IErrorListener errorListener)
    {
        this.progressListener=progressListener;
        this.showProgressBarListener=showProgressBarListener;
        this.errorListener=errorListener;
    }


    public void update(int divisionId)
    {
        update(divisionId, false);
    }


    /**
     * Returns at once, and the work runs on the shared pool. With considerFileLength, a file is
     * also fetched again when its local length differs from the server size.
     */
    public void update(final int divisionId, final boolean considerFileLength)
    {
        isCanceled=false;
        threadPoolManager.execute(new Runnable()
        {
            @Override
            public void run()
            {
                updateTask(divisionId, considerFileLength);
            }
        });
    }


    private void updateTask(int divisionId, boolean considerFileLength)
    {
        // A cancel() called after update() and before this task starts stops the update here.
        if (isCanceled)
            return;
        isBusy=true;
        Log.d("update all files", "before db");
        final ArrayList<FileUpdateTimeStructure> updateTimes= AllUpdateTimesStore.getInstance(context).getUpdateTimes(
                divisionId, true);
        Log.d("update all files", "after db");

        // Also trims updateTimes in place down to the files to fetch, so the loop below sees only
        // those.
        sizeSum=calculateUpdateTimesSum(updateTimes, considerFileLength);
        Log.d("update all files", "after calculate sum");
        progressSum=0;

        // With nothing to fetch, onProgress reports 0 of 0. Because the two are equal, it also
        // marks the updater idle and schedules the next run.
        if (sizeSum==0)
        {
            onProgress();
            return;
        }

        // The UI callbacks cast context to Activity, so a listener used with a context that is not
        // an Activity would fail with ClassCastException.
        if (showProgressBarListener!=null)
        {
            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgressBarListener.onShowDeterminateProgressBar();
                }
            });
        }

        // Checked before each file is queued, so a cancel or a 429 stops the remaining files from
        // being queued.
        for (final FileUpdateTimeStructure updateTime : updateTimes)
        {
            if (isCanceled)
                return;
            threadPoolManager.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    String fileName=updateTime.getFileName();
                    // A cancelled file is not fetched, but its size is still counted, so the total
                    // can still reach sizeSum.
                    if (isCanceled)
                    {
                        Log.d("update all files", "canceled "+fileName);
                    }
                    else
                    {
                        Log.d("update all files", "before update: "+fileName);

                        try
                        {
                            databaseHelper.simplifiedUpdateFile("", fileName, null);
                        }
                        catch (DropboxException e)
                        {
                            // When Dropbox is not in use, the exception is dropped and the file is
                            // still counted as done.
                            if (Constants.isUseDropbox())
                            {
                                Integer errorCode=handleDropboxException(e, fileName);
                                if (errorCode!=null && errorCode==429)
                                    isCanceled=true;
                            }
                        }
                    }

                    // Several workers finish at once: the sum and the completion check below are
                    // made under one lock, so the total becomes exactly sizeSum once.
                    synchronized (AllFilesUpdater.this)
                    {
                        // Added after both success and failure, so progress still reaches sizeSum
                        // when downloads fail.
                        progressSum+=updateTime.getServerFileSize();
                        Log.d("update all files", "updated: "+progressSum+"/"+sizeSum+" "+fileName);

                        onProgress();
                    }
                }
            });
        }
    }


    // returns error code (429 etc.)
    private Integer handleDropboxException(DropboxException e, String fileName)
    {
        // A 404 removes the local file together with its update time. A 429 reports the server
        // overload to the error listener on the UI thread. Other codes are returned with no
        // action.
        DropBoxApiHelper dropBoxApiHelper=new DropBoxApiHelper(context);
        final Integer errorCode=dropBoxApiHelper.getDropboxErrorCode(e);
        if (errorCode==null)
            return null;
        switch (errorCode)
        {
            case 404:
                fileManager.deleteFileWithUpdateTime(fileName);
                break;
            case 429:
                if (errorListener!=null)
                {
                    ((Activity)context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            errorListener.onError(errorCode, context.getString(R.string.error_server_overloaded));
                        }
                    });
                }
                break;
        }
        return errorCode;
    }


    public void setProgressListener(IProgressListener progressListener)
    {
        this.progressListener=progressListener;
    }


    public void setShowProgressBarListener(IShowProgressBarListener showProgressBarListener)
    {
        this.showProgressBarListener=showProgressBarListener;
    }


    public boolean isBusy()
    {
        return isBusy;
    }


    public void cancel()
    {
        isCanceled=true;
        timer.cancel();
    }


    private long progressSum;
    private void onProgress()
    {
        if (progressListener!=null)
        {
            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressListener.onProgress(progressSum, sizeSum);
                }
            });
        }
        // Only an exact match counts as complete. Any pending timer is replaced, so at most one
        // follow-up run is scheduled, and none by an instance that newInstance has replaced.
        if (progressSum==sizeSum)
        {
            isBusy=false;
            // 4 × 3,600 × 1,000 = 14,400,000 ms, which is four hours; the product fits in an int
            // before it is widened to long.
            long period=4*3600*1000;
            timer.cancel();
            timer.purge();
            if (singleton!=this)
                return;
            timer=new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Skipped when an update is already in progress at that moment.
                    if (!isBusy)
                        update(-1);
                }
            }, period);
        }
    }


    // returns sum of all necessary for update file sizes
    private long calculateUpdateTimesSum(ArrayList<FileUpdateTimeStructure> updateTimes, boolean considerFileLength)
    {
        long sum=0;
        FileManager fileManager=new FileManager(context);
        for (int i=0; i<updateTimes.size(); i++)
        {
            FileUpdateTimeStructure updateTime=updateTimes.get(i);
            String serverUpdateTime=updateTime.getServerUpdateTime();
            long serverFileSize=updateTime.getServerFileSize();
            // Kept only if 0 < size < 5 MiB and either the server time is null or differs from the
            // stored time, or, with considerFileLength, the local length differs; the card file is
            // read only in that last case. For example, a size of 1,000 with equal times and
            // considerFileLength false is dropped.
            if ((serverFileSize<UPDATED_FILE_MAX_SIZE & serverFileSize>0)
                    && (serverUpdateTime==null || !serverUpdateTime.equals(updateTime.getUpdateTime()) ||
                    (considerFileLength && serverFileSize!=fileManager.getFileFromCard(updateTime.getFileName()).length())))
            {
                sum+=serverFileSize;
            }
            else
            {
                // Steps back so that the element shifting into slot i is checked next; without
                // this, the entry after each removed one would be skipped.
                updateTimes.remove(i--);
            }
        }
        return sum;
    }


    /**
     * Called on the UI thread when an update with files to fetch starts, so that a determinate
     * progress bar can be shown.
     */
    public interface IShowProgressBarListener
    {
        void onShowDeterminateProgressBar();
    }

}
