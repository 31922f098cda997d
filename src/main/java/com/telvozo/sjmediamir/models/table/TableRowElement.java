/*
 * Holds one table row as cells addressed by a signed index. Non-negative indices live in
 * positiveElements, and negative ones live in negativeElements at the absolute value. Each cell
 * carries a value and an optional tag. Tag lookups return the first matching signed index,
 * searching the positive side before the negative side, and that index can be passed back to
 * getString.
 */
package com.telvozo.sjmediamir.models.table;

import java.util.ArrayList;

public class TableRowElement
{
    /**
     * The row id is -1 until setRowId is called.
     */
    private long rowId = -1;
    private String id;
    private ArrayList<TaggedString> positiveElements = new ArrayList<>();
    private ArrayList<TaggedString> negativeElements = new ArrayList<>();


    public long getRowId()
    {
        return rowId;
    }

    public void setRowId(long rowId)
    {
        this.rowId = rowId;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void addString(int i, String value)
    {
        addString(i, value, null);
    }

    public void addString(int i, String value, String tag)
    {
        // Index 0 goes to the positive side. For example, addString(-2, "x") stores "x" at
        // negativeElements[2], and negativeElements[0] is only ever padding.
        if(i >= 0)
        {
            positiveElements = addArrayValue(positiveElements, i, value, tag);
        }
        else
        {
            negativeElements = addArrayValue(negativeElements, -i, value, tag);
        }
    }

    public String getString(int i)
    {
        // The sign selects the list and the absolute value selects the slot, which mirrors
        // addString.
        return i >= 0 ? getArrayValue(positiveElements, i) : getArrayValue(negativeElements, -i);
    }

    public String getTag(int i)
    {
        return i >= 0 ? getArrayTag(positiveElements, i) : getArrayTag(negativeElements, -i);
    }

    public Integer getFirstTaggedIndex(String tag)
    {
        if(tag != null)
        {
            for (int i = 0; i < positiveElements.size(); i++)
            {
                if(positiveElements.get(i) != null && tag.equalsIgnoreCase(positiveElements.get(i).tag)) return i;
            }
            for (int i = 0; i < negativeElements.size(); i++)
            {
                // The result is negated so that it points back into the negative list. Slot 0
                // there is never written by addString, so it is null and skipped.
                if(negativeElements.get(i) != null && tag.equalsIgnoreCase(negativeElements.get(i).tag)) return -i;
            }
        }

        return null;
    }

    public String getFirstTaggedString(String tag)
    {
        Integer i = getFirstTaggedIndex(tag);

        // The signed index from the tag search resolves back to the same cell through getString.
        return i == null ? null : getString(i);
    }

    private ArrayList<TaggedString> addArrayValue(ArrayList<TaggedString> array, int i, String value, String tag)
    {
        while(i >= array.size()) array.add(null);
        array.remove(i);
        array.add(i, new TaggedString(value, tag));

        return array;
    }

    private String getArrayValue(ArrayList<TaggedString> array, int i)
    {
        if(checkArrayIndex(array, i)) return null;

        return array.get(i).value;
    }

    private String getArrayTag(ArrayList<TaggedString> array, int i)
    {
        if(checkArrayIndex(array, i)) return null;

        return array.get(i).tag;
    }

    private boolean checkArrayIndex(ArrayList<TaggedString> array, int i)
    {
        // Returns true when the cell cannot be read: the list is missing, i is out of range, or
        // the slot is an unfilled null. The getters then return null.
        return array == null || (i < 0 | i >= array.size()) || array.get(i) == null;
    }

    public int size()
    {
        // Only the positive side is counted, and padding counts too. For example, cells at 0 and 4
        // plus one at -3 give 5.
        return positiveElements.size();
    }


    private class TaggedString
    {
        String value;
        String tag;


        public TaggedString(String value, String tag)
        {
            this.value = value;
            this.tag = tag;
        }
    }
}
