/*
 * Maps a UI control XML element through Simple XML into public fields: two optional string
 * attributes and three optional lists of item elements.
 */
package com.telvozo.sjmediamir.xml.ui_control;

import com.telvozo.sjmediamir.xml.menu.ItemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Non-strict parsing ignores any XML attributes and elements not mapped here.
 */
@Root(strict = false)
public class ActivityUiControlXml {

    @Attribute(name = "background" , required = false)
    public String background;

    @Attribute(name = "show_action_bar" , required = false)
    public String showActionBar;

    @ElementList(name = "buttons", required = false)
    public List<ItemXml> buttonsList;

    @ElementList(name = "fields", required = false)
    public List<ItemXml> fieldsList;

    @ElementList(name = "image_buttons", required = false)
    public List<ItemXml> socialNetsButtonsList;

}
