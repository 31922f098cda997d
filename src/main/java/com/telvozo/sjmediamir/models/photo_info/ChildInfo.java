package com.telvozo.sjmediamir.models.photo_info;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A child of the signed-in parent, as kept in the ChildrenInfos table and on the baby album
 * server.
 */
public class ChildInfo {

    private int id;
    private String name;
    private Date dateOfBirth;
    private String parentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The birth date written in the given pattern, e.g. "dd.MM.yyyy"; null when it is not set.
     */
    public String getDateOfBirth(String format) {
        if (dateOfBirth == null) {
            return null;
        }
        // A new formatter for each call: SimpleDateFormat keeps mutable state and must not be
        // shared between threads.
        return new SimpleDateFormat(format).format(dateOfBirth);
    }

    /**
     * Parses the date with the given pattern; on a parse failure the birth date stays as it was.
     */
    public void setDateOfBirth(String date, String format) throws ParseException {
        // Parsed in the default time zone and locale of the device. A null date throws
        // NullPointerException, not ParseException.
        this.dateOfBirth = new SimpleDateFormat(format).parse(date);
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
