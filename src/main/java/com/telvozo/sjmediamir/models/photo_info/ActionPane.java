package com.telvozo.sjmediamir.models.photo_info;

import com.telvozo.sjmediamir.models.menu.Item;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The toolbar of the photo info screen: its buttons in order and a background picture.
 */
public class ActionPane extends ArrayList<Item> {

    private String background;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * A pane without items gets null here from XmlReader and stays empty.
     */
    @Override
    public boolean addAll(Collection<? extends Item> items) {
        // Returns false for null, as for an empty collection, and leaves the list unchanged.
        return items != null && super.addAll(items);
    }
}
