/*
 * One slider entry named "element": a title, a url and an optional linked item, plus optional
 * content targets such as photo, map, submenu, price list, html, external page, gallery and phone,
 * each mapped to the shared menu types.
 */
package com.telvozo.sjmediamir.xml.slider;

import com.telvozo.sjmediamir.xml.menu.HtmlXml;
import com.telvozo.sjmediamir.xml.menu.ItemXml;
import com.telvozo.sjmediamir.xml.menu.PhoneXml;
import com.telvozo.sjmediamir.xml.menu.UrlXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "element")
public class SliderXml {

    @Attribute(required = false)
    public String title;
    @Attribute(required = false)
    public String url;

    /**
     * Read from a child named "item" rather than from an element named after the field.
     */
    @Element(name = "item", required = false)
    public ItemXml associatedItem;

    /**
     * Here photo is a UrlXml, whereas GeoNotificationXml maps photo to PhotoXml.
     */
    @Element(required = false)
    public UrlXml photo;

    @Element(required = false)
    public UrlXml map;

    @Element(required = false)
    public UrlXml submenu;

    @Element(name = "price_list", required = false)
    public UrlXml priceList;

    @Element(required = false)
    public HtmlXml html;

    @Element(required = false)
    public HtmlXml external;

    @Element(required = false)
    public UrlXml gallery;

    @Element(required = false)
    public PhoneXml phone;
}
