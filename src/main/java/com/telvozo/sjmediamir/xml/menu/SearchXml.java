/*
 * Search settings attached to a menu item: seven optional string attributes and an optional nested
 * item.
 */
package com.telvozo.sjmediamir.xml.menu;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SearchXml {
    @Attribute(name = "from", required = false)
    public String from;
    @Attribute(name = "search_dir_name", required = false)
    public String searchDirName;
    /**
     * Both interim-query limits are kept as unparsed strings and are null when absent, so whoever
     * reads them must supply a default and handle non-numeric text.
     */
    @Attribute(name = "min_interim_query_length", required = false)
    public String minInterimQueryLength;
    @Attribute(name = "max_interim_query_result_count", required = false)
    public String maxInterimQueryResultCount;
    @Attribute(name = "text_color", required = false)
    public String textColor;
    @Attribute(name = "text_color_hover", required = false)
    public String textColorHover;
    @Attribute(name = "background", required = false)
    public String background;

    /**
     * Another ItemXml slot, which lets item descriptions nest through search.
     */
    @Element(name = "item", required = false)
    public ItemXml associatedItem;
}
