/*
 * One <overlay> element with five optional string attributes, each left null when absent. Unknown
 * attributes are ignored because the root is not strict.
 */
package com.telvozo.sjmediamir.xml.help_overlays;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "overlay", strict = false)
public class OverlayXml {
    @Attribute(name = "type", required = false)
    public String type;
    @Attribute(name = "after", required = false)
    public String after;
    @Attribute(name = "id", required = false)
    public String id;
    @Attribute(name = "pic_name", required = false)
    public String picName;
    @Attribute(name = "file_name", required = false)
    public String fileName;
}
