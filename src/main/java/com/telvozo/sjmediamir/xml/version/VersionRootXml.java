/*
 * Reads an optional version attribute from the root XML element, ignoring other content.
 */
package com.telvozo.sjmediamir.xml.version;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VersionRootXml {

    @Attribute(name = "version", required = false)
    public String version;

}
