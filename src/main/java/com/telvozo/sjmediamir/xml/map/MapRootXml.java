/*
 * Describes a <map> document: a start position kept as two raw strings, plus three optional
 * wrapped lists. None of these lists is inline, so each needs its own wrapper element.
 */
package com.telvozo.sjmediamir.xml.map;

import com.telvozo.sjmediamir.xml.menu.ItemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "map", strict = false)
public class MapRootXml {
    @Attribute(name = "start_lat", required = false)
    public String startLat;
    @Attribute(name = "start_lon", required = false)
    public String startLon;

    /**
     * Entries go inside a <markers> wrapper. Each MarkerXml requires lat, lon and title, so one
     * incomplete marker makes the whole map fail to load.
     */
    @ElementList(name = "markers", required = false)
    public List<MarkerXml> markers;
    /**
     * Each entry's id is required; markers point to these entries through their own type string,
     * and nothing here checks that the two match.
     */
    @ElementList(name = "types", required = false)
    public List<MarkerTypeXml> types;
    /**
     * Reuses menu ItemXml entries inside a <navigation> wrapper, in the same way MenuRootXml does.
     */
    @ElementList(name = "navigation", required = false)
    public List<ItemXml> navigationBarElements;
}
