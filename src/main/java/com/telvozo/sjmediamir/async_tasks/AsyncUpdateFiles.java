/*
 * Starts one independent single-file refresh for each name in a shared directory. The background
 * step does no work; onPostExecute, on the UI thread, launches an AsyncUpdateFile with no listener
 * per name, so no completion is reported back.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;

public class AsyncUpdateFiles extends AsyncTask<Void, Void, Date>
{
    private ArrayList<String> fileNames;
    private Context context;
    private String dirName;

    public AsyncUpdateFiles(Context context, String dirName, ArrayList<String> fileNames)
    {
        this.context = context;
        this.dirName = dirName;
        this.fileNames = fileNames;
    }

    @Override
    protected Date doInBackground(Void... voids)
    {
        return null;
    }

    @Override
    protected void onPostExecute(Date date)
    {
        for(String fileName : fileNames) {
            new AsyncUpdateFile(context, dirName, fileName, null).execute();
        }
    }
}
