/*
 * A <group> of menu items with its own title and colour attributes, all optional strings. Items
 * can be given in two ways, and the two lists are filled independently.
 */
package com.telvozo.sjmediamir.xml.menu;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "group", strict = false)
public class GroupXml{
    @Attribute(name = "id", required = false)
    public String id;
    @Attribute(name = "title", required = false)
    public String title;
    @Attribute(name = "keyword", required = false)
    public String keyword;
    @Attribute(name = "def_text_color", required = false)
    public String defTextColor;
    @Attribute(name = "def_text_color_hover", required = false)
    public String defTextColorHover;
    @Attribute(name = "text_color", required = false)
    public String textColor;
    @Attribute(name = "background", required = false)
    public String background;

    /**
     * Items wrapped in an <items> element land here.
     */
    @ElementList(name = "items", required = false)
    public List<ItemXml> items;
    /**
     * <item> elements placed directly under <group> land here instead. A group may fill both
     * lists, one, or neither, so code reading groups has to check both fields.
     */
    @ElementList(inline = true, required = false)
    public List<ItemXml> inlineItems;
}
