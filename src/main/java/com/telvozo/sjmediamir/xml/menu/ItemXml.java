/*
 * One menu <item>: a flat set of optional display attributes plus optional typed child elements.
 * Each child is independent. Nothing in the class limits an item to one child or ties a child to
 * the type attribute, so a reader must decide which fields to honour. The class is reused by
 * galleries, maps, menus, groups, photos and searches.
 */
package com.telvozo.sjmediamir.xml.menu;

import com.telvozo.sjmediamir.xml.qr.QrXml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "item", strict = false)
public class ItemXml{
    @Attribute(name = "id", required = false)
    public String id;
    @Attribute(name = "title", required = false)
    public String title;
    @Attribute(name = "type", required = false)
    public String type;
    @Attribute(name = "keyword", required = false)
    public String keyword;
    @Attribute(name = "password", required = false)
    public String password;
    @Attribute(name = "background", required = false)
    public String background;
    @Attribute(name = "text_color", required = false)
    public String textColor;
    @Attribute(name = "text_color_hover", required = false)
    public String textColorHover;
    @Attribute(name = "icon_url", required = false)
    public String iconUrl;
    @Attribute(name = "icon_scale_type", required = false)
    public String iconScaleType;
    @Attribute(name = "hint", required = false)
    public String hint;
    @Attribute(name = "hint_color", required = false)
    public String hintColor;
    @Attribute(name = "description", required = false)
    public String description;
    @Attribute(name = "description_color", required = false)
    public String descriptionColor;
    @Attribute(name = "description_color_hover", required = false)
    public String descriptionColorHover;
    @Attribute(name = "long_text", required = false)
    public String longText;
    @Attribute(name = "long_text_color", required = false)
    public String longTextColor;
    @Attribute(name = "title_background", required = false)
    public String titleBackground;
    @Attribute(name = "image_url", required = false)
    public String imageUrl;

    /**
     * PhoneXml requires its number attribute, so a <phone> element without one fails the parse
     * even though the phone child itself is optional.
     */
    @Element(name = "phone", required = false)
    public PhoneXml phone;
    /**
     * Comes from the qr package, whose mapping rules live in QrXml.
     */
    @Element(name = "qr", required = false)
    public QrXml qr;
    /**
     * PhotoXml can contain its own <item>, so items can nest through photos.
     */
    @Element(name = "photo", required = false)
    public PhotoXml photo;
    @Element(name = "photo_info", required = false)
    public PhotoInfoXml photoInfo;
    @Element(name = "video", required = false)
    public VideoXml video;
    /**
     * gallery, submenu, subscriptions, price_list and map all use the bare UrlXml, so only their
     * url attribute is read; any other attribute on them is dropped.
     */
    @Element(name = "gallery", required = false)
    public UrlXml gallery;
    @Element(name = "submenu", required = false)
    public UrlXml submenu;
    @Element(name = "subscriptions", required = false)
    public UrlXml subscriptions;
    @Element(name = "price_list", required = false)
    public UrlXml priceList;
    @Element(name = "map", required = false)
    public UrlXml map;
    /**
     * SearchXml can also hold a nested <item>.
     */
    @Element(name = "search", required = false)
    public SearchXml search;
    /**
     * html and external share HtmlXml and so accept the same five attributes.
     */
    @Element(name = "html", required = false)
    public HtmlXml html;
    @Element(name = "settings", required = false)
    public SettingsXml settings;
    @Element(name = "external", required = false)
    public HtmlXml external;
    /**
     * The field name keeps the element's underscore spelling, unlike the other fields here.
     */
    @Element(name = "new_tool", required = false)
    public UrlXml new_tool;
}
