package com.telvozo.sjmediamir.tools.server;

import android.util.Pair;

import com.telvozo.sjmediamir.tools.internet.UrlMaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests to the app server, which keeps the files of every app in folders as a Dropbox account
 * does. Paths start with "/", e.g. "/sjmediamir/pic/logo.png", and are sent as the path parameter.
 * <ul>
 * <li>GET delta?path=&amp;timestamp= : the changes under the folder since the server time
 * timestamp (0 for all files), as {"timestamp": server time of this answer, "url_prefix": address
 * the file paths are appended to for downloading, "entries": [entry, ...]}</li>
 * <li>GET metadata?path= : the entry of one file</li>
 * <li>POST upload?path= : the request body becomes the file; answers its entry</li>
 * <li>GET share?path= : redirects to the file's download address</li>
 * <li>GET url_prefix + path : the file itself; its Last-Modified header is the entry's modified</li>
 * </ul>
 * An entry is {"path": lowercased path, "modified": "Sat, 21 Aug 2010 22:31:20 GMT", "bytes": size,
 * "is_dir": false, "is_deleted": false, "local": locality flag}. An error is answered with its HTTP
 * status.
 */
public class ServerApi
{
    private static final int TIMEOUT_MILLISECONDS=30000;
    private static final int BUFFER_SIZE=2048;

    private String serverUrl;


    /**
     * serverUrl ends with a slash, e.g. "http://server.example/".
     */
    public ServerApi(String serverUrl)
    {
        this.serverUrl=serverUrl;
    }


