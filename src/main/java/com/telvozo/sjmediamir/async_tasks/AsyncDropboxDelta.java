/*
 * Runs a Dropbox sync in one background pass. It reads the stored delta_cursor, asks
 * DropBoxApiHelper for changes under the user's folder, deletes removed paths locally, writes
 * changed files (not folders) to the database in one batch, then stores the new cursor. A fetch
 * failure sets errorCode and errorMessage, which route onPostExecute to the error listener. Since
 * the cursor is saved only after the database write, a failed run fetches the same changes again,
 * and an offline run sets no error, so the result listener is called.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.listeners.IEmptyActionResultListener;
import com.telvozo.sjmediamir.listeners.IErrorListener;
import com.telvozo.sjmediamir.tools.Constants;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.server.DropBoxApiHelper;

import java.util.ArrayList;
import java.util.List;

public class AsyncDropboxDelta extends AsyncTask<Void, Void, Void> {

    private Context context;
    private IEmptyActionResultListener listener;
    private IErrorListener errorListener;
    private SharedPreferencesHelper sharedPreferencesHelper;

    private String errorMessage = null;
    /**
     * errorCode alone marks a failure; onPostExecute checks it, not errorMessage.
     */
    private Integer errorCode = null;

    public AsyncDropboxDelta(Context context, IEmptyActionResultListener listener,
                             IErrorListener errorListener){
        this.context = context;
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if (InternetConnection.hasInternetConnectivity(context)) {

            String cursor = sharedPreferencesHelper.readString("delta_cursor");
            // An empty string is sent when no cursor has been stored yet.
            if (cursor == null) {
                cursor = "";
            }
            Log.d("delta", "start");
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            FileManager fileManager = new FileManager(context);

            String rootPath = Constants.getUserDropBoxDirName(context);

            DropboxAPI.DeltaPage<DropboxAPI.Entry> deltaPage;
            try {
                // Drops the last character of rootPath for the request, so /user/ becomes /user;
                // rootPath must not be empty.
                deltaPage = new DropBoxApiHelper(context)
                        .delta(cursor, rootPath.substring(0, rootPath.length() - 1));
            } catch (DropboxException e) {
                errorCode = new DropBoxApiHelper(context).getDropboxErrorCode(e);
                errorMessage = context.getString(R.string.error_server_overloaded);
                Log.d("delta", "delta getting error");
                return null;
            }

            // The lowercase rootPath is matched against lcPath, and replaceFirst strips its first
            // match read as a regular expression, so /user/docs/a.pdf becomes docs/a.pdf.
            rootPath = rootPath.toLowerCase();

            Log.d("delta", "delta is got");
            List<DropboxAPI.DeltaEntry<DropboxAPI.Entry>> deltaUnits = deltaPage.entries;
            List<DropboxAPI.Entry> deltaEntries = new ArrayList<DropboxAPI.Entry>();
            for (DropboxAPI.DeltaEntry<DropboxAPI.Entry> item : deltaUnits) {

                if (item.lcPath == null) {
                    continue;
                }
                DropboxAPI.Entry entry = item.metadata;
                String path = item.lcPath.replaceFirst(rootPath, "");

                // Null metadata is handled as a deletion.
                if (entry == null || entry.isDeleted) {
                    fileManager.deleteFileWithUpdateTime(path);
                } else {
                    if (!entry.isDir) {
                        // A fresh Entry with only path, size and modified time gives the database
                        // the relative path.
                        DropboxAPI.Entry newEntry = new DropboxAPI.Entry();
                        newEntry.path = path;
                        newEntry.bytes = entry.bytes;
                        newEntry.modified = entry.modified;
                        deltaEntries.add(newEntry);

                    }

                }
            }

            Log.d("delta", "before db");
            dbHelper.multipleUpdateServerFileData(deltaEntries);
            sharedPreferencesHelper.writeString("delta_cursor", deltaPage.cursor);
            Log.d("delta", "finish");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // If errorCode is set but there is no error listener, neither listener is called.
        if (errorCode != null) { //на сервере произошла ошибка
            if (errorListener != null) {
                errorListener.onError(errorCode, errorMessage);
            }
        } else if (listener != null) {
            listener.onResult();
        }
    }
}
