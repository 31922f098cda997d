package com.telvozo.sjmediamir.models.gallery;

import com.telvozo.sjmediamir.ui.UpdatedImage;

/**
 * One gallery photo: the picture, its preview and a caption. Photos read from xml come from the
 * server; the gallery marks device photos as FROM_STORAGE.
 */
public class GalleryPhotoElement
{
    private String photoUrl;
    private String previewUrl;
    private String description;
    /**
     * Defaults to FROM_SERVER, so elements read from xml need no setFrom call.
     */
    private UpdatedImage.From from = UpdatedImage.From.FROM_SERVER;

    public String getPhotoUrl()
    {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl)
    {
        this.photoUrl = photoUrl;
    }

    public void setPreviewUrl(String previewUrl)
    {
        this.previewUrl = previewUrl;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public UpdatedImage.From getFrom()
    {
        return from;
    }

    public void setFrom(UpdatedImage.From from)
    {
        this.from = from;
    }

    /**
     * The photo itself, or the preview when the element has no photo.
     */
    public String getPhotoUrlIfPossible()
    {
        // Null only when both urls are null. An empty string counts as set and is returned as it
        // is.
        return photoUrl != null ? photoUrl : previewUrl;
    }

    /**
     * The preview, or the photo itself when the element has no preview.
     */
    public String getPreviewUrlIfPossible()
    {
        // Null only when both urls are null; an empty preview is returned rather than the photo.
        return previewUrl != null ? previewUrl : photoUrl;
    }
}
