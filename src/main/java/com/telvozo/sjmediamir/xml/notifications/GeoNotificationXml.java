/*
 * Maps one geo-notification element onto public fields through the Simple XML framework. The root
 * is non-strict, so unknown attributes and children are skipped, and any absent one leaves its
 * field null. Every attribute, including coordinates, radius and the date and hour bounds, is kept
 * as raw text; nothing is parsed here.
 */
package com.telvozo.sjmediamir.xml.notifications;

import com.telvozo.sjmediamir.xml.menu.HtmlXml;
import com.telvozo.sjmediamir.xml.menu.PhoneXml;
import com.telvozo.sjmediamir.xml.menu.PhotoXml;
import com.telvozo.sjmediamir.xml.menu.UrlXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GeoNotificationXml {

    @Attribute(required = false)
    public String id;
    @Attribute(required = false)
    public String title;
    @Attribute(required = false)
    public String description;
    @Attribute(name = "action_bar_title", required = false)
    public String actionBarTitle;
    /**
     * lat, lon and radius arrive as strings, so the code that uses them must convert them and
     * handle null or malformed values.
     */
    @Attribute(required = false)
    public String lat;
    @Attribute(required = false)
    public String lon;
    @Attribute(required = false)
    public String radius;
    /**
     * The date pair and the day-hour pair are separate optional attributes, so any one bound may
     * be null while the others are set.
     */
    @Attribute(name = "date_from", required = false)
    public String dateFrom;
    @Attribute(name = "date_to", required = false)
    public String dateTo;
    @Attribute(name = "day_hour_from", required = false)
    public String dayHourFrom;
    @Attribute(name = "day_hour_to", required = false)
    public String dayHourTo;
    @Attribute(required = false)
    public String period;

    @Element(required = false)
    public PhotoXml photo;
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
