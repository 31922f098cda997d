package com.telvozo.sjmediamir.models.subscriptions;

/**
 * A file that belongs to a subscription tag.
 */
public class TaggedFile
{
    /**
     * The name as given, with no path or case changes here.
     */
    private String fileName;

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
}
