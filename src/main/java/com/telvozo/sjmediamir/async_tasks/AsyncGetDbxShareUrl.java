/*
 * Gets a share link for a file through the ApiHelper that ApiChooser returns, follows its redirect
 * to the final URL, turns dl=0 into dl=1, and hands that URL, or null, to a listener on the UI
 * thread.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvozo.sjmediamir.listeners.IGetShareUrlListener;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.internet.InternetHelper;
import com.telvozo.sjmediamir.tools.server.ApiChooser;
import com.telvozo.sjmediamir.tools.server.ApiHelper;

public class AsyncGetDbxShareUrl extends AsyncTask<Void, Void, String> {
    /**
     * String.replace changes every occurrence of DL_0 in the final URL, not only the query
     * parameter.
     */
    private static final String DL_0 = "dl=0";
    private static final String DL_1 = "dl=1";

    private IGetShareUrlListener listener;
    private Context context;
    private String dirName;
    private String fileName;

    public AsyncGetDbxShareUrl(Context context, String dirName, String fileName,
                               IGetShareUrlListener listener) {
        this.context = context;
        this.dirName = dirName;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {

        String shareUrl = null;

        // Offline, the result is null and the API is not called.
        if (InternetConnection.hasInternetConnectivity(context)) {
            try {


                ApiHelper api = ApiChooser.getApiHelper(context);

                String shareLink = api.getShareLink(dirName, fileName);

                InternetHelper internetHelper = new InternetHelper();


                shareUrl = internetHelper.getRedirectUrl(shareLink);

                if (shareUrl != null) {
                    shareUrl = shareUrl.replace(DL_0, DL_1);
                }
            } catch (Exception e) {
                shareUrl = null;
            }
        }
        return shareUrl;
    }

    @Override
    protected void onPostExecute(String url) {

        // The listener gets null alike for offline, failure or no redirect URL.
        if (listener != null) {
            listener.onGetShareUrl(url);
        }
    }
}
