/*
 * Adds four optional attributes to the url attribute inherited from UrlXml. ItemXml uses this type
 * for both its <html> and <external> children.
 */
package com.telvozo.sjmediamir.xml.menu;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class HtmlXml extends UrlXml {
    @Attribute(name = "geo_location", required = false)
    public String geoLocation;
    @Attribute(name = "alternative_url", required = false)
    public String alternativeUrl;
    @Attribute(name = "overview", required = false)
    public String overview;
    @Attribute(name = "device_id", required = false)
    public String deviceId;
}
