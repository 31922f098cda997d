/*
 * Base type with a single optional url attribute. HtmlXml, PhotoXml, PhotoInfoXml and VideoXml
 * extend it, and ItemXml uses it directly for several children.
 */
package com.telvozo.sjmediamir.xml.menu;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UrlXml {
    @Attribute(name = "url", required = false)
    public String url;
}
