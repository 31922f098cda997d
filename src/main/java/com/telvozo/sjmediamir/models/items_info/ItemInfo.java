package com.telvozo.sjmediamir.models.items_info;

/**
 * One row of the ItemsInfo table: a menu item id, the xml file it belongs to and whether the item
 * is shown with a hover.
 */
public class ItemInfo {

    private String id;
    private String xmlName;
    private boolean hasHover;

    /**
     * Leaves every field unset: id and xmlName null, hasHover false.
     */
    public ItemInfo() {
    }

    /**
     * xmlName stays null with this constructor and must be set separately.
     */
    public ItemInfo(String id, boolean hasHover) {
        this.id = id;
        this.hasHover = hasHover;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getXmlName() {
        return xmlName;
    }

    public void setXmlName(String xmlName) {
        this.xmlName = xmlName;
    }

    public boolean isHasHover() {
        return hasHover;
    }

    public void setHasHover(boolean hasHover) {
        this.hasHover = hasHover;
    }
}
