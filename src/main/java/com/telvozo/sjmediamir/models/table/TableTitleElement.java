/*
 * Defines one table column. It holds the header text and a type that falls back to TYPE_DEFAULT.
 * It also holds the db column name and a default value, plus minimum, maximum and weight values
 * parsed from text through NumberParser.
 */
package com.telvozo.sjmediamir.models.table;

import com.telvozo.sjmediamir.tools.NumberParser;

public class TableTitleElement
{
    private String text;
    private String type;
    private String dbColumnName;
    private String defaultValue;
    private Integer minValue;
    private Integer maxValue;
    private Float weight;

    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_NUMBER_PICKER = "number_picker";
    public static final String TYPE_DELETE = "delete";


    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getType()
    {
        // An unset type reads as TYPE_DEFAULT, so callers can compare against the constants
        // without a null check.
        return type != null ? type : TYPE_DEFAULT;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDbColumnName()
    {
        return dbColumnName;
    }

    public void setDbColumnName(String dbColumnName)
    {
        this.dbColumnName = dbColumnName;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public Integer getMinValue()
    {
        return minValue;
    }

    public void setMinValue(String minValue)
    {
        // The minimum and maximum are parsed independently; nothing checks that the minimum does
        // not exceed the maximum.
        this.minValue = NumberParser.parseDecimal(minValue);
    }

    public Integer getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(String maxValue)
    {
        this.maxValue = NumberParser.parseDecimal(maxValue);
    }

    public Float getWeight()
    {
        return weight;
    }

    public void setWeight(String weight)
    {
        // The weight stays null until setWeight is called. After that it holds parseFloat's
        // result, with 1f passed as the second argument.
        this.weight = NumberParser.parseFloat(weight, 1f);
    }
}
