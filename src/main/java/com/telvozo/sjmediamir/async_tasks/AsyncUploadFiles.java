/*
 * Uploads a list of files through the API helper chosen for the context and reports one overall
 * result. Each entry holds directory and file name together and is split into a two-element array
 * before upload. success starts true and turns false if there is no connectivity or any upload
 * throws. onPostExecute passes it to the listener on the UI thread.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.exception.DropboxException;
import com.telvozo.sjmediamir.listeners.IUploadFilesListener;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.server.ApiChooser;
import com.telvozo.sjmediamir.tools.server.ApiHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class AsyncUploadFiles extends AsyncTask<Void, Void, Void>
{
    private Context context;
    private ArrayList<String> dirAndFileNames;
    private IUploadFilesListener listener;
    private boolean success = true;

    public AsyncUploadFiles(Context context, ArrayList<String> dirAndFileNames, IUploadFilesListener listener)
    {
        this.context = context;
        this.dirAndFileNames = dirAndFileNames;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // Without connectivity no upload is tried. An empty list with connectivity reports true.
        if(!InternetConnection.hasInternetConnectivity(context))
            success = false;
        else
        {
            ApiHelper apiHelper = ApiChooser.getApiHelper(context);
            for (String dirAndFileName : dirAndFileNames)
            {
                try
                {
                    // A failure on one file is recorded, but the loop goes on with the remaining
                    // files.
                    String[] splitDirAndFileName = SomeMethods.fixFileAndDirNames("", dirAndFileName);
                    apiHelper.uploadFile(context, splitDirAndFileName[0], splitDirAndFileName[1]);
                } catch (DropboxException | FileNotFoundException e)
                {
                    success = false;
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        if(listener != null)
        {
            listener.onUpload(success);
        }
    }
}
