/*
 * A marker type entry whose id attribute is required, so a type without id makes deserialization
 * fail. color and name are optional.
 */
package com.telvozo.sjmediamir.xml.map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MarkerTypeXml {
    @Attribute(name = "id")
    public String id;
    @Attribute(name = "color", required = false)
    public String color;
    @Attribute(name = "name", required = false)
    public String name;
}
