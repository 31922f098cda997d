package com.telvozo.sjmediamir.models.slider;

import com.telvozo.sjmediamir.models.menu.Item;

/**
 * One slider picture and the item opened by a tap on it.
 */
public class SliderElement
{
    private String pictureUrl;
    /**
     * Stays null until set, so check it before opening the item.
     */
    private Item associatedItem;

    public String getPictureUrl()
    {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
    }

    public Item getAssociatedItem()
    {
        return associatedItem;
    }

    public void setAssociatedItem(Item associatedItem)
    {
        this.associatedItem = associatedItem;
    }
}
