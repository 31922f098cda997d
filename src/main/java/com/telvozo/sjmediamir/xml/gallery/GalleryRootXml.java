/*
 * Describes a <gallery> document: display options as raw string attributes, an optional menu item,
 * and a photo list. No value is parsed here, so numbers and flags such as images_in_line reach
 * callers as text.
 */
package com.telvozo.sjmediamir.xml.gallery;

import com.telvozo.sjmediamir.xml.menu.ItemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "gallery", strict = false)
public class GalleryRootXml {
    @Attribute(name = "type", required = false)
    public String type;
    @Attribute(name = "on_preview_click", required = false)
    public String onPreviewClick;
    @Attribute(name = "images_in_line", required = false)
    public String imagesInLine;
    @Attribute(name = "only_slide_show", required = false)
    public String onlySlideShow;

    /**
     * Reuses the menu package's ItemXml, so a gallery can carry a full menu-item description; null
     * when there is no <item> child.
     */
    @Element(name = "item", required = false)
    public ItemXml associatedItem;
    /**
     * Entries sit inside a <photos> wrapper element, not directly under <gallery>.
     */
    @ElementList(name = "photos", required = false)
    public List<GalleryPhotoXml> photos;
}
