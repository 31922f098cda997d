/*
 * Top-level <files_info> document: two optional string attributes followed by the FileInfoXml
 * entries that make up the listing.
 */
package com.telvozo.sjmediamir.xml.files_info;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "files_info", strict = false)
public class FilesInfoRootXml{
    @Attribute(name = "last_updated", required = false)
    public String lastUpdated;
    @Attribute(name = "last_updated_file_name", required = false)
    public String lastUpdatedFileName;

    @ElementList(inline = true)
    public List<FileInfoXml> fileInfoXmlList;
}
