/*
 * Deletes, in the background, the local files listed by the update-time store and then notifies a
 * listener on the UI thread. It asks AllUpdateTimesStore for update times with arguments 0 and
 * false and removes each entry's file through FileManager.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.stores.AllUpdateTimesStore;

import java.util.ArrayList;

public class AsyncRemoveUselessFiles extends AsyncTask<Void, Void, Void> {

    private Context context;
    private IRemoveDeletedFilesListener listener;

    public AsyncRemoveUselessFiles(Context context, IRemoveDeletedFilesListener listener)
    {
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected Void doInBackground(Void... params) {
        AllUpdateTimesStore allUpdateTimesStore = AllUpdateTimesStore.getInstance(context);
        ArrayList<FileUpdateTimeStructure> oldFiles = allUpdateTimesStore.getUpdateTimes(0, false);
        FileManager fManager = new FileManager(context);
        // An empty list deletes nothing, and the listener is still called.
        for (FileUpdateTimeStructure oldFile : oldFiles){
            fManager.deleteFileWithUpdateTime(oldFile.getFileName());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null){
            listener.onRemoveFiles();
        }
    }

    /**
     * Called after the deletion loop; it reports no count or per-file result.
     */
    public interface IRemoveDeletedFilesListener {
        public void onRemoveFiles();
    }
}
