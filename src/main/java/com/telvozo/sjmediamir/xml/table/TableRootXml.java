/*
 * Root of a table document. Its optional attributes cover a basket id, type, photo and mail
 * settings, an output directory, price totals, a report version, a description and OK button text.
 * It also holds an optional item, a rows list and a title list. Every attribute stays text, with
 * no conversion here.
 */
package com.telvozo.sjmediamir.xml.table;

import com.telvozo.sjmediamir.xml.menu.ItemXml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TableRootXml {

    @Attribute(name = "basket_id", required = false)
    public String basketId;
    @Attribute(required = false)
    public String type;
    @Attribute(name = "take_photo", required = false)
    public String takePhoto;
    @Attribute(required = false)
    public String limit;
    @Attribute(name = "recipient_mail", required = false)
    public String recipientMail;
    @Attribute(name = "output_dir", required = false)
    public String outputDir;
    @Attribute(name = "price_sum", required = false)
    public String priceSum;
    @Attribute(name = "additional_price", required = false)
    public String additionalPrice;
    @Attribute(name = "report_version", required = false)
    public String reportVersion;
    @Attribute(required = false)
    public String description;
    @Attribute(name = "ok_button_text", required = false)
    public String okButtonText;

    @Element(required = false)
    public ItemXml item;

    /**
     * rows and title each come from their own wrapper element and either may be null, while each
     * RowXml inside rows must carry its cells wrapper.
     */
    @ElementList(required = false, name = "rows")
    public List<RowXml> rows;

    /**
     * Holds column headers as TitleXml entries; TitleXml and CellXml both carry an index attribute
     * as text.
     */
    @ElementList(required = false, name = "title")
    public List<TitleXml> title;
}
