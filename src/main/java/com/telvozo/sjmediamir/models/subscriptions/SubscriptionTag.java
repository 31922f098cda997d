/*
 * Describes one subscription tag: its name, title, colours parsed from hex text, icon,
 * clickability, the files it covers and a date string. The user's decision is kept as one of four
 * int codes, and isChecked and setChecked map a boolean onto those codes.
 */
package com.telvozo.sjmediamir.models.subscriptions;

import com.telvozo.sjmediamir.tools.NumberParser;

import java.util.ArrayList;

public class SubscriptionTag
{
    /**
     * These are the userChoice codes, and UNKNOWN is the starting value. setChecked only ever
     * writes POSITIVE or NEGATIVE; CANCELED can be set only through setUserChoice.
     */
    public static final int USER_CHOICE_UNKNOWN = 0;
    public static final int USER_CHOICE_POSITIVE = 1;
    public static final int USER_CHOICE_NEGATIVE = 2;
    public static final int USER_CHOICE_CANCELED = 3;

    private String name;
    private String title;
    private Integer backgroundColor;
    private Integer titleColor;
    private String icon;
    private boolean isClickable = true;
    private ArrayList<TaggedFile> taggedFiles;
    private int userChoice = USER_CHOICE_UNKNOWN;
    private String dateStr;


    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Integer getBackgroundColor()
    {
        // A colour that was never set is returned as 0. getTitleColor, by contrast, can return
        // null.
        return backgroundColor == null ? 0 : backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        // The field stores whatever NumberParser.parseHexadecimal returns for the text.
        this.backgroundColor = NumberParser.parseHexadecimal(backgroundColor);
    }

    public Integer getTitleColor()
    {
        return titleColor;
    }

    public void setTitleColor(String titleColor)
    {
        this.titleColor = NumberParser.parseHexadecimal(titleColor);
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public boolean isClickable()
    {
        return isClickable;
    }

    public void setClickable(boolean clickable)
    {
        isClickable = clickable;
    }

    public void setClickable(String clickable)
    {
        // Only "false" in any case makes the tag non-clickable. Null, empty or any other text
        // leaves it clickable, which matches the field's default of true.
        this.isClickable = !"false".equalsIgnoreCase(clickable);
    }

    public ArrayList<TaggedFile> getTaggedFiles()
    {
        return taggedFiles;
    }

    public void setTaggedFiles(ArrayList<TaggedFile> taggedFiles)
    {
        this.taggedFiles = taggedFiles;
    }

    public boolean isChecked()
    {
        // UNKNOWN, NEGATIVE and CANCELED all read as unchecked.
        return userChoice == USER_CHOICE_POSITIVE;
    }

    public void setChecked(boolean checked)
    {
        // Unchecking records NEGATIVE, not CANCELED. After a round trip, an UNKNOWN choice
        // therefore becomes NEGATIVE.
        userChoice = checked ? USER_CHOICE_POSITIVE : USER_CHOICE_NEGATIVE;
    }

    public int getUserChoice()
    {
        return userChoice;
    }

    public void setUserChoice(int userChoice)
    {
        // There is no range check, so any int is stored, including values outside the four codes.
        this.userChoice = userChoice;
    }

    public String getDateStr()
    {
        return dateStr;
    }

    public void setDateStr(String dateStr)
    {
        this.dateStr = dateStr;
    }
}
