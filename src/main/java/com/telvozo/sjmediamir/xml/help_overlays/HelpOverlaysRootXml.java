/*
 * Top-level <help_overlays> document holding a flat list of OverlayXml entries.
 */
package com.telvozo.sjmediamir.xml.help_overlays;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "help_overlays", strict = false)
public class HelpOverlaysRootXml {
    /**
     * Because the list is inline, <overlay> entries sit directly under the root with no <overlays>
     * wrapper; the field is null if there are none.
     */
    @ElementList(name = "overlays", inline = true, required = false)
    public List<OverlayXml> overlays;
}
