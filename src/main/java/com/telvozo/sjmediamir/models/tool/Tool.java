/*
 * Models one inventory item (name, inventory number, photo URL) together with flags for a forced
 * add, a forced delete and deletion, and converts it to and from a TableRowElement. toRowElement
 * writes the name to column 0, the inventory number to column 1 and, when a forced flag is set, a
 * marker string to column -1. from reads the same columns back into this instance. The two methods
 * share that column layout, so a change to one must be matched in the other.
 */
package com.telvozo.sjmediamir.models.tool;

import com.telvozo.sjmediamir.models.table.TableRowElement;

/**
 * Описывает инструмент, ТМЦ
 */
public class Tool {
    private String name;
    private String inventoryNumber;
    private String photoUrl;

    /**
     * Marker values for column -1; from compares them case-insensitively, so a stored "ADD" also
     * sets the add flag.
     */
    public final static String FORCIBLY_ADD = "add";
    public final static String FORCIBLY_DEL = "del";

    private boolean needToForciblyAddTool = false;
    private boolean needToForciblyDeleteTool = false;
    private boolean isDeleted = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInventoryNumber() {
        return inventoryNumber;
    }

    public void setInventoryNumber(String inventoryNumber) {
        this.inventoryNumber = inventoryNumber;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isNeedToForciblyAddTool() {
        return needToForciblyAddTool;
    }

    public void setNeedToForciblyAddTool(boolean needToForciblyAddTool) {
        this.needToForciblyAddTool = needToForciblyAddTool;
    }

    public boolean isNeedToForciblyDeleteTool() {
        return needToForciblyDeleteTool;
    }

    public void setNeedToForciblyDeleteTool(boolean needToForciblyDeleteTool) {
        this.needToForciblyDeleteTool = needToForciblyDeleteTool;
    }

    public TableRowElement toRowElement() {

        TableRowElement tableRowElement = new TableRowElement();

        // If both flags are set, both strings go to column -1. What that cell then holds depends
        // on TableRowElement.addString, and from can restore at most one of the two flags.
        if (needToForciblyAddTool) {
            tableRowElement.addString(-1, FORCIBLY_ADD);
        }
        if (needToForciblyDeleteTool) {
            tableRowElement.addString(-1, FORCIBLY_DEL);
        }

        tableRowElement.addString(0, getName());
        tableRowElement.addString(1, getInventoryNumber());

        return tableRowElement;
    }

    /**
     * Fills and returns this same instance rather than a new Tool, so it chains as new
     * Tool().from(row). The row holds no photo URL or deleted flag, so both are reset here.
     */
    public Tool from(TableRowElement tableRowElement) {

        // Both flags come from the single column -1 value, so at most one can become true. A
        // missing or unrelated value clears both, because equalsIgnoreCase(null) returns false.
        setNeedToForciblyAddTool(
                FORCIBLY_ADD.equalsIgnoreCase(tableRowElement.getString(-1)));
        setNeedToForciblyDeleteTool(
                FORCIBLY_DEL.equalsIgnoreCase(tableRowElement.getString(-1)));

        setName(tableRowElement.getString(0));
        setInventoryNumber(tableRowElement.getString(1));
        setDeleted(false);
        setPhotoUrl(null);

        return this;
    }
}
