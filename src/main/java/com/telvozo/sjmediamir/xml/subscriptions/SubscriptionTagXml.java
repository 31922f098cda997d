/*
 * Maps a tag element of the subscriptions document: title, name, icon and colour attributes, a
 * clickable flag kept as text, and the files under a tagged_files wrapper, each read as a
 * TaggedFileXml.
 */
package com.telvozo.sjmediamir.xml.subscriptions;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "tag")
public class SubscriptionTagXml {

    @Attribute(required = false)
    public String title;
    @Attribute(required = false)
    public String clickable;
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String icon;
    @Attribute(name = "background_color", required = false)
    public String backgroundColor;
    @Attribute(name = "title_color", required = false)
    public String titleColor;

    /**
     * Null when tagged_files is absent; its entries are read as "file" elements, following
     * TaggedFileXml's root name.
     */
    @ElementList(required = false, name = "tagged_files")
    public List<TaggedFileXml> taggedFileXmls;
}
