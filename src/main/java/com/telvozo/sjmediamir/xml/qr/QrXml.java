/*
 * Extends UrlXml, so a QR element keeps every mapped UrlXml field and adds an optional type
 * attribute.
 */
package com.telvozo.sjmediamir.xml.qr;

import com.telvozo.sjmediamir.xml.menu.UrlXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QrXml extends UrlXml {

    @Attribute(required = false)
    public String type;
}
