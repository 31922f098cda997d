/*
 * Root of a QR document carrying at most one optional item element, mapped to ItemXml and null
 * when absent.
 */
package com.telvozo.sjmediamir.xml.qr;

import com.telvozo.sjmediamir.xml.menu.ItemXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QrRootXml {

    @Element(name = "item", required = false)
    public ItemXml item;
}
