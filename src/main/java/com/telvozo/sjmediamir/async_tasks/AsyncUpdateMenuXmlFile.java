/*
 * Refreshes a menu XML file in the xml directory and, when enabled, every file the parsed menu
 * points to, reporting percent progress and then the reparsed menu to a listener. The task's
 * onPreExecute fetches the DatabaseHelper and resets the download counter, which the helper
 * methods need before doInBackground runs. When shouldLoadInnerFiles is set, getInnerElementsCount
 * first counts every non-null file name, and the update calls then fetch exactly those names, so
 * the percentage ends at 100. The task is handed to AsyncSimplifiedFileUpdater with a callback
 * that only reports the menu.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client2.exception.DropboxException;
import com.telvozo.sjmediamir.listeners.IMenuXmlUpdateListener;
import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;

import java.util.ArrayList;

public class AsyncUpdateMenuXmlFile
{
    private static final String DIR_NAME = "xml";
    private Activity activity;
    private String fileName;
    private IMenuXmlUpdateListener listener;
    private DatabaseHelper databaseHelper;
    /**
     * allFilesCount is written on the background thread, while downloadedFilesCount is incremented
     * only inside UI-thread runnables.
     */
    private int allFilesCount, downloadedFilesCount;
    private boolean shouldLoadInnerFiles = false;

    public AsyncUpdateMenuXmlFile(Activity activity, String fileName, IMenuXmlUpdateListener listener)
    {
        this.activity = activity;
        this.fileName = fileName;
        this.listener = listener;
    }

    public void execute(Void... voids)
    {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute()
            {
                databaseHelper = DatabaseHelper.getInstance(activity);
                downloadedFilesCount = 0;
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                if (InternetConnection.hasInternetConnectivity(activity))
                {
                    try
                    {
                        // The menu file is refreshed before it is parsed, so the inner file names
                        // come from the newest copy; if the download fails, it is logged and the
                        // existing copy is parsed.
                        databaseHelper.simplifiedUpdateFile(DIR_NAME, fileName);
                    } catch (DropboxException e)
                    {
                        e.printStackTrace();
                    }

                    Menu menuStructure = new XmlReader(activity).getMenuStructure(fileName);
                    // A null parse result or a disabled flag skips the inner files, but the
                    // listener still gets the menu afterwards.
                    if(menuStructure != null && shouldLoadInnerFiles)
                    {
                        allFilesCount = getInnerElementsCount(menuStructure);

                        //load all Menu elements
                        updateFileWithCallback(DIR_NAME, menuStructure.getSliderFileName());
                        updateFileWithCallback(DIR_NAME, menuStructure.getSubscribesFileName());

                        updatePictureFileWithCallback(menuStructure.getBackground());
                        updatePictureFileWithCallback(menuStructure.getTitleBackground());
                        updateItems(menuStructure.getItems());
                        if(menuStructure.getGroups() != null)
                        {
                            for(Group group : menuStructure.getGroups())
                            {
                                updatePictureFileWithCallback(group.getBackground());
                                updateItems(group.getItems());
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                onMenuUpdate();
            }
        };

        new AsyncSimplifiedFileUpdater(activity, fileName, DIR_NAME, asyncTask, () -> {
            onMenuUpdate();
        }).updateFile(voids);
    }

    final void onMenuUpdate()
    {
        // The file is parsed again rather than reusing the background result, so the listener sees
        // what is stored now; this may be null, as the null check after parsing allows.
        if(listener != null)
        listener.onMenuUpdate(new XmlReader(activity).getMenuStructure(fileName));
    }

    private void updateFileWithCallback(String dirName, String fileName)
    {
        // A null file name is skipped and does not count towards progress, which matches
        // getInnerElementsCount counting only non-null names.
        if(!(dirName == null | fileName == null))
        {
            try
            {
                databaseHelper.simplifiedUpdateFile(dirName, fileName);
            } catch (DropboxException e)
            {
                e.printStackTrace();
            }
            // With no listener or a zero total, nothing is posted, which also keeps the division
            // below from dividing by zero.
            if(listener != null & allFilesCount > 0)
            activity.runOnUiThread(() -> {
                if(allFilesCount != 0)
                {
                    // The percentage uses integer division: with 3 files the reports are 33, 66
                    // and 100.
                    listener.onMenuUpdateProgress(++downloadedFilesCount * 100 / allFilesCount);
                    Log.d("updated menu file", "progress: " + downloadedFilesCount + " / " + allFilesCount + " " + fileName);
                }
            });
        }
    }

    private void updatePictureFileWithCallback(String fileName)
    {
        updateFileWithCallback("pic", fileName);
    }

    private void updateItems(ArrayList<Item> items)
    {
        // databaseHelper is null only if onPreExecute has not yet run.
        if(!(items == null | databaseHelper == null))
        {
            for(Item item : items)
            {
                updatePictureFileWithCallback(item.getIconUrl());
                updatePictureFileWithCallback(item.getBackground());
            }
        }
    }

    /**
     * Must count the same names the update calls fetch. Example: a menu with a background, a
     * slider file, and two items with icons only, plus one group with a background and one item
     * with both icon and background, gives 1 + 1 + 2 + 1 + 2 = 7.
     */
    private int getInnerElementsCount(Menu menuStructure)
    {
        int count = 0;
        if(menuStructure == null)
        {
            count = 0;
        }
        else
        {
            if(menuStructure.getBackground() != null)
            {
                ++count;
            }
            if(menuStructure.getTitleBackground() != null)
            {
                ++count;
            }
            if(menuStructure.getSliderFileName() != null)
            {
                ++count;
            }
            if(menuStructure.getSubscribesFileName() != null)
            {
                ++count;
            }
            count += getCountOfItemsElements(menuStructure.getItems());
            if(menuStructure.getGroups() != null)
            {
                for(Group group : menuStructure.getGroups())
                {
                    if(group.getBackground() != null)
                    {
                        ++count;
                    }
                    count += getCountOfItemsElements(group.getItems());
                }
            }
        }
        return count;
    }

    private int getCountOfItemsElements(ArrayList<Item> items)
    {
        int count = 0;
        if(items == null)
        {
            return count;
        }
        for(Item item : items)
        {
            if(item.getIconUrl() != null)
            {
                ++count;
            }
            if(item.getBackground() != null)
            {
                ++count;
            }
        }
        return count;
    }

    public void setShouldLoadInnerFiles(boolean shouldUpdate)
    {
        // Read when the background task runs, so it must be set before the task starts to take
        // effect.
        shouldLoadInnerFiles = shouldUpdate;
    }
}
