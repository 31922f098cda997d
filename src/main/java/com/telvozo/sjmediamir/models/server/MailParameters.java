/*
 * Collects mail account settings through setters that all take text. Only the port is converted,
 * into an Integer by NumberParser; the other values are kept exactly as given.
 */
package com.telvozo.sjmediamir.models.server;

import com.telvozo.sjmediamir.tools.NumberParser;

/**
 * Mail account settings from server.xml.
 */
public class MailParameters
{
    private String protocol;
    private String host;
    /**
     * An Integer rather than an int, so an unset or unreadable port stays null and is not mistaken
     * for port 0.
     */
    private Integer port;
    private String address;
    private String password;

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void setPort(String port)
    {
        // Missing or unparsable text leaves the port null.
        this.port = NumberParser.parseDecimal(port);
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
