/*
 * A url, inherited from UrlXml, plus an optional autoplay flag kept as raw text.
 */
package com.telvozo.sjmediamir.xml.menu;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoXml extends UrlXml {
    @Attribute(name = "autoplay", required = false)
    public String autoplay;
}
