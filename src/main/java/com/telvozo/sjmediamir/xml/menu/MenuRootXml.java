/*
 * Root <root> element of a menu document. Dozens of optional string attributes set layout and
 * colours, followed by up to four wrapped element lists. Every member is optional, so a bare
 * <root/> parses into an object whose fields are all null. Values are never converted here, so
 * counts, alphas and paddings are raw text.
 */
package com.telvozo.sjmediamir.xml.menu;

import com.telvozo.sjmediamir.xml.slider.SliderXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "root", strict = false)
public class MenuRootXml {
    /**
     * An optional <item> child that describes the menu itself, using the same ItemXml type as the
     * entries.
     */
    @Element(name = "item", required = false)
    public ItemXml associatedItem;

    @Attribute(name = "tag", required = false)
    public String tag;
    @Attribute(name = "menu_type", required = false)
    public String menuType;
    @Attribute(name = "background", required = false)
    public String background;
    @Attribute(name = "foreground", required = false)
    public String foreground;
    @Attribute(name = "main_title_background", required = false)
    public String mainTitleBackground;
    @Attribute(name = "title_text_color", required = false)
    public String titleTextColor;
    @Attribute(name = "auth", required = false)
    public String auth;
    @Attribute(name = "recipient_mail", required = false)
    public String recipientMail;
    @Attribute(name = "category_id", required = false)
    public String categoryId;
    @Attribute(name = "basket_id", required = false)
    public String basketId;
    /**
     * This slider attribute and the slider element list below share the XML name. Simple maps
     * attributes and elements separately, so the two do not clash.
     */
    @Attribute(name = "slider", required = false)
    public String slider;
    @Attribute(name = "sliding_menu", required = false)
    public String slidingMenu;
    @Attribute(name = "show_spoiler", required = false)
    public String showSpoiler;
    /**
     * A string attribute, unlike ItemXml's subscriptions, which is a child element with a url.
     */
    @Attribute(name = "subscriptions", required = false)
    public String subscriptions;
    @Attribute(name = "configuration_file", required = false)
    public String configurationFile;
    /**
     * The field name drops the _image suffix of the XML attribute it maps.
     */
    @Attribute(name = "sliding_menu_top_image", required = false)
    public String slidingMenuTop;
    @Attribute(name = "sliding_menu_background", required = false)
    public String slidingMenuBackground;
    @Attribute(name = "sliding_menu_toggle_color", required = false)
    public String slidingMenuToggleColor;
    @Attribute(name = "sliding_menu_toggle_icon", required = false)
    public String slidingMenuToggleIcon;
    @Attribute(name = "def_icon_scale_type", required = false)
    public String defIconScaleType;
    @Attribute(name = "def_icon_hover_url", required = false)
    public String defIconHoverUrl;
    @Attribute(name = "def_text_color", required = false)
    public String defTextColor;
    @Attribute(name = "def_text_color_hover", required = false)
    public String defTextColorHover;
    @Attribute(name = "def_description_color", required = false)
    public String defDescriptionColor;
    @Attribute(name = "def_description_color_hover", required = false)
    public String defDescriptionColorHover;
    @Attribute(name = "text_background_color", required = false)
    public String textBackgroundColor;
    /**
     * Kept as text; any conversion to a number is left to the reader.
     */
    @Attribute(name = "text_background_alpha", required = false)
    public String textBackgroundAlpha;
    @Attribute(name = "buttons_in_line", required = false)
    public String buttonsInLine;
    @Attribute(name = "block_background_color", required = false)
    public String blockBackgroundColor;
    @Attribute(name = "block_padding", required = false)
    public String blockPadding;
    @Attribute(name = "title_background", required = false)
    public String titleBackground;
    @Attribute(name = "block_counts", required = false)
    public String blockCounts;
    @Attribute(name = "icon_margin", required = false)
    public String iconMargin;

    /**
     * Entries are <item> elements inside a <menu> wrapper; the field is null if the wrapper is
     * absent.
     */
    @ElementList(name = "menu", required = false)
    public List<ItemXml> menuElements;
    @ElementList(name = "navigation", required = false)
    public List<ItemXml> navigationBarElements;
    /**
     * <group> entries inside a <grouped_menu> wrapper, each of which can again hold items in two
     * lists.
     */
    @ElementList(name = "grouped_menu", required = false)
    public List<GroupXml> groupedMenu;
    /**
     * Entries inside a <slider> wrapper are mapped by SliderXml from the slider package.
     */
    @ElementList(name = "slider", required = false)
    public List<SliderXml> sliderXmls;
}
