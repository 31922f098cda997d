/*
 * Root of the server settings document: api_url, app_key, auth_type and the reg, rating and
 * social_networks values are optional text attributes, and the nested mail element maps to
 * MailXml.
 */
package com.telvozo.sjmediamir.xml.server;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ServerRootXml {

    @Attribute(name = "api_url", required = false)
    public String apiUrl;
    @Attribute(name = "app_key", required = false)
    public String appKey;
    @Attribute(name = "auth_type", required = false)
    public String authType;
    @Attribute(required = false)
    public String reg;
    @Attribute(required = false)
    public String rating;
    @Attribute(name = "social_networks", required = false)
    public String socialNetworks;

    /**
     * A missing mail element leaves this null, so mail settings must be null-checked before use.
     */
    @Element(required = false)
    public MailXml mail;
}