    public DeltaPage delta(long timestamp, String path) throws ServerException
    {
        List<Pair<String, String>> params=new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("path", path));
        params.add(new Pair<String, String>("timestamp", String.valueOf(timestamp)));
        try
        {
            // An answer that isn't JSON, or lacks timestamp, url_prefix or entries, gives a
            // ServerException.
            return new DeltaPage(new JSONObject(getContent(makeUrl("delta", params))));
        }
        catch (JSONException e)
        {
            throw new ServerException("Wrong delta answer", e);
        }
    }


    public Entry metadata(String path) throws ServerException
    {
        try
        {
            // path is the only field an entry requires; the other fields fall back to defaults.
            return new Entry(new JSONObject(getContent(makeUrl("metadata", pathParams(path)))));
        }
        catch (JSONException e)
        {
            throw new ServerException("Wrong metadata answer", e);
        }
    }


    /**
     * Sends length bytes of inputStream as the file at path, replacing a file that is there.
     */
    public Entry putFile(String path, InputStream inputStream, long length) throws ServerException
    {
        HttpURLConnection connection=null;
        try
        {
            connection=(HttpURLConnection) new URL(makeUrl("upload", pathParams(path))).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body is streamed with a Content-Length of length, not buffered whole; sending
            // more or fewer bytes than length makes the write or the response fail.
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream outputStream=connection.getOutputStream();
            byte[] buffer=new byte[BUFFER_SIZE];
            int read;
            while ((read=inputStream.read(buffer))!=-1)
                outputStream.write(buffer, 0, read);
            // The body must be closed before the response is read, since reading it completes the
            // request.
            outputStream.close();
            checkResponse(connection);
            // The answer is the stored file's entry.
            return new Entry(new JSONObject(readString(connection.getInputStream())));
        }
        catch (IOException | JSONException e)
        {
            throw new ServerException("Can't upload "+path, e);
        }
        finally
        {
            // Released in every case, also when the upload fails halfway.
            if (connection!=null)
                connection.disconnect();
        }
    }


    /**
     * The address that redirects to the file's download address.
     */
    public String getShareUrl(String path)
    {
        // Only builds the address; no request is sent, so this works without a network.
        return makeUrl("share", pathParams(path));
    }


    /**
     * Opens the download of fileUrl; the caller reads the content and the Last-Modified header.
     */
    public HttpURLConnection openFile(String fileUrl) throws ServerException
    {
        try
        {
            // Not disconnected here because the caller reads the body and then must disconnect. A
            // status other than 200 disconnects before throwing.
            HttpURLConnection connection=(HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            checkResponse(connection);
            return connection;
        }
        catch (IOException e)
        {
            throw new ServerException("Can't download "+fileUrl, e);
        }
    }


    private String makeUrl(String method, List<Pair<String, String>> params)
    {
        return new UrlMaker(serverUrl+method).makeGetUrl(params);
    }


    private List<Pair<String, String>> pathParams(String path)
    {
        List<Pair<String, String>> params=new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("path", path));
        return params;
    }


    private String getContent(String url) throws ServerException
    {
        HttpURLConnection connection=null;
        try
        {
            connection=(HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            checkResponse(connection);
            return readString(connection.getInputStream());
        }
        catch (IOException e)
        {
            throw new ServerException("Can't get "+url, e);
        }
        finally
        {
            if (connection!=null)
                connection.disconnect();
        }
    }


    private void checkResponse(HttpURLConnection connection) throws IOException, ServerException
    {
        // Sends the request if it isn't sent yet; an error status doesn't throw here, so it is
        // turned into a ServerException below.
        int responseCode=connection.getResponseCode();
        // Only 200 counts, so 204 or a redirect that isn't followed is an error too.
        if (responseCode!=HttpURLConnection.HTTP_OK)
        {
            connection.disconnect();
            // The status is also passed as text, e.g. "429".
            throw new ServerException(connection.getURL()+": "+responseCode, String.valueOf(responseCode));
        }
    }


    private String readString(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
        byte[] buffer=new byte[BUFFER_SIZE];
        int read;
        while ((read=inputStream.read(buffer))!=-1)
            outputStream.write(buffer, 0, read);
        inputStream.close();
        // Decoded as UTF-8 whatever charset the server names.
        return outputStream.toString("UTF-8");
    }


    public static class DeltaPage
    {
        private ArrayList<Entry> entries=new ArrayList<Entry>();
        private long timestamp;
        private String urlPrefix;

        DeltaPage(JSONObject json) throws JSONException
        {
            timestamp=json.getLong("timestamp");
            urlPrefix=json.getString("url_prefix");
            JSONArray entriesJson=json.getJSONArray("entries");
            for (int i=0; i<entriesJson.length(); i++)
                entries.add(new Entry(entriesJson.getJSONObject(i)));
        }

        public ArrayList<Entry> getEntries()
        {
            return entries;
        }

        /**
         * The server time of this answer, to be sent with the next delta request.
         */
        public long getTimestamp()
        {
            return timestamp;
        }

        public String getUrlPrefix()
        {
            return urlPrefix;
        }
    }


    public static class Entry
    {
        private String path;
        private String modified;
        private long bytes;
        private boolean isDir;
        private boolean isDeleted;
        private int local;

        /**
         * A missing local flag reads as 1, the database's default.
         */
        Entry(JSONObject json) throws JSONException
        {
            // The server lowercases paths, so this may differ in case from the path that was asked
            // for.
            path=json.getString("path");
            // Read only when present, so a missing modified gives null rather than an exception;
            // bytes, is_dir and is_deleted fall back to 0 and false.
            modified=json.has("modified") ? json.getString("modified") : null;
            bytes=json.optLong("bytes");
            isDir=json.optBoolean("is_dir");
            isDeleted=json.optBoolean("is_deleted");
            local=json.optInt("local", 1);
        }

        public String getPath()
        {
            return path;
        }

        public void setPath(String path)
        {
            this.path=path;
        }

        public String getModified()
        {
            return modified;
        }

        public long getBytes()
        {
            return bytes;
        }

        public boolean isDir()
        {
            return isDir;
        }

        public boolean isDeleted()
        {
            return isDeleted;
        }

        public int getLocal()
        {
            return local;
        }
    }
}
