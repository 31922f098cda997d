/*
 * Maps paths relative to the app's folder onto Dropbox paths by prefixing the folder name from
 * Constants, then downloads, uploads, shares or sizes files through the one DropboxAPI built in
 * the constructor. Both download methods end in downloadFile, which copies the remote stream into
 * the local file through the inherited streamsHandler and returns the remote update time. Files
 * outside the app's folder, such as licences, are addressed from the account root instead.
 * Download and upload let DropboxException reach the caller, while the share link and size lookups
 * print it and return null.
 */
package com.telvozo.sjmediamir.tools.server;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.tools.Constants;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.SomeMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Keeps the app's files in sync with its folder in the Dropbox account.
 */
public class DropBoxApiHelper extends ApiHelper
{
    private static final String ACCESS_TOKEN="DROPBOX_ACCESS_TOKEN_PLACEHOLDER";

    private Context context;
    private DropboxAPI<AndroidAuthSession> dropboxApi;


    public DropBoxApiHelper(Context context)
    {
        this.context=context;
        // One session is built from the fixed token, and every call on this object goes through
        // the dropboxApi it backs.
        AndroidAuthSession session=new AndroidAuthSession(ACCESS_TOKEN);
        dropboxApi=new DropboxAPI<AndroidAuthSession>(session);
    }


    public DropboxAPI.DeltaPage<DropboxAPI.Entry> delta(String cursor, String pathPrefix) throws DropboxException
    {
        // Passes the cursor and the path prefix straight through; the returned page carries the
        // cursor to send with the next call.
        return dropboxApi.delta(cursor, pathPrefix);
    }


    // returns error code (429 etc.): the HTTP status Dropbox answered, 401 for an unlinked session,
    // null when no answer came
    public Integer getDropboxErrorCode(DropboxException e)
    {
        if (e instanceof DropboxServerException)
            return ((DropboxServerException) e).error;
        if (e instanceof DropboxUnlinkedException)
            return 401;
        return null;
    }


    @Override
    public String simplifiedUpdateFile(String dirName, String destinationFileName,
                                       IProgressListener progressListener) throws DropboxException
    {
        // With a package ending in "sjmediamir", dirName "pic" and name "logo.png" give the local
        // file in the "pic" folder and the remote path "/sjmediamir/pic/logo.png".
        File file=new FileManager(context, dirName).getFileFromCard(destinationFileName);
        String dropboxPath=Constants.getUserDropBoxDirName(context)
                +SomeMethods.pasteTogetherDirAndFileNames(dirName, destinationFileName);
        return downloadFile(dropboxPath, file, progressListener);
    }


    /**
     * The source is outside the app's folder, e.g. "licenses/x.lic"; an empty destination file
     * name keeps the source's name.
     */
    @Override
    public String simplifiedUpdateOutFile(String sourceDirName, String sourceFileName,
                                          String destinationFileName,
                                          IProgressListener progressListener) throws DropboxException
    {
        // destinationFileName must not be null, because length() is called on it.
        String localFileName=destinationFileName.length()==0 ? sourceFileName : destinationFileName;
        File file=new FileManager(context).getFileFromCard(localFileName);
        // ("licenses", "x.lic", "") gives the local name "x.lic" and the remote path
        // "/licenses/x.lic", which is not under the app's folder.
        String dropboxPath="/"+SomeMethods.pasteTogetherDirAndFileNames(sourceDirName, sourceFileName);
        return downloadFile(dropboxPath, file, progressListener);
    }


    // returns the Dropbox update time of the downloaded file
    private String downloadFile(String dropboxPath, File file,
                                IProgressListener progressListener) throws DropboxException
    {
        // The metadata comes from the same request as the stream, so the size handed to copyStream
        // matches the bytes being read.
        DropboxAPI.DropboxInputStream inputStream=dropboxApi.getFileStream(dropboxPath, null);
        DropboxAPI.Entry metadata=inputStream.getFileInfo().getMetadata();
        try
        {
            streamsHandler.copyStream(inputStream, file, metadata.bytes, progressListener);
        }
        catch (IOException e)
        {
            // Wrapping the IOException keeps DropboxException the only checked exception that
            // download callers must handle.
            throw new DropboxIOException(e);
        }
        return metadata.modified;
    }


    @Override
    public void uploadFile(Context context, String dirName, String fileName)
            throws DropboxException, FileNotFoundException
    {
        // A missing local file throws FileNotFoundException here, before any request is sent.
        File file=new FileManager(context, dirName).getFileFromCard(fileName);
        FileInputStream inputStream=new FileInputStream(file);
        try
        {
            // putFileOverwrite replaces any remote file at that path; file.length() tells Dropbox
            // how many bytes the stream will give.
            dropboxApi.putFileOverwrite(Constants.getUserDropBoxDirName(context)
                    +SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName), inputStream, file.length());
        }
        finally
        {
            try
            {
                // A failed close is only printed, so it cannot replace the upload's own result or
                // exception.
                inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * null when Dropbox gives no link.
     */
    @Override
    public String getShareLink(String dirName, String fileName)
    {
        try
        {
            // Any DropboxException from the share request, such as a missing remote file, is
            // printed and turned into null.
            return dropboxApi.share(Constants.getUserDropBoxDirName(context)
                    +SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName)).url;
        }
        catch (DropboxException e)
        {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * null when Dropbox can't tell the size.
     */
    @Override
    public Long getFileSize(String dirName, String fileName)
    {
        try
        {
            return dropboxApi.metadata(Constants.getUserDropBoxDirName(context)
                    +SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName)).bytes;
        }
        catch (DropboxException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
