package com.telvozo.sjmediamir.tools;

import android.content.Context;

import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.stores.AllUpdateTimesStore;
import com.telvozo.sjmediamir.tools.stores.CacheHelper;

/**
 * Reads text files of the content folder, e.g. getContent("xml", "main.xml").
 */
public class ContentReader {

    protected Context context;

    public ContentReader(Context context) {
        this.context = context;
    }

    /**
     * Returns the file's text (lines joined without line breaks), or null when it can't be read.
     * A file the app server marks as not kept on the device (local 0) is read from the server
     * through the content cache instead.
     */
    public String getContent(String dirName, String fileName) {
        if (fileName == null) {
            return null;
        }

        // The local flag is checked only when files come from the app server; with Dropbox the
        // file is always read from the device.
        if (!Constants.isUseDropbox()) {
            FileUpdateTimeStructure updateTime = AllUpdateTimesStore.getInstance(context)
                    .getFileUpdateTime(SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName));
            // A file with no stored update time, or with a local flag other than 0, is read from
            // the device.
            if (updateTime != null && updateTime.getLocal() == 0) {
                return new CacheHelper().getCachedContentFromUrl(context, dirName, fileName);
            }
        }

        return new FileManager(context, dirName).getFileContent(fileName);
    }
}
