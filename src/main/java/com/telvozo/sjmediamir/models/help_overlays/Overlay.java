package com.telvozo.sjmediamir.models.help_overlays;

/**
 * One help overlay from help_overlays.xml; shown is set from the database record of overlays the
 * user has already seen.
 */
public class Overlay
{
    private String id;
    private String fileName;
    private String type;
    private String picName;
    private String after;
    /**
     * False until setShown is called, so an overlay counts as unseen unless the database record
     * says otherwise.
     */
    private boolean shown;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setPicName(String picName)
    {
        this.picName = picName;
    }

    public void setAfter(String after)
    {
        this.after = after;
    }

    public void setShown(boolean shown)
    {
        this.shown = shown;
    }
}
