/*
 * Refreshes the stored license end date in the background and reports it as a parsed date to a
 * listener. When the device is online, doInBackground asks DatabaseHelper to update the license
 * file. It then reads the file at the path FileManager builds, copies non-empty content into
 * shared preferences under license_end_date, and deletes the file. onPostExecute reads that
 * preference back whether or not a new value was written, so an offline run still reports the last
 * saved date.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.telvozo.sjmediamir.listeners.IGetLicenseListener;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;

import java.io.File;

public class AsyncGetLicense extends AsyncTask<Void, Void, Void> {

    private Context context;
    private IGetLicenseListener listener;

    public AsyncGetLicense(Context context, IGetLicenseListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (InternetConnection.hasInternetConnectivity(context)){
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.updateLicenseFile();

            FileManager fileManager = new FileManager(context);
            File licenseFile = new File(fileManager.makeUriFromStr("sjmediamir-i.lic").getPath());
            if (licenseFile.exists()) {
                String fileContent = fileManager.getFileContent(licenseFile);
                if (fileContent != null && fileContent.length() > 0){
                    SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);
                    sharedPreferencesHelper.writeString("license_end_date", fileContent);
                }
                // The file is deleted even when its content is empty, so the previously saved date
                // stays in the preferences.
                licenseFile.delete();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null){
            try {
                DateFormatter dateFormatter = new DateFormatter();
                SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);
                String dateStr = sharedPreferencesHelper.readString("license_end_date");
                // The stored text must follow the pattern day.month.four-digit-year; any exception
                // while reading or parsing it is reported to the listener as a null date.
                dateFormatter.setDate(dateStr, "dd.MM.yyyy");
                listener.onReadLicenseEndDate(dateFormatter.getDate());
            } catch (Exception e){
                listener.onReadLicenseEndDate(null);
            }
        }
    }
}
