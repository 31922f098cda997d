/*
 * Holds mail settings read as attributes of a mail element: address, password, host, protocol and
 * port. All are kept as text, so port needs numeric conversion by the code that uses it.
 */
package com.telvozo.sjmediamir.xml.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MailXml {

    @Attribute(required = false)
    public String address;
    @Attribute(required = false)
    public String password;
    @Attribute(required = false)
    public String host;
    @Attribute(required = false)
    public String protocol;
    @Attribute(required = false)
    public String port;
}
