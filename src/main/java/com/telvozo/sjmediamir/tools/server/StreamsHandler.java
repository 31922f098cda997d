package com.telvozo.sjmediamir.tools.server;

import com.telvozo.sjmediamir.listeners.IProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Keeps the output streams of the files being downloaded, by file path, so that a download can be
 * cancelled from another thread by closing its stream.
 */
public class StreamsHandler
{
    private static final int BUFFER_SIZE=2048;

    /**
     * Streams are keyed by path, so at most one stream per file is tracked. The map is used only
     * inside methods synchronized on this object.
     */
    private HashMap<String, OutputStream> outputStreams=new HashMap<String, OutputStream>();


    /**
     * Closes the file's stream while it is being written, so the writer fails with an IOException.
     * Nothing happens when no stream is open for the file.
     */
    public synchronized void cancelOutputStream(File file)
    {
        // Removing the stream first means release will not remove a stream opened later for the
        // same path. close ignores null.
        close(outputStreams.remove(file.getPath()));
    }


    /**
     * Writes the whole input stream into the file and closes both. After each block the listener
     * gets the bytes written so far and totalBytes. Throws when reading or writing fails, also
     * when cancelOutputStream closed the file meanwhile.
     */
    public void copyStream(InputStream inputStream, File file, long totalBytes,
                           IProgressListener progressListener) throws IOException
    {
        OutputStream outputStream=openOutputStream(file);
        try
        {
            byte[] buffer=new byte[BUFFER_SIZE];
            long doneBytes=0;
            int read;
            // Cancelling closes the output stream, so the next write throws an IOException and
            // ends the loop.
            while ((read=inputStream.read(buffer))!=-1)
            {
                outputStream.write(buffer, 0, read);
                doneBytes+=read;
                if (progressListener!=null)
                    progressListener.onProgress(doneBytes, totalBytes);
            }
            // Flushing inside the try makes a write error surface as an IOException. Errors when
            // closing are only logged.
            outputStream.flush();
        }
        finally
        {
            // The input is closed first, and the release always follows, whether the copy
            // succeeded or failed.
            inputStream.close();
            release(file, outputStream);
        }
    }


    // opens the file for writing (missing folders are made) and keeps its stream until released
    private synchronized OutputStream openOutputStream(File file) throws FileNotFoundException
    {
        File parent=file.getParentFile();
        if (parent!=null && !parent.exists())
            parent.mkdirs();
        OutputStream outputStream=new FileOutputStream(file);
        // put replaces any stream already tracked for this path, so cancelling then closes only
        // the newest one.
        outputStreams.put(file.getPath(), outputStream);
        return outputStream;
    }


    // closes the stream and forgets it, unless another stream was opened for the file meanwhile
    private synchronized void release(File file, OutputStream outputStream)
    {
        // This compares by identity, so only this download's own stream is removed from the map.
        if (outputStreams.get(file.getPath())==outputStream)
            outputStreams.remove(file.getPath());
        // After a cancel this stream is already closed; closing a FileOutputStream again has no
        // effect.
        close(outputStream);
    }


    private void close(OutputStream outputStream)
    {
        if (outputStream==null)
            return;
        try
        {
            outputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
