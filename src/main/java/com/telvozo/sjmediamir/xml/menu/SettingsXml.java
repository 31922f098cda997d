/*
 * Settings child of a menu item carrying one optional type string.
 */
package com.telvozo.sjmediamir.xml.menu;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SettingsXml {
    @Attribute(name = "type", required = false)
    public String type;
}
