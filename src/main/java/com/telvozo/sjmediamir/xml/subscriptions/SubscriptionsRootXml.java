/*
 * Root of the subscriptions document: an optional background attribute, plus tag entries placed
 * directly under the root. That list is required, so Simple rejects a document that lacks it.
 */
package com.telvozo.sjmediamir.xml.subscriptions;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SubscriptionsRootXml {

    @Attribute(required = false)
    public String background;

    @ElementList(inline = true)
    public List<SubscriptionTagXml> subscriptionTagXmls;
}
