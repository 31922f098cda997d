/*
 * Holds one entry of GalleryRootXml's photos list as three optional string attributes, each null
 * when absent.
 */
package com.telvozo.sjmediamir.xml.gallery;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GalleryPhotoXml {
    @Attribute(name = "url", required = false)
    public String url;
    @Attribute(name = "preview_url", required = false)
    public String previewUrl;
    @Attribute(name = "description", required = false)
    public String description;
}
