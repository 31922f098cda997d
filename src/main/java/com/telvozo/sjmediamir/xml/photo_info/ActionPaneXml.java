/*
 * Describes an action pane with an optional background attribute and ItemXml children placed
 * directly under the pane; the list is inline, so there is no wrapper element.
 */
package com.telvozo.sjmediamir.xml.photo_info;

import com.telvozo.sjmediamir.xml.menu.ItemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ActionPaneXml {

    @Attribute(required = false)
    public String background;

    @ElementList(required = false, inline = true)
    public List<ItemXml> items;
}
