/*
 * Unpacks archives from an assets folder on a background thread through FileManager, then notifies
 * an optional listener on the UI thread.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvozo.sjmediamir.listeners.IEmptyActionResultListener;
import com.telvozo.sjmediamir.tools.FileManager;

/**
 * Класс предназначен для распаковки архивов из папки /assets
 */
public class AsyncDecompressArchive extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String assetsDirName;
    private IEmptyActionResultListener listener;

    public AsyncDecompressArchive(Context context, String assetsDirName,
                                  IEmptyActionResultListener listener){
        this.context = context;
        this.assetsDirName = assetsDirName;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // No result or error comes back from FileManager, so the listener only learns that this
        // call returned.
        new FileManager(context).decompressFilesFromAssets(assetsDirName, true);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (listener != null){
            listener.onResult();
        }
    }

}
