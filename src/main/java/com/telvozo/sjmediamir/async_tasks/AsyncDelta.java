/*
 * Fetches the changes since the last sync, either from Dropbox or from the app's own server as
 * Constants.isUseDropbox chooses, and applies them locally. Deleted paths are removed through
 * FileManager, changed files (not folders) go to the database in one batch, and then the new
 * position (timestamp or cursor) is saved to SharedPreferences. Because that position is stored
 * only after the database write, a run that fails before then fetches the same changes again. A
 * fetch failure sets errorInfo, which sends onPostExecute to the error listener; offline, nothing
 * runs and the result listener is still called.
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
import com.telvozo.sjmediamir.tools.server.ServerApi;
import com.telvozo.sjmediamir.tools.server.ServerApiHelper;
import com.telvozo.sjmediamir.tools.server.ServerException;

import java.util.ArrayList;
import java.util.List;

public class AsyncDelta extends AsyncTask<Void, Void, Void> {

    /**
     * Non-null only when fetching the delta failed; its presence decides which callback
     * onPostExecute makes.
     */
    private IErrorListener.ErrorInfo errorInfo;
    private Context context;
    private IEmptyActionResultListener listener;
    private IErrorListener errorListener;
    private SharedPreferencesHelper sharedPreferencesHelper;

    public AsyncDelta(Context context, IEmptyActionResultListener listener,
                      IErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.errorListener = errorListener;
        this.sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (InternetConnection.hasInternetConnectivity(context)) {

            if (Constants.isUseDropbox()) {
                deltaDropbox();
            }
            else {
                deltaServer();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // With an error but no error listener, the else branch calls the result listener instead.
        if ((errorListener != null) & (errorInfo != null)) {    // на сервере произошла ошибка
            errorListener.onError(errorInfo.getCode(), errorInfo.getMessage());
        }
        else if (listener != null) {
            listener.onResult();
        }
    }

    /**
     * Requests the changes after the stored delta_timestamp for the user's folder, then saves the
     * timestamp the server returns.
     */
    private void deltaServer() {

        long lastTimestamp = sharedPreferencesHelper.readLong("delta_timestamp");
        String rootPath = Constants.getUserDropBoxDirName(context);

        ServerApi.DeltaPage deltaPage;

        ServerApiHelper serverApiHelper = new ServerApiHelper(context);
        try {
            deltaPage = serverApiHelper.delta(lastTimestamp, rootPath);
            // The URL prefix is stored before any entry is processed, so it stays set even if a
            // later step fails.
            ServerApiHelper.setUrlPrefix(context, deltaPage.getUrlPrefix());
        }
        catch (ServerException e) {
            e.printStackTrace();
            Log.d("delta", "delta getting error");

            errorInfo = new IErrorListener.ErrorInfo(-1, context.getString(R.string.error_on_updating));
            return;
        }

        // Only the lowercase form is matched below, and replaceFirst removes the first match of
        // rootPath read as a regular expression; for example, /user/docs/a.pdf with rootPath
        // /user/ becomes docs/a.pdf.
        rootPath = rootPath.toLowerCase();

        Log.d("delta", "delta is got");
        FileManager fileManager = new FileManager(context);
        ArrayList<ServerApi.Entry> deltaEntries = new ArrayList<ServerApi.Entry>();
        for (ServerApi.Entry item : deltaPage.getEntries()) {

            String path = item.getPath().replaceFirst(rootPath, "");

            // A deleted entry removes the local path whether it was a file or a folder; folders
            // that are not deleted are skipped.
            if (item.isDeleted()) {
                fileManager.deleteFileWithUpdateTime(path);
            } else {
                if (!item.isDir()) {

                    // The entry is changed in place so that the database receives the relative
                    // path.
                    item.setPath(path);
                    deltaEntries.add(item);
                }
            }
        }

        Log.d("delta", "before db");
        // Written as one batch after the loop, by which time the deletions have already happened.
        DatabaseHelper.getInstance(context).multipleUpdateServerFileData(deltaEntries);
        sharedPreferencesHelper.writeLong("delta_timestamp", deltaPage.getTimestamp());
        Log.d("delta", "finish");
    }

    /**
     * Same flow as deltaServer but with a Dropbox cursor: an empty string is sent when none is
     * stored, and the new cursor is saved after the database update.
     */
    private void deltaDropbox() {

        String cursor = sharedPreferencesHelper.readString("delta_cursor");
        if (cursor == null) {
            cursor = "";
        }
        Log.d("delta", "start");
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        FileManager fileManager = new FileManager(context);

        String rootPath = Constants.getUserDropBoxDirName(context);

        DropboxAPI.DeltaPage<DropboxAPI.Entry> deltaPage;
        try {
            // The last character of rootPath is dropped for the request, so /user/ becomes /user;
            // rootPath must not be empty.
            deltaPage = new DropBoxApiHelper(context)
                    .delta(cursor, rootPath.substring(0, rootPath.length() - 1));
        } catch (DropboxException e) {
            // The code comes from DropBoxApiHelper, while the message is always the same string
            // resource.
            errorInfo = new IErrorListener.ErrorInfo(new DropBoxApiHelper(context).getDropboxErrorCode(e),
                    context.getString(R.string.error_server_overloaded));
            Log.d("delta", "delta getting error");
            return;
        }

        rootPath = rootPath.toLowerCase();

        Log.d("delta", "delta is got");
        List<DropboxAPI.DeltaEntry<DropboxAPI.Entry>> deltaUnits = deltaPage.entries;
        List<DropboxAPI.Entry> deltaEntries = new ArrayList<DropboxAPI.Entry>();
        for (DropboxAPI.DeltaEntry<DropboxAPI.Entry> item : deltaUnits) {

            // Entries with no lcPath are skipped.
            if (item.lcPath == null) {
                continue;
            }
            DropboxAPI.Entry entry = item.metadata;
            String path = item.lcPath.replaceFirst(rootPath, "");

            // Missing metadata is treated as a deletion, just like isDeleted.
            if (entry == null || entry.isDeleted) {
                fileManager.deleteFileWithUpdateTime(path);
            } else {
                if (!entry.isDir) {
                    // A fresh Entry carrying only path, size and modified time gives the database
                    // the relative path and leaves the API's entry unchanged.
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
}
