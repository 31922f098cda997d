/*
 * Refreshes every stored file whose server copy differs from the local one, spreading downloads
 * over a shared thread pool. calculateUpdateTimesSum prunes the loaded records in place and totals
 * their server sizes. Each remaining record then becomes one pool job, which adds its size to
 * progressSum under a lock and reports it against sizeSum. The background method returns once all
 * jobs are submitted, so completion shows only through the progress callbacks.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.exception.DropboxException;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.util.ArrayList;

public class AsyncUpdateAllFiles extends AsyncTask<Void, Void, Void>
{
    ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();

    /**
     * Only files strictly smaller than 5242880 bytes and larger than zero are refreshed; larger or
     * empty files are dropped from the batch.
     */
    private static final long UPDATED_FILE_MAX_SIZE = 5 * 1024 * 1024;//5MB

    private IUpdateProcessListener updateProcessListener;
    private Context context;
    private IProgressListener progressListener;
    private DatabaseHelper databaseHelper;
    private long sizeSum;
    private long progressSum;

    public AsyncUpdateAllFiles(Context context, IProgressListener progressListener, IUpdateProcessListener processListener)
    {
        this.context = context;
        this.progressListener = progressListener;
        this.updateProcessListener = processListener;
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        final ArrayList<FileUpdateTimeStructure> updateTimes = databaseHelper.getAllUpdateTimesAsArrayList();

        // This call also removes the records that need no refresh, so the loop below only sees
        // files to download.
        sizeSum = calculateUpdateTimesSum(updateTimes);

        if(sizeSum == 0)
        {
            // With nothing to refresh, a single (0, 0) report is the only signal, and the
            // determinate bar is never shown.
            progressListener.onProgress(0, 0);
        }
        else
        {
            updateProcessListener.onShowDeterminateProgressBar();
            progressSum = 0;
            for(final FileUpdateTimeStructure updateTime : updateTimes)
            {
                threadPoolManager.execute(() -> {

                    String fileName = updateTime.getFileName();
                    try
                    {
                        databaseHelper.simplifiedUpdateFile("", fileName, null);
                    } catch (DropboxException e)
                    {
                        // A failed download is only logged; its size is still added below, so the
                        // reported total still reaches sizeSum.
                        e.printStackTrace();
                    }
                    // Runs on pool threads, so the sum and its report are made under one lock and
                    // no addition is lost.
                    synchronized(this)
                    {
                        progressSum += updateTime.getServerFileSize();
                        progressListener.onProgress(progressSum, sizeSum);
                    }
                });
            }
        }
        return null;
    }

    private long calculateUpdateTimesSum(final ArrayList<FileUpdateTimeStructure> updateTimes)
    {
        long sum = 0;
        final FileManager fileManager = new FileManager(context);
        for(int i = 0; i < updateTimes.size(); i++)
        {
            final FileUpdateTimeStructure updateTime = updateTimes.get(i);
            String fileName = updateTime.getFileName();
            String serverUpdateTime = updateTime.getServerUpdateTime();
            long serverFileSize = updateTime.getServerFileSize();
            // A file qualifies when its size is in range and one of these holds: no server time is
            // known, the times differ, or the card copy's length differs from the server size.
            // Example: server sizes of 1 MB and 6 MB leave only the first, giving a sum of
            // 1048576.
            boolean needsToUpdate = serverFileSize < UPDATED_FILE_MAX_SIZE & serverFileSize > 0;
            needsToUpdate = needsToUpdate && (serverUpdateTime == null || !serverUpdateTime.equals(updateTime.getUpdateTime()) || serverFileSize != fileManager.getFileFromCard(fileName).length());

            if(needsToUpdate)
            {
                sum += serverFileSize;
            }
            else
            {
                // Removing shifts later entries down by one, so the index is stepped back to
                // revisit the same slot.
                updateTimes.remove(i--);
            }
        }
        return sum;
    }

    public interface IUpdateProcessListener
    {
        void onShowDeterminateProgressBar();
    }
}
