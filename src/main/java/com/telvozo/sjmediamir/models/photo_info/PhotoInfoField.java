package com.telvozo.sjmediamir.models.photo_info;

import com.telvozo.sjmediamir.models.LocationInfo;

import java.util.List;

/**
 * One field of the photo info form. The value's class follows the type: a String for text, a
 * ChildInfo for a chosen child, a list of strings for tags, a LocationInfo for a position and
 * int[]{years, months} for an age.
 */
public class PhotoInfoField {

    private String id;
    private String type;
    private Object value;

    public PhotoInfoField(String id, String type, Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Each typed getter casts without a check. The one that does not match the value's class
     * throws ClassCastException, and a null value gives null from all of them.
     */
    public String getStringValue() {
        return (String) value;
    }

    public ChildInfo getChildInfoValue() {
        return (ChildInfo) value;
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringListValue() {
        // The cast cannot check the element type; a list of other objects fails only when an
        // element is read as a String.
        return (List<String>) value;
    }

    public LocationInfo getLocationInfoValue() {
        return (LocationInfo) value;
    }

    public int[] getIntArrayValue() {
        return (int[]) value;
    }
}
