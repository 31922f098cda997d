/*
 * A url, inherited from UrlXml, plus an optional nested <item>, so a photo can carry a full
 * menu-item description.
 */
package com.telvozo.sjmediamir.xml.menu;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PhotoXml extends UrlXml{
    @Element(name = "item", required = false)
    public ItemXml associatedItem;
}
