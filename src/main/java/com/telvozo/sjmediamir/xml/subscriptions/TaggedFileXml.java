/*
 * Names one tagged file through the file_name attribute of a file element; the field is null when
 * the attribute is absent.
 */
package com.telvozo.sjmediamir.xml.subscriptions;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "file")
public class TaggedFileXml {

    @Attribute(required = false)
    public String file_name;
}
