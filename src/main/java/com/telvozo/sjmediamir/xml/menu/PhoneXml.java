/*
 * A phone child whose number attribute is required, so a <phone> without it makes the enclosing
 * document fail to load.
 */
package com.telvozo.sjmediamir.xml.menu;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PhoneXml {
    @Attribute(name = "number")
    public String number;
}
