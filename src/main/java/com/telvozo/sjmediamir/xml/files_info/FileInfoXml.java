package com.telvozo.sjmediamir.xml.files_info;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps one "file" element; nested "file" children fill fileInfoXmlList, so a directory can carry
 * its own tree to any depth.
 */
@Root(name = "file", strict = false)
public class FileInfoXml{
    @Attribute(name = "file_name", required = false)
    public String fileName;
    @Attribute(name = "updated", required = false)
    public String updated;
    @Attribute(name = "size", required = false)
    public String size;
    @Attribute(name = "is_dir", required = false)
    public String isDir;

    /**
     * Inline list: children sit directly under this element with no wrapper tag, and a leaf leaves
     * this null.
     */
    @ElementList(inline = true, required = false)
    public List<FileInfoXml> fileInfoXmlList;
}
