/*
 * One table cell with an index and a value, both optional and both kept as text without parsing.
 */
package com.telvozo.sjmediamir.xml.table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CellXml {

    @Attribute(required = false)
    public String index;
    @Attribute(required = false)
    public String value;
}
