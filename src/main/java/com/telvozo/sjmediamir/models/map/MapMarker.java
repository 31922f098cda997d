package com.telvozo.sjmediamir.models.map;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.NumberParser;

import java.util.ArrayList;

/**
 * One map marker. Its html page opens as an item of the type named by htmlType.
 */
public class MapMarker
{
    private String title;
    private String description;
    private String iconUrl;
    private String htmlUrl;
    private String htmlType;
    private double lat;
    private double lon;
    private String typeId;
    private MarkerType type;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public String getHtmlUrl()
    {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl)
    {
        this.htmlUrl = htmlUrl;
    }

    public void setHtmlType(String htmlType)
    {
        this.htmlType = htmlType;
    }

    /**
     * "external" (any case) opens the page as an external item; anything else, including null,
     * as an html item.
     */
    public int getItemHtmlType()
    {
        // The constant stands on the left so that a null htmlType compares false instead of
        // throwing.
        return "external".equalsIgnoreCase(htmlType) ? Item.TYPE_EXTERNAL : Item.TYPE_HTML;
    }

    public double getLat()
    {
        return lat;
    }

    public void setLat(String lat)
    {
        // Unparsable text gives 0.
        this.lat = NumberParser.parseDouble(lat, 0d);
    }

    public double getLon()
    {
        return lon;
    }

    public void setLon(String lon)
    {
        // Like lat, unparsable text gives 0, so a marker with bad text in both lands at 0,0.
        this.lon = NumberParser.parseDouble(lon, 0d);
    }

    public String getTypeId()
    {
        return typeId;
    }

    public MarkerType getType()
    {
        return type;
    }

    /**
     * Keeps the type id and resolves it, ignoring case, against the given types; the first match
     * wins and no match leaves the marker without a type.
     */
    public void setType(String typeId, ArrayList<MarkerType> markerTypes)
    {
        // The id is kept even when no type matches, so getTypeId can be non-null while getType is
        // null.
        this.typeId = typeId;
        // Reset first, so a later call with an unknown id does not keep the previous match.
        this.type = null;
        if (typeId != null)
        {
            // markerTypes must not be null when typeId is set; with a null typeId the list is
            // never read.
            for (MarkerType markerType : markerTypes)
            {
                // typeId on the left, so a type with a null id never matches instead of throwing.
                if (typeId.equalsIgnoreCase(markerType.getId()))
                {
                    this.type = markerType;
                    break;
                }
            }
        }
    }
}
