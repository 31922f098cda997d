/*
 * Root of the photo_info document, holding a show_photo flag kept as text, an optional action pane
 * and three ItemXml lists.
 */
package com.telvozo.sjmediamir.xml.photo_info;

import com.telvozo.sjmediamir.xml.menu.ItemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "photo_info")
public class PhotoInfoRootXml {

    @Attribute(name = "show_photo", required = false)
    public String showPhoto;

    @Element(name = "action_pane", required = false)
    public ActionPaneXml actionPane;

    /**
     * navigation, buttons and fields are each read from their own named wrapper element, unlike
     * the inline list in ActionPaneXml; a missing wrapper leaves that list null rather than empty.
     */
    @ElementList(name = "navigation", required = false)
    public List<ItemXml> navigationBarElements;

    @ElementList(name = "buttons", required = false)
    public List<ItemXml> buttons;

    @ElementList(name = "fields", required = false)
    public List<ItemXml> fields;
}
