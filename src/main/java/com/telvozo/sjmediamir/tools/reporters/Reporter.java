/*
 * Writes a CSV string to "<title>.csv" in the given directory through FileManager. It also
 * remembers the joined directory and file name of the most recent file, which
 * getLastDirAndFileName hands back to callers.
 */
package com.telvozo.sjmediamir.tools.reporters;

import android.content.Context;
import android.net.Uri;

import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.SomeMethods;

import java.io.File;

public abstract class Reporter
{
    private String lastDirAndFileName;


    protected File protectedCreateCsvFile(Context context, String title, String csvString, String dirName)
    {
        String fileName=title+".csv";
        FileManager fileManager=new FileManager(context, dirName);
        Uri uri=fileManager.makeUriFromStr(fileName);
        File file=new File(uri.getPath());
        fileManager.writeFileContent(file, csvString);
        // Null until a first file has been written.
        lastDirAndFileName= SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName);
        return file;
    }


    public String getLastDirAndFileName()
    {
        return lastDirAndFileName;
    }

}
