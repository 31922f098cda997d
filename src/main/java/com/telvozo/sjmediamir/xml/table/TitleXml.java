/*
 * Describes one table column through optional string attributes: index, header text, weight,
 * default, minimum and maximum values, type and a database column name.
 */
package com.telvozo.sjmediamir.xml.table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TitleXml {
    @Attribute(required = false)
    public String index;
    @Attribute(required = false)
    public String text;
    @Attribute(required = false)
    public String weight;
    @Attribute(name = "default_value", required = false)
    public String defaultValue;
    /**
     * min_value and max_value are plain text, so any range check against them needs numeric
     * conversion by the code that reads them.
     */
    @Attribute(name = "min_value", required = false)
    public String minValue;
    @Attribute(name = "max_value", required = false)
    public String maxValue;
    @Attribute(required = false)
    public String type;
    @Attribute(name = "db_column_name", required = false)
    public String dbColumnName;
}
