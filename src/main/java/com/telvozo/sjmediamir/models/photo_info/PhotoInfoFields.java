/*
 * A list of typed photo-detail fields for one photo name, filled piece by piece as parsed elements
 * arrive. Each addTo method finds the field with the given id and type, or appends a new one. It
 * then writes one element into that field's value: a string list, a LocationInfo or a two-int age.
 * toPhotoInfoOld folds the finished fields into a PhotoInfo through PhotoInfoTypeSwitcher.
 */
package com.telvozo.sjmediamir.models.photo_info;

import android.support.annotation.NonNull;

import com.telvozo.sjmediamir.models.LocationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * It is dynamic structure of photo info fields, which the client has to present to the user
 */
public class PhotoInfoFields extends ArrayList<PhotoInfoField> {
    private String photoName;

    public PhotoInfoFields(@NonNull String photoName) {
        super();
        this.photoName = photoName;
    }

    public PhotoInfoFields(int initialCapacity, @NonNull String photoName) {
        super(initialCapacity);
        this.photoName = photoName;
    }

    public PhotoInfoFields(Collection<? extends PhotoInfoField> c, @NonNull String photoName) {
        super(c);
        this.photoName = photoName;
    }

    public String getPhotoName() {
        return photoName;
    }

    @Deprecated
    public PhotoInfo toPhotoInfoOld() {
        final PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setName(photoName);
        PhotoInfoTypeSwitcher photoInfoTypeSwitcher = new PhotoInfoTypeSwitcher();
        // Fields with a null type or value are skipped. A later field of the same type overwrites
        // what an earlier one set, and unknown types fall to onDefault and are dropped.
        for (final PhotoInfoField photoInfoField : this) {
            final String type = photoInfoField.getType();
            Object resultObject = photoInfoField.getValue();
            if (type != null && resultObject != null) {
                photoInfoTypeSwitcher.doSwitch(type, new PhotoInfoTypeSwitcher.TypeActionsInterface() {
                    @Override
                    public void onTypeText() {
                        photoInfo.setComment(photoInfoField.getStringValue());
                    }

                    @Override
                    public void onTypeChooseChild() {
                        photoInfo.setChildInfo(photoInfoField.getChildInfoValue());
                    }

                    @Override
                    public void onTypeTags() {
                        photoInfo.setTags(photoInfoField.getStringListValue());
                    }

                    @Override
                    public void onTypeChoosePosition() {
                        photoInfo.setLocation(photoInfoField.getLocationInfoValue());
                    }

                    @Override
                    public void onTypeSetAge() {
                        // Reads index 0 as years and index 1 as months, the layout addToAgeInfo
                        // builds.
                        int[] age = photoInfoField.getIntArrayValue();
                        photoInfo.setAgesCount(age[0]);
                        photoInfo.setMonthsCount(age[1]);
                    }

                    @Override
                    public void onDefault() {
                        // nothing to do here
                    }
                });
            }
        }
        return photoInfo;
    }

    /**
     * elementNo is an insert position, so ArrayList.add throws IndexOutOfBoundsException if it is
     * negative or above the current size. Elements must therefore arrive with indexes no greater
     * than the count already stored, such as 0, then 1, then 2. Starting at 1 on a new field
     * throws, after the empty field has already been appended.
     */
    public void addToStringList(String fieldId, String fieldType, String element, int elementNo) {
        PhotoInfoField photoInfoField = identify(fieldId, fieldType);
        List<String> list;
        if (photoInfoField == null) {
            list = new ArrayList<>();
            photoInfoField = new PhotoInfoField(fieldId, fieldType, list);
            add(photoInfoField);
        } else {
            list = photoInfoField.getStringListValue();
        }
        list.add(elementNo, element);
    }

    public void addToLocationInfo(String fieldId, String fieldType, String element, int elementNo) {
        PhotoInfoField photoInfoField = identify(fieldId, fieldType);
        LocationInfo locationInfo;
        if (photoInfoField == null) {
            locationInfo = new LocationInfo();
            photoInfoField = new PhotoInfoField(fieldId, fieldType, locationInfo);
            add(photoInfoField);
        } else {
            locationInfo = photoInfoField.getLocationInfoValue();
        }
        // 0 sets latitude, 1 longitude and 2 the name. Other numbers change nothing, although a
        // new field is still created above. An unparsable coordinate is logged and leaves the
        // previous value in place.
        switch (elementNo) {
            case 0:
                try {
                    locationInfo.setLatitude(Double.parseDouble(element));
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
                break;
            case 1:
                try {
                    locationInfo.setLongitude(Double.parseDouble(element));
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
                break;
            case 2:
                locationInfo.setLocationName(element);
                break;
        }
    }

    public void addToAgeInfo(String fieldId, String fieldType, String element, int elementNo) {
        // Checked before the lookup, so an out-of-range index neither creates a field nor writes
        // outside the two-slot array.
        if (elementNo > 1 | elementNo < 0) {
            // index out of range
            return;
        }
        PhotoInfoField photoInfoField = identify(fieldId, fieldType);
        int[] age;
        if (photoInfoField == null) {
            age = new int[2];
            photoInfoField = new PhotoInfoField(fieldId, fieldType, age);
            add(photoInfoField);
        } else {
            age = photoInfoField.getIntArrayValue();
        }
        try {
            // A new array starts as 0 and 0, so an unparsable element leaves 0, or the earlier
            // value, in that slot.
            age[elementNo] = Integer.parseInt(element);
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A linear scan that returns the first field whose type and id match ignoring case, or null if
     * none does. fieldType and fieldId must not be null, because equalsIgnoreCase is called on
     * them. A field with a null type or id never matches.
     */
    private PhotoInfoField identify(String fieldId, String fieldType) {
        Iterator<PhotoInfoField> iterator = iterator();
        while (iterator.hasNext()) {
            PhotoInfoField element = iterator.next();
            if (fieldType.equalsIgnoreCase(element.getType()) && fieldId.equalsIgnoreCase(element.getId())) {
                return element;
            }
        }
        return null;
    }
}
