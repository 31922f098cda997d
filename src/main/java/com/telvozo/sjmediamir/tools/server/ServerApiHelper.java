/*
 * Gives the same file operations as the Dropbox helper, but against the app server through
 * ServerApi. ServerException and IOException are wrapped in DropboxException, so callers handle
 * both stores in one way. Remote paths are the app's folder name plus dir/file. Downloads do not
 * use a ServerApi method path: they use the url prefix saved in shared preferences by
 * setUrlPrefix, followed by the percent-encoded path. The share link is built locally, and the
 * file size comes from a metadata request.
 */
package com.telvozo.sjmediamir.tools.server;

import android.content.Context;

import com.dropbox.client2.exception.DropboxException;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.tools.Constants;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.tools.SomeMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Keeps the app's files in sync with its folder on the app server (see ServerApi). The server's
 * address is the System property "sjmediamir.server.url", else SERVER_URL; files are downloaded
 * from the url prefix that the last delta answer gave.
 */
public class ServerApiHelper extends ApiHelper
{
    /**
     * This default is used when the System property is not set.
     */
    private static final String SERVER_URL="http://server.example/";
    private static final String SERVER_URL_PROPERTY="sjmediamir.server.url";
    /**
     * setUrlPrefix writes the prefix under this key and getUrlPrefix reads it back, so the prefix
     * outlives the helper and the process.
     */
    private static final String URL_PREFIX_KEY="url_prefix";

    private Context context;
    private ServerApi serverApi;


    public ServerApiHelper(Context context)
    {
        this.context=context;
        // The server address is fixed into serverApi here, but the fallback url prefix reads the
        // property again on each call.
        serverApi=new ServerApi(getServerUrl());
    }


    private static String getServerUrl()
    {
        String serverUrl=System.getProperty(SERVER_URL_PROPERTY, SERVER_URL);
        return serverUrl.endsWith("/") ? serverUrl : serverUrl+"/";
    }


    public static void setUrlPrefix(Context context, String urlPrefix)
    {
        // Static, so the sync can save a DeltaPage's prefix without a helper; every later download
        // by any helper uses it.
        new SharedPreferencesHelper(context).writeString(URL_PREFIX_KEY, urlPrefix);
    }


    // before the first delta the files are looked for under the server's own address
    private String getUrlPrefix()
    {
        String urlPrefix=new SharedPreferencesHelper(context).readString(URL_PREFIX_KEY);
        return urlPrefix!=null ? urlPrefix : getServerUrl()+"files";
    }


    public ServerApi.DeltaPage delta(long lastTimestamp, String rootPath) throws ServerException
    {
        // lastTimestamp 0 asks for all files; the caller keeps the page's timestamp and url prefix
        // for the next round.
        return serverApi.delta(lastTimestamp, rootPath);
    }


    /**
     * The download address of a file of the app's folder; null for a null file name.
     */
    public String getFileServerUrl(String dirName, String fileName)
    {
        String filePath=SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName);
        if (filePath==null)
            return null;
        return getUrlPrefix()+encodePath(Constants.getUserDropBoxDirName(context)+filePath);
    }


    @Override
    public String simplifiedUpdateFile(String dirName, String destinationFileName,
                                       IProgressListener progressListener) throws DropboxException
    {
        File file=new FileManager(context, dirName).getFileFromCard(destinationFileName);
        String serverPath=Constants.getUserDropBoxDirName(context)
                +SomeMethods.pasteTogetherDirAndFileNames(dirName, destinationFileName);
        return downloadFile(serverPath, file, progressListener);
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
        // A null destination name throws NullPointerException.
        String localFileName=destinationFileName.length()==0 ? sourceFileName : destinationFileName;
        File file=new FileManager(context).getFileFromCard(localFileName);
        String serverPath="/"+SomeMethods.pasteTogetherDirAndFileNames(sourceDirName, sourceFileName);
        return downloadFile(serverPath, file, progressListener);
    }


    // returns the server update time of the downloaded file
    private String downloadFile(String serverPath, File file,
                                IProgressListener progressListener) throws DropboxException
    {
        try
        {
            // openFile requires HTTP 200 before anything is written to the local file; any other
            // status becomes a ServerException carrying that status.
            HttpURLConnection connection=serverApi.openFile(getUrlPrefix()+encodePath(serverPath));
            try
            {
                // This is null when the server sends no Last-Modified header.
                String serverUpdateTime=connection.getHeaderField("Last-Modified");
                // getContentLengthLong gives -1 when the length is unknown, and that value is
                // passed on as the expected size.
                streamsHandler.copyStream(connection.getInputStream(), file, connection.getContentLengthLong(),
                        progressListener);
                return serverUpdateTime;
            }
            finally
            {
                // Disconnecting in finally releases the connection whether the copy succeeded or
                // threw.
                connection.disconnect();
            }
        }
        catch (ServerException | IOException e)
        {
            throw new DropboxException(e);
        }
    }


    @Override
    public void uploadFile(Context context, String dirName, String fileName)
            throws DropboxException, FileNotFoundException
    {
        File file=new FileManager(context, dirName).getFileFromCard(fileName);
        FileInputStream inputStream=new FileInputStream(file);
        try
        {
            // The Entry answered by putFile is dropped, and the caller gets no update time from an
            // upload.
            serverApi.putFile(Constants.getUserDropBoxDirName(context)
                    +SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName), inputStream, file.length());
        }
        catch (ServerException e)
        {
            // Wrapping the exception keeps upload failures in the same type the Dropbox helper
            // throws.
            throw new DropboxException(e);
        }
        finally
        {
            try
            {
                // A failed close is only printed, so the upload's outcome is unchanged.
                inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public String getShareLink(String dirName, String fileName)
    {
        // No request is sent, so the returned address is built even when the file does not exist
        // on the server.
        return serverApi.getShareUrl(Constants.getUserDropBoxDirName(context)
                +SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName));
    }


    /**
     * null when the server can't tell the size.
     */
    @Override
    public Long getFileSize(String dirName, String fileName)
    {
        try
        {
            // A non-200 status, a network failure or a malformed answer all end as a printed
            // ServerException and a null result.
            return serverApi.metadata(Constants.getUserDropBoxDirName(context)
                    +SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName)).getBytes();
        }
        catch (ServerException e)
        {
            e.printStackTrace();
            return null;
        }
    }


    // encodes each part of the path, keeping the slashes
    private String encodePath(String path)
    {
        StringBuilder encodedPath=new StringBuilder();
        // The limit -1 keeps empty parts, so "/sjmediamir/a b.png" splits into "", "sjmediamir"
        // and "a b.png" and joins back to "/sjmediamir/a%20b.png" with its leading slash.
        String[] parts=path.split("/", -1);
        for (int i=0; i<parts.length; i++)
        {
            if (i>0)
                encodedPath.append("/");
            try
            {
                // URLEncoder writes spaces as "+", which a path would not read as a space, so they
                // become "%20"; a literal "+" is already "%2B" and is not touched.
                encodedPath.append(URLEncoder.encode(parts[i], "UTF-8").replace("+", "%20"));
            }
            catch (UnsupportedEncodingException e)
            {
                // Every Java platform supports UTF-8, so this branch is not expected to run.
                throw new RuntimeException(e);
            }
        }
        return encodedPath.toString();
    }
}
