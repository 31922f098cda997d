/*
 * One map marker. lat, lon and title are required, and a marker missing any of them makes the
 * parse fail. The other five attributes are optional, and coordinates stay unparsed strings.
 */
package com.telvozo.sjmediamir.xml.map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MarkerXml {
    @Attribute(name = "lat")
    public String lat;
    @Attribute(name = "lon")
    public String lon;
    @Attribute(name = "title")
    public String title;
    @Attribute(name = "description", required = false)
    public String description;
    @Attribute(name = "type", required = false)
    public String type;
    @Attribute(name = "html_url", required = false)
    public String htmlUrl;
    @Attribute(name = "html_type", required = false)
    public String htmlType;
    @Attribute(name = "icon_url", required = false)
    public String iconUrl;
}
